/*
 * Discovery session that offers exactly one printer, named after the app, to the Android print
 * framework. Discovery adds it as idle. When the system starts tracking it, the session
 * republishes it with A4 and Letter paper, a single 600 dpi resolution and colour or monochrome
 * output, defaulting to monochrome. Stopping discovery removes every printer the session lists,
 * and the owning service also calls removeAllPrinters when it disconnects.
 */
package velvenia.velvenia.tools;

import android.print.PrintAttributes;
import android.print.PrintAttributes.MediaSize;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrinterDiscoverySession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import velvenia.velvenia.R;

public class VelveniaPrintDiscoverySession extends PrinterDiscoverySession {
    private final VelveniaPrintService printService;
    private final String printer_name;

    public VelveniaPrintDiscoverySession(VelveniaPrintService service) {
        this.printService = service;
        this.printer_name = service.getString(R.string.app_name);
    }

    @Override
    public void onStartPrinterDiscovery(List<PrinterId> priorityList) {
        // The id is derived from the app name through the service, and state tracking later finds
        // the printer by this id.
        PrinterId printerId =
                printService.generatePrinterId(printer_name);

        PrinterInfo printer =
                new PrinterInfo.Builder(
                        printerId, printer_name, PrinterInfo.STATUS_IDLE)
                        .build();
        List<PrinterInfo> printers = new ArrayList<>();
        printers.add(printer);

        addPrinters(printers);
    }

    @Override
    public void onStopPrinterDiscovery() {
        // clear the discovered printers
        removeAllPrinters();
    }

    @Override
    public void onValidatePrinters(List<PrinterId> printerIds) {
    }

    @Override
    public void onStartPrinterStateTracking(PrinterId printerId) {
        // Only a printer this session has already added gets capabilities; an unknown id is
        // ignored.
        final PrinterInfo printer = findPrinterInfo(printerId);

        if (printer != null) {
            // Both paper sizes are offered, with exactly one marked as default by locale.
            // Resolution R1 at 600 by 600 is the only one, and the colour modes allow colour or
            // monochrome, with monochrome as the default.
            final PrinterCapabilitiesInfo capabilities =
                    new PrinterCapabilitiesInfo.Builder(printerId)
                            .addMediaSize(MediaSize.ISO_A4,
                                    isDefaultMediaSize(MediaSize.ISO_A4))
                            .addMediaSize(MediaSize.NA_LETTER,
                                    isDefaultMediaSize(MediaSize.NA_LETTER))
                            .addResolution(new PrintAttributes.Resolution(
                                            "R1", "Default", 600, 600),
                                    true)
                            .setColorModes(PrintAttributes.COLOR_MODE_COLOR |
                                            PrintAttributes.COLOR_MODE_MONOCHROME,
                                    PrintAttributes.COLOR_MODE_MONOCHROME)
                            .build();

            final PrinterInfo printerWithCapabilities =
                    new PrinterInfo.Builder(printer).setCapabilities(
                            capabilities).build();

            List<PrinterInfo> printers = new ArrayList<>();
            printers.add(printerWithCapabilities);
            // Added again under the same id, so the system receives the version that carries
            // capabilities.
            addPrinters(printers);
        }
    }

    public boolean isDefaultMediaSize(MediaSize mediaSize) {
        MediaSize defaultMediaSize = MediaSize.ISO_A4;

        // Country codes US and CA make Letter the default; any other country, or none at all,
        // keeps A4.
        final String defaultCountry = Locale.getDefault().getCountry();
        if (defaultCountry != null && !defaultCountry.isEmpty()) {
            if (defaultCountry.equals(Locale.US.getCountry()) || defaultCountry.equals(
                    Locale.CANADA.getCountry())) {
                defaultMediaSize = MediaSize.NA_LETTER;
            }
        }

        // Comparing references works because callers pass the MediaSize constants themselves. For
        // a Canadian locale, NA_LETTER gives true and ISO_A4 gives false.
        return mediaSize == defaultMediaSize;
    }

    /**
     * Linear search of the listed printers by id, returning null when none matches.
     */
    public PrinterInfo findPrinterInfo(PrinterId printerId) {
        List<PrinterInfo> printers = this.getPrinters();
        int printerCount = this.getPrinters().size();

        for (int i = 0; i < printerCount; i++) {
            PrinterInfo printer = printers.get(i);
            if (printer.getId().equals(printerId)) {
                return printer;
            }
        }

        return null;
    }

    public void removeAllPrinters() {
        List<PrinterInfo> printers = this.getPrinters();
        int printerCount = this.getPrinters().size();
        List<PrinterId> printerIds = new ArrayList<>();
        for (int i = 0; i < printerCount; i++) {
            PrinterInfo printer = printers.get(i);
            printerIds.add(printer.getId());
        }
        // The ids are collected first and removed in one call; with no printers the list is simply
        // empty.
        this.removePrinters(printerIds);
    }

    @Override
    public void onStopPrinterStateTracking(PrinterId printerId) {
    }

    @Override
    public void onDestroy() {
    }
}
