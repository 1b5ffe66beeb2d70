/*
 * Runs the print job screen end to end against the stub server. Each test validates a printer
 * through NetworkManager, wraps a shared file (usually one written into a temporary folder) and
 * starts PrintJobActivity with the file and the validated printer in its intent. The tests then
 * wait for the upload or conversion to finish, drive the settings controls and dialogs, and check
 * prices, page counts, the order screen that is started and what reached StubServer. Several tests
 * switch static StubServer flags to force converter faults, dropped connections, held uploads or
 * chunked previews, and reset them in finally blocks so later tests see the normal server.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import velvenia.stubs.server.StubServer;
import velvenia.velvenia.contentManagement.FileManager;
import velvenia.velvenia.contentManagement.LocalFile;
import velvenia.velvenia.contentManagement.VelveniaContentManager;
import velvenia.velvenia.contentManagement.VelveniaFile;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaHostData;
import velvenia.velvenia.model.FileUrlSet;
import velvenia.velvenia.model.VelveniaTransaction;
import velvenia.velvenia.network.NetworkAdapter;
import velvenia.velvenia.network.NetworkManager;
import velvenia.velvenia.network.VelveniaServer;

public class PrintJobTest extends VelveniaTestCase {
    /**
     * TemporaryFolder gives each test a fresh folder that is deleted afterwards; newFile fails on
     * a name already used in the same test, so each open call within one test needs a distinct
     * file name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** The controller of the last print job opened. */
    private ActivityController<PrintJobActivity> controller;

    /** A PDF of the given number of blank A4 pages. */
    private static byte[] pdf(int pages) {
        // Builds a minimal PDF by hand: object 1 is the catalog, object 2 the page tree, and the
        // pages are numbered from 3, so pages = 2 gives the kids list "3 0 R 4 0 R " and a count
        // of 2.
        StringBuilder kids = new StringBuilder(), objects = new StringBuilder();
        for (int i = 3; i < 3 + pages; i++) {
            kids.append(i).append(" 0 R ");
            // Each page gets a media box of 595 by 842 points, the A4 size in PDF units.
            objects.append(i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n");
        }
        // ISO-8859-1 maps each character to one byte, so two calls with the same page count give
        // equal arrays, which the legacy upload test compares byte for byte.
        return ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [" + kids
                + "] /Count " + pages + " >> endobj\n" + objects + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Validates the printer as the printer selection does and opens the print job of the shared file. */
    private PrintJobActivity open(String printerId, String fileName, byte[] content) throws Exception {
        File file = folder.newFile(fileName);
        Files.write(file.toPath(), content);
        LocalFile shared = new LocalFile(app);
        // Wraps the file as an ACTION_SEND share with a file URI in EXTRA_STREAM, the form another
        // app's share takes, and lets LocalFile read it from there.
        shared.createFile(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        return open(printerId, shared);
    }

    private PrintJobActivity open(String printerId, VelveniaFile shared) {
        // A one-element array lets the anonymous listener store the result where the polling
        // lambda below can read it, since captured locals must be effectively final.
        PrinterData[] printer = new PrinterData[1];
        NetworkManager.getInstance().setOnPrinterValidationResultListener(new NetworkManager.PrinterValidationResultListener() {
            public void onCompleted(PrinterData data) {
                printer[0] = data;
            }

            public void onError(int statusCode) {
                // An error status is turned into an AssertionError that carries the status code.
                throw new AssertionError("validation failed: " + statusCode);
            }
        });
        // The listener is set before validation starts so that an early answer reaches it.
        NetworkManager.getInstance().startPrinterValidation(app, printerId);
        waitFor("printer " + printerId, () -> printer[0] != null);
        // The file service keeps previews in the cache, which needs 200 MiB free
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        Intent intent = new Intent(app, PrintJobActivity.class).putExtra("VELVENIA_FILE", shared)
                .putExtra(PrinterSelectionActivity.PRINTER_DATA, printer[0]);
        // setup() takes the activity through create, start and resume, so its views exist when
        // open returns, and the controller is kept for tests that recreate the activity.
        controller = Robolectric.buildActivity(PrintJobActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(PrintJobActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(PrintJobActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Answers the dialog on show with its OK button and returns its title. */
    private static String answerDialog(PrintJobActivity activity) {
        // Waits until the dialog fragment is shown, reads its header text and presses OK.
        waitFor("dialog", () -> fragment(activity, "") != null);
        View dialog = fragment(activity, "").getView();
        String title = ((TextView) dialog.findViewById(R.id.velvenia_dialog_header)).getText().toString();
        dialog.findViewById(R.id.VelveniaDialogOK).performClick();
        // Idling the main looper runs the work the OK button posts, so a caller's isFinishing
        // check sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }

    @Test
    public void sharedPdfIsUploadedPricedAndHandedToTheOrder() throws Exception {
        // Printer 100101 is the file-service printer in these tests; 400404 is the legacy one.
        PrintJobActivity activity = open("100101", "report.pdf", pdf(3));
        View progress = activity.findViewById(R.id.print_job_bottom_bar_progress_layout);
        View print = activity.findViewById(R.id.grey_bar_button_2);
        // The enabled print button is used as the sign that the document is uploaded and its pages
        // are known.
        waitFor("uploaded document", print::isEnabled);
        // The upload's progress went through the bottom bar, which is hidden once the pages are known
        assertTrue(((ProgressBar) activity.findViewById(R.id.print_job_progress_bar)).getProgress() > 0);
        assertEquals(View.GONE, progress.getVisibility());
        // Black and white by default: start price 1.00 and 3 pages at 0.50
        assertEquals("3", text(activity, R.id.printJobSettingsTotalPagesValue));
        assertEquals("2.50", text(activity, R.id.printJobSettingsTotalPrice));
        assertEquals("DKK", text(activity, R.id.printJobSettingsTotalPriceCurrency));

        // Back closes an open preview first
        click(activity, R.id.grey_bar_button_1);
        waitFor("preview", () -> fragment(activity, "show_preview") != null);
        // The preview shows one page image for each page
        ViewGroup pdfView = fragment(activity, "show_preview").requireView().findViewById(R.id.preview_pdf_view);
        // The page images sit two levels under the preview view: its first child holds a container
        // whose children are the pages, so a 3-page PDF gives 3.
        assertEquals(3, ((ViewGroup) ((ViewGroup) pdfView.getChildAt(0)).getChildAt(0)).getChildCount());
        // Back goes through the dispatcher, as the system back gesture does, and closes only the
        // preview; the activity is used further below.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("preview closed", () -> fragment(activity, "show_preview") == null);

        click(activity, R.id.printJobSettingsColorSelector);
        // Colour raises the page price: 1.00 plus 3 pages at 2.00 gives 7.00.
        assertEquals("7.00", text(activity, R.id.printJobSettingsTotalPrice));
        click(activity, R.id.print_job_options_stepper_plus);
        // A second copy doubles the pages: 1.00 plus 2 copies of 3 pages at 2.00 gives 13.00.
        assertEquals("13.00", text(activity, R.id.printJobSettingsTotalPrice));
        // Duplex has no price check here; the document handed to the order confirms it was set.
        click(activity, R.id.printJobSettingsBothSidesSelector);

        click(activity, R.id.printJobSettingsRangeSelector);
        waitFor("range dialog", () -> fragment(activity, "range_selection") != null);
        View range = fragment(activity, "range_selection").getView();
        SeekBar start = range.findViewById(R.id.select_range_slider_start);
        // The slider's progress is zero-based, so 1 picks page 2 as the start; the listener is
        // then called with fromUser true, as a user's drag would report it.
        start.setProgress(1);
        shadowOf(start).getOnSeekBarChangeListener().onProgressChanged(start, 1, true);
        range.findViewById(R.id.select_range_ok).performClick();
        // The file service makes the preview of the new range
        StubServer.PdfFile file = StubServer.pdfFiles.get(FileManager.getInstance().metaData.pdfFileId);
        // Waiting for the progress bar to hide as well makes sure the preview was finished, not
        // just requested.
        waitFor("preview of pages 2 to 3", () -> file.options.has("pages") && progress.getVisibility() == View.GONE);
        assertEquals(2, file.options.getAsJsonArray("pages").get(0).getAsJsonObject().get("start").getAsInt());
        assertEquals("2 to 3", text(activity, R.id.printJobSettingsRangeValue));
        // 1.00 and 2 pages times 2 copies at 2.00
        assertEquals("4", text(activity, R.id.printJobSettingsTotalPagesValue));
        assertEquals("9.00", text(activity, R.id.printJobSettingsTotalPrice));

        print.performClick();
        // Pressing print starts OrderInfoActivity; nextStartedActivity returns the intent
        // Robolectric recorded for it.
        Intent order = nextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
        VelveniaTransaction transaction = order.getParcelableExtra(OrderInfoActivity.RESOURCE_VELVENIA_TRANSACTION);
        // The amount is in hundredths, so 9.00 becomes 900, and the pages to print count the
        // copies: 2 pages times 2 copies gives 4.
        assertEquals(900, transaction.getAmount());
        assertEquals(4, (int) transaction.getPagesToPrint());
        assertEquals("DKK", transaction.getCurrency());
        VelveniaDocument document = order.getParcelableExtra(OrderInfoActivity.RESOURCE_VELVENIA_DOCUMENT);
        assertEquals(2, document.getNumberOfCopies());
        assertTrue(document.isPrintInColor() && document.isPrintInDuplex());
        assertEquals(2, document.getPageRangeStart());
        assertEquals(3, document.getPageRangeStop());
        // 210000 microns is the 210 mm width of A4, matching the media box of the generated pages.
        assertEquals(210000, document.getUploadOptions().getAsJsonObject("pageSize").get("widthMicrons").getAsInt());
        // The host's tax id and the printer id come from validating printer 100101 and are
        // forwarded into the order intent.
        assertEquals("DK12345678", ((VelveniaHostData) order.getParcelableExtra(OrderInfoActivity.RESOURCE_VELVENIA_HOST_DATA)).getTaxId());
        assertEquals("100101", ((PrinterData) order.getParcelableExtra(OrderInfoActivity.RESOURCE_PRINTER_DATA)).getVelveniaId());

        // Back asks, and discarding closes the job
        activity.getOnBackPressedDispatcher().onBackPressed();
        answerDialog(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rangeChangeAfterTheTokenExpiredGetsItsPreview() throws Exception {
        PrintJobActivity activity = open("100101", "report.pdf", pdf(3));
        View progress = activity.findViewById(R.id.print_job_bottom_bar_progress_layout);
        waitFor("uploaded document", () -> activity.findViewById(R.id.grey_bar_button_2).isEnabled());
        // The token expires on the server and on the device; the refresh token still works
        Field expiry = NetworkAdapter.class.getDeclaredField("accessTokenExpiry");
        expiry.setAccessible(true);
        expiry.setLong(VelveniaServer.getInstance().networkAdapter, 0);
        StubServer.accessTokens.clear();

        click(activity, R.id.printJobSettingsRangeSelector);
        waitFor("range dialog", () -> fragment(activity, "range_selection") != null);
        View range = fragment(activity, "range_selection").getView();
        SeekBar start = range.findViewById(R.id.select_range_slider_start);
        start.setProgress(1);
        shadowOf(start).getOnSeekBarChangeListener().onProgressChanged(start, 1, true);
        range.findViewById(R.id.select_range_ok).performClick();
        StubServer.PdfFile file = StubServer.pdfFiles.get(FileManager.getInstance().metaData.pdfFileId);
        // Passing this wait shows that the range update recovered from the expired token and did
        // not stall with the progress bar shown.
        waitFor("preview of pages 2 to 3", () -> file.options.has("pages") && progress.getVisibility() == View.GONE);
    }

    @Test
    public void onePageRangeKeepsItsPageWhenTheScreenIsRecreated() throws Exception {
        // With one page, the range dialog's only possible selection is that single page.
        PrintJobActivity activity = open("100101", "page.pdf", pdf(1));
        waitFor("uploaded document", () -> activity.findViewById(R.id.grey_bar_button_2).isEnabled());
        click(activity, R.id.printJobSettingsRangeSelector);
        waitFor("range dialog", () -> fragment(activity, "range_selection") != null);
        // As on a rotation, the dialog comes back from its saved state.
        controller.recreate();
        View range = fragment(controller.get(), "range_selection").requireView();
        // The restored dialog must still describe the one-page range after coming back from saved
        // state.
        assertEquals("1 page", ((TextView) range.findViewById(R.id.select_range_selection)).getText().toString());
    }

    @Test
    public void otherFilesAreConvertedAndLegacyPrintersGetTheUpload() throws Exception {
        // The file service converts a text file; its pages come from the server
        StringBuilder lines = new StringBuilder();
        // 100 short lines make a text file that the file service lays out as 2 pages.
        for (int i = 0; i < 100; i++) {
            lines.append("line ").append(i).append('\n');
        }
        PrintJobActivity text = open("100101", "notes.txt", lines.toString().getBytes(StandardCharsets.UTF_8));
        waitFor("converted document", () -> text.findViewById(R.id.grey_bar_button_2).isEnabled());
        assertEquals("2", text(text, R.id.printJobSettingsTotalPagesValue));

        // A printer whose connector does not encrypt takes the PDF through an upload URL
        int uploads = StubServer.uploads.size();
        PrintJobActivity legacy = open("400404", "legacy.pdf", pdf(2));
        waitFor("uploaded document", () -> legacy.findViewById(R.id.grey_bar_button_2).isEnabled());
        assertEquals(uploads + 1, StubServer.uploads.size());
        // The stub stores each upload under the text after the last slash of its URL, so the same
        // cut of the document's remote URL finds it.
        String key = legacy.document.getRemoteUrl().substring(legacy.document.getRemoteUrl().lastIndexOf('/') + 1);
        // The stored bytes equal a freshly generated 2-page PDF, so the legacy path sends the file
        // unchanged.
        assertArrayEquals(pdf(2), StubServer.uploads.get(key).bytes);
        // Its pages are counted on the device: 2 pages at 0.30
        assertEquals("2", text(legacy, R.id.printJobSettingsTotalPagesValue));
        assertEquals("0.60", text(legacy, R.id.printJobSettingsTotalPrice));
    }

    @Test
    public void unreachableOnlineDocumentEndsTheJobWithItsDialog() throws Exception {
        // A Dropbox link whose host does not answer, for the file service and for a legacy printer
        int port;
        // Binding to port 0 takes a free port; try-with-resources closes the socket at once,
        // leaving a port where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Intent link = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://127.0.0.1:" + port + "/www.dropbox.com/s/x1/report.pdf?dl=0");
        // The same link is opened for the file-service printer and for the legacy printer, and
        // each job must end with a dialog whose title ends in "400)".
        for (String printerId : new String[]{"100101", "400404"}) {
            // getVelveniaFile builds the shared file from the text intent, so this overload of
            // open writes no local file.
            PrintJobActivity activity = open(printerId, VelveniaContentManager.getInstance().getVelveniaFile(link, app));
            assertTrue(answerDialog(activity).endsWith("400)"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void unusableDocumentsEndTheJobWithTheirDialog() throws Exception {
        // No extension: the document is refused before any upload
        PrintJobActivity unknown = open("100101", "scan", pdf(1));
        assertEquals(app.getString(R.string.splash_dialog_content_invalid_title), answerDialog(unknown));
        assertTrue(unknown.isFinishing());
        assertEquals(View.GONE, unknown.findViewById(R.id.print_job_bottom_bar_progress_layout).getVisibility());

        // A file the file service cannot convert fails the upload
        PrintJobActivity broken = open("100101", "slides.pptx", new byte[]{1, 2, 3});
        assertTrue(answerDialog(broken).endsWith("415)"));
        assertTrue(broken.isFinishing());
    }

    /** Opens a job for a text file on the legacy printer 400404, which has the converter make it a PDF. */
    private PrintJobActivity openLegacyText() throws Exception {
        // A few bytes of text are enough, since the conversion path, not the content, is what
        // these tests exercise.
        return open("400404", "notes.txt", "notes".getBytes(StandardCharsets.UTF_8));
    }

    /** Notes what the manager reports to the job's upload or update listener. */
    private static class Reports implements NetworkManager.FileUploadResultListener {
        /**
         * Volatile because the manager may call these methods on another thread than the one
         * polling them in waitFor.
         */
        volatile boolean uploadEnded, previewSaved;

        public void onComplete(boolean success) {
        }

        public void onError(int statusCode) {
        }

        public void onUploadURLReceived(FileUrlSet fileUrlSet) {
        }

        public void onProgress(String text, int progress) {
            // The compound OR keeps the flag true once progress 100 has been seen, even if a later
            // report has a lower value.
            uploadEnded |= progress == 100;
        }

        public void onPreviewSaved(String previewPath, boolean fileAvailableForPreview) {
            previewSaved = true;
        }
    }

    @Test
    public void aConverterFaultStatusEndsTheLegacyJob() throws Exception {
        // The flag is static on StubServer, so it is set before the job opens and cleared in
        // finally to keep later tests on a working converter.
        StubServer.failingConverterStep = "status";
        try {
            PrintJobActivity job = openLegacyText();
            // The dialog title is the network error text followed by the status and a closing
            // parenthesis, here 500 from the converter's status step.
            assertEquals(app.getString(R.string.network_error) + "500)", answerDialog(job));
            assertTrue(job.isFinishing());
        } finally {
            StubServer.failingConverterStep = null;
        }
    }

    @Test
    public void aFailedDownloadOfTheConvertedFileEndsTheLegacyJob() throws Exception {
        // The same fault on the converter's download step: the converted PDF cannot be fetched,
        // and the title again carries 500.
        StubServer.failingConverterStep = "download";
        try {
            PrintJobActivity job = openLegacyText();
            assertEquals(app.getString(R.string.network_error) + "500)", answerDialog(job));
            assertTrue(job.isFinishing());
        } finally {
            StubServer.failingConverterStep = null;
        }
    }

    @Test
    public void aDroppedConverterConnectionEndsTheLegacyJob() throws Exception {
        // A dropped connection yields no HTTP status, which the title shows as 0.
        StubServer.droppedConverterStep = "download";
        try {
            PrintJobActivity job = openLegacyText();
            assertEquals(app.getString(R.string.network_error) + "0)", answerDialog(job));
            assertTrue(job.isFinishing());
        } finally {
            StubServer.droppedConverterStep = null;
        }
    }

    @Test
    public void discardingTheLegacyJobStopsItsConversion() throws Exception {
        // While the converters are busy the conversion does not finish, so the job stays at its
        // converting stage until the flag is cleared.
        StubServer.convertersBusy = true;
        try {
            PrintJobActivity job = openLegacyText();
            // Waiting for the converting text makes the discard land while the conversion is still
            // running.
            waitFor("conversion", () -> text(job, R.id.printJobProgressDescription).equals(app.getString(R.string.converting_document)));
            Reports upload = new Reports();
            // Replacing the upload listener with Reports lets the test follow the upload's
            // progress after the activity has been discarded.
            NetworkManager.getInstance().setOnFileUploadResultListener(upload);
            job.getOnBackPressedDispatcher().onBackPressed();
            answerDialog(job);
            // The conversion finishes after the discard; the job's task ends without its download
            StubServer.convertersBusy = false;
            waitFor("end of the upload task", () -> upload.uploadEnded);
            // The converted PDF would be saved under this name in the app's files directory; its
            // absence shows the download did not happen.
            assertFalse(app.getFileStreamPath("VelveniaConvertedDocument.pdf").exists());
        } finally {
            StubServer.convertersBusy = false;
        }
    }

    @Test
    public void discardingTheLegacyJobStopsItsUpload() throws Exception {
        // The upload URL reads the file only after the discard, so the upload is still under way
        CountDownLatch gate = new CountDownLatch(1);
        StubServer.uploadGate = gate;
        try {
            // A 20,000,000-byte file of zeros named .pdf goes to legacy printer 400404, which
            // takes it through an upload URL.
            PrintJobActivity job = open("400404", "large.pdf", new byte[20_000_000]);
            // The remote URL is set once the upload URL has been received, which is before the
            // stub reads any bytes.
            waitFor("upload URL", () -> job.document.getRemoteUrl() != null);
            Reports upload = new Reports();
            NetworkManager.getInstance().setOnFileUploadResultListener(upload);
            job.getOnBackPressedDispatcher().onBackPressed();
            answerDialog(job);
            gate.countDown();
            waitFor("end of the upload task", () -> upload.uploadEnded);
            String key = job.document.getRemoteUrl().substring(job.document.getRemoteUrl().lastIndexOf('/') + 1);
            // No entry under the key means the stub never stored the upload that was discarded.
            assertFalse(StubServer.uploads.containsKey(key));
        } finally {
            // Counting down again does nothing once the latch is at zero, but releases the stub if
            // the test failed before the first countDown.
            gate.countDown();
            StubServer.uploadGate = null;
        }
    }

    @Test
    public void aChunkedPreviewOfANewRangeEndsTheUpdate() throws Exception {
        PrintJobActivity job = open("100101", "report.pdf", pdf(3));
        waitFor("uploaded document", () -> job.findViewById(R.id.grey_bar_button_2).isEnabled());
        Reports update = new Reports();
        // Range changes report through the update listener, which is separate from the upload
        // listener.
        NetworkManager.getInstance().setOnFileUpdateResultListener(update);
        // The file service sends the new range's preview with no length
        StubServer.chunkedPreviews = true;
        try {
            // Calling updatePageRangeText directly skips the range dialog and asks for the preview
            // of pages 2 to 3.
            job.updatePageRangeText(2, 3);
            // previewSaved shows that the preview was still saved although the response came with
            // no length.
            waitFor("preview of pages 2 to 3", () -> update.previewSaved);
        } finally {
            StubServer.chunkedPreviews = false;
        }
    }
}
