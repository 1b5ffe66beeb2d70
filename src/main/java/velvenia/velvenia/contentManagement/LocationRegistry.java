/*
 * Process-wide static list of printers, created lazily on the first add and dropped to null by
 * clear. hasPrinters also resets an empty list to null, so getPrinters returns either null or the
 * shared list itself.
 */
package velvenia.velvenia.contentManagement;

import java.util.ArrayList;

import velvenia.velvenia.model.PrinterData;

public class LocationRegistry {

    private static ArrayList<PrinterData> printers;

    public static void addPrinter(PrinterData data) {
        if (printers == null) {
            printers = new ArrayList<>();
        }
        printers.add(data);
    }

    public static void addPrinters(ArrayList<PrinterData> printerList) {
        if (printers == null) {
            printers = new ArrayList<>();
        }
        printers.addAll(printerList);
    }

    public static void clear() {
        printers = null;
    }

    public static ArrayList<PrinterData> getPrinters() {
        return printers;
    }

    /**
     * A missing list and an empty list both answer false.
     */
    public static boolean hasPrinters() {
        if (printers == null) {
            return false;
        }
        if (printers.size() == 0) {
            printers = null;
            return false;
        }
        return true;
    }

}
