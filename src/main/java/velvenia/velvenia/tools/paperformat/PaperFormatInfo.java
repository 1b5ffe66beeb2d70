/*
 * Holds one format's dimensions in microns, as velvenia and ipp width-height pairs.
 */
package velvenia.velvenia.tools.paperformat;

record PaperFormatInfo(int velveniaWidthMicrons, int velveniaHeightMicrons, int ippWidthMicrons, int ippHeightMicrons) {}
