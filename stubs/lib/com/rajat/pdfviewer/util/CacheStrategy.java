/*
 * Stand-in for com.rajat.pdfviewer.util.CacheStrategy of the pdfviewer library, which no registry
 * here serves. Only the constant the app passes (PrintPreviewFragment) is declared; the stand-in
 * renderer keeps no page cache, so it does not change what is drawn.
 */
package com.rajat.pdfviewer.util;

public enum CacheStrategy {
    MAXIMIZE_PERFORMANCE
}
