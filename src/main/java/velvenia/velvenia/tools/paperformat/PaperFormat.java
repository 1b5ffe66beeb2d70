/*
 * Paper sizes that are keys of the factory's size table.
 */
package velvenia.velvenia.tools.paperformat;

public enum PaperFormat {
    A4,
    A3,
    LETTER,
    LEGAL,
    LEDGER
}
