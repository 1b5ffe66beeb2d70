/*
 * Robolectric tests of the job history. Jobs are written through MemoryManager the way
 * JobStatusActivity stores them, and then MainActivity's list, receipts and clear button are
 * driven and read back. Document states come from StubServer, and the tests edit each document's
 * history there to change what getPrintJobStatus reports. The shared helpers (printer, document,
 * transaction, click, answer, text, clearHistory) come from JobStatusTest. Tests that read list
 * positions or counts call clearHistory first, so jobs left in storage by earlier tests cannot
 * shift them.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velvenia.velvenia.JobStatusTest.answer;
import static velvenia.velvenia.JobStatusTest.clearHistory;
import static velvenia.velvenia.JobStatusTest.click;
import static velvenia.velvenia.JobStatusTest.document;
import static velvenia.velvenia.JobStatusTest.printer;
import static velvenia.velvenia.JobStatusTest.text;
import static velvenia.velvenia.JobStatusTest.transaction;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Date;

import velvenia.stubs.server.StubServer;
import velvenia.velvenia.memoryManagement.MemoryManager;
import velvenia.velvenia.model.DatabasePrintJob;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaJobListItem;
import velvenia.velvenia.model.VelveniaTransaction;
import velvenia.velvenia.network.NetworkAdapter;
import velvenia.velvenia.network.NetworkManager;
import velvenia.velvenia.network.VelveniaServer;
import velvenia.velvenia.tools.ResultCallback;

public class HistoryTest extends VelveniaTestCase {
    @Test
    public void historyListsRefreshesAndClearsJobs() {
        PrinterData printer = printer();
        clearHistory();
        VelveniaDocument sent = document(printer);
        // The job is stored unordered with status SUBMITTED, which the row is expected to show as
        // Pending.
        save(printer, sent, "H1", "SUBMITTED", false, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = main.findViewById(R.id.job_history_list_view);
        assertEquals("report.pdf", row(list, 0, R.id.job_list_item_title));
        assertEquals("Pending", row(list, 0, R.id.job_list_item_status));

        // With only a SUBMITTED job stored, clearing is refused with a dialog and the button stays
        // enabled; the same tap clears once the job reads DONE.
        click(main, R.id.job_history_delete_button);
        assertEquals("Nothing to clear", answer(main, true));
        assertTrue(main.findViewById(R.id.job_history_delete_button).isEnabled());

        // While the app is paused no statuses are asked for; once it is back, every 10 s while the tab is shown.
        StubServer.documents.get(sent.getDocumentId()).history.add(new StubServer.DocumentState("DONE"));
        // DONE is added to the server document before the pause, so only the pause can keep it out
        // of the stored job during the next 10 s.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The server already answers 3, the code for DONE, while the stored job still says
        // SUBMITTED; this proves no refresh ran while the app was paused.
        assertEquals(3, status(sent.getDocumentId()));
        assertEquals("SUBMITTED", MemoryManager.getInstance().getPrintJobs().get(0).getStatus());
        controller.resume();
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.main_activity_viewpager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("refreshed status", () -> row(list, 0, R.id.job_list_item_status).equals("Printed"));
        // The refreshed row reads Printed, and the stored job has taken the server's DONE.
        assertEquals("DONE", MemoryManager.getInstance().getPrintJobs().get(0).getStatus());

        // Coming back to the app reloads the list, and a printed job can then be cleared.
        controller.pause().resume();
        click(main, R.id.job_history_delete_button);
        assertEquals("Clear job history", answer(main, true));
        // Clearing empties the adapter, shows the empty label and removes the stored jobs as well.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.job_history_empty_label).getVisibility());
        assertTrue(MemoryManager.getInstance().getPrintJobs().isEmpty());
    }

    @Test
    public void receiptOffersTheActionOfTheJobsState() throws Exception {
        PrinterData printer = printer();
        clearHistory();
        // minutesLater values of 3, 2, 1 and 0 make S1 the newest and E1 the oldest, so the list
        // shows S1, Q1, P1 and E1 at positions 0 to 3.
        save(printer, new VelveniaDocument(null, "application/pdf", "report.pdf", 1), "S1", "DONE", true, 3);
        save(printer, new VelveniaDocument(null, "application/pdf", "report.pdf", 1), "Q1", "QUEUED", false, 2);
        save(printer, new VelveniaDocument(null, "application/pdf", "report.pdf", 1), "P1", "PENDING_RELEASE", false, 1);
        save(printer, new VelveniaDocument(null, "application/pdf", "report.pdf", 1), "E1", "ERROR", true, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.job_history_list_view);
        // The first start of MainActivity also launches the tutorial; taking that intent here
        // leaves the help link as the next started activity.
        nextStartedActivity(); // the tutorial of the first start

        // Position 3 is E1, the ERROR job, whose receipt shows the cancelled footer and whose
        // action opens the help URL.
        View receipt = open(main, list, 3);
        assertEquals(main.getString(R.string.footer_job_cancelled), text(receipt, R.id.receipt_completion_label));
        click(main, R.id.receipt_button_action);
        assertEquals(ShowReceiptFragment.URL_FOR_HELP, nextStartedActivity().getDataString());
        // Back closes the receipt as the back key does.
        click(main, R.id.receipt_close_button);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ShowReceiptFragment"));
        assertFalse(PrintJobHistoryFragment.isReceiptOpen);

        // Position 2 is P1 (PENDING_RELEASE). Its action saves the receipt, and the button stays
        // enabled for another save.
        receipt = open(main, list, 2);
        assertEquals(main.getString(R.string.footer_job_pending_deferred), text(receipt, R.id.receipt_completion_label));
        click(main, R.id.receipt_button_action);
        assertEquals("Saved", answer(main, true));
        assertTrue(receipt.findViewById(R.id.receipt_button_action).isEnabled());
        main.getOnBackPressedDispatcher().onBackPressed();

        // A queued job is cancelled when NetworkManager reports the deletion done (204).
        receipt = open(main, list, 1);
        assertEquals(main.getString(R.string.footer_job_pending), text(receipt, R.id.receipt_completion_label));
        // The private dispatch method is reached by reflection, so the open receipt gets a delete
        // result without any delete request. The failure code is sent first and answered with
        // Error, then the success code.
        Method deleteResult = NetworkManager.class.getDeclaredMethod("sendUpdateToDeleteJobResultListeners", int.class);
        deleteResult.setAccessible(true);
        deleteResult.invoke(NetworkManager.getInstance(), ShowReceiptFragment.DELETE_JOB_STATUS_FAILED);
        waitFor("delete result", () -> true);
        assertEquals("Error", answer(main, true));
        deleteResult.invoke(NetworkManager.getInstance(), ShowReceiptFragment.DELETE_JOB_STATUS_SUCCESS);
        waitFor("delete result", () -> true);
        assertEquals("Print job cancelled", answer(main, true));
        // After the success result, the job at index 1 of the stored list is stored as ERROR, the
        // state that E1's receipt showed as cancelled.
        assertEquals("ERROR", MemoryManager.getInstance().getPrintJobs().get(1).getStatus());
        main.getOnBackPressedDispatcher().onBackPressed();

        // Position 0 is S1, DONE and ordered: its completion label is hidden and its action offers
        // Save to photos.
        receipt = open(main, list, 0);
        assertEquals(View.GONE, receipt.findViewById(R.id.receipt_completion_label).getVisibility());
        assertEquals("Save to photos", text(receipt, R.id.receipt_button_action));
    }

    @Test
    public void documentStatesMapToTheHistorysStates() {
        // The latest entry by time wins, and on equal times the later one.
        StubServer.Document document = new StubServer.Document();
        document.documentId = "doc-states";
        StubServer.DocumentState pending = new StubServer.DocumentState("PENDING_RELEASE");
        StubServer.DocumentState old = new StubServer.DocumentState("ERROR");
        // At time 1, ERROR is older than PENDING_RELEASE, so the answer is 10, the code for
        // PENDING_RELEASE, even though ERROR was added later.
        old.time = 1;
        StubServer.DocumentState tie = new StubServer.DocumentState("DONE");
        tie.time = pending.time;
        document.history.add(pending);
        document.history.add(old);
        StubServer.documents.put(document.documentId, document);
        assertEquals(10, status(document.documentId));
        document.history.add(tie);
        // DONE has the same time as PENDING_RELEASE and sits later in the list, so 3 replaces 10.
        assertEquals(3, status(document.documentId));
        document.history.add(new StubServer.DocumentState("HELD"));
        // A state outside the mapped names, here HELD, comes back as -1.
        assertEquals(-1, status(document.documentId));
        // Every state the server reports is stored under the name the history reads back.
        for (String state : new String[]{"PENDING_RELEASE", "QUEUED", "IN_PROGRESS", "DONE", "ERROR", "DELIVERED_TO_THIRD_PARTY", "SUBMITTED", "DELETED"}) {
            document.history.add(new StubServer.DocumentState(state));
            // Long.MAX_VALUE makes the added entry newer than HELD and every other entry. Removing
            // it afterwards restores the history, so each state is tested on its own.
            document.history.get(document.history.size() - 1).time = Long.MAX_VALUE;
            // The int code from the server is turned back into a state name; any mismatch means
            // the two mappings disagree for that state.
            assertEquals(state, NetworkAdapter.appStateToNetworkState(status(document.documentId)));
            document.history.remove(document.history.size() - 1);
        }

        // The item takes the app, title, date text and status. Its details put a word for the
        // status before the date text, so ordered with today gives Ordered today.
        VelveniaJobListItem item = new VelveniaJobListItem(app, "report.pdf", "today", "ordered");
        assertEquals(R.color.VelveniaGreen, item.getStatusColor());
        assertEquals("Ordered today", item.getDetails());
        item.setStatus("ordered");
        assertEquals(R.color.VelveniaGreen, item.getStatusColor());
        item.setStatus("pending");
        assertEquals(R.color.VelveniaOrange, item.getStatusColor());
        assertEquals("Sent today", item.getDetails());
        // Among the statuses tried here, only cancelled is shown in red, pending in orange, and
        // ordered and printed in green.
        item.setStatus("cancelled");
        assertEquals(R.color.VelveniaRed, item.getStatusColor());
        item.setStatus("printed");
        assertEquals(R.color.VelveniaGreen, item.getStatusColor());
        assertEquals("Printed today", item.getDetails());
    }

    @Test
    public void jobSurvivesTheDatabaseRoundTrip() {
        PrinterData printer = printer();
        clearHistory();
        VelveniaDocument document = new VelveniaDocument(null, "application/pdf", "report.pdf", 1);
        document.setDocumentId("doc-db");
        document.setNumberOfCopies(2);
        document.setPrintInColor(true);
        VelveniaTransaction transaction = transaction(printer, "D1", "ADYEN", "CARD");
        // The millisecond time is compared exactly after the read-back, so storage must keep the
        // milliseconds.
        transaction.setTransactionDate(new Date(1_700_000_123_456L));
        transaction.setAmount(1999);
        transaction.setNameEntered("Ann");
        // The job is built with processed false and success true, and it is keyed by D1, the same
        // value as its transaction id.
        DatabasePrintJob job = new DatabasePrintJob(document, printer, transaction, VelveniaServer.getInstance().networkAdapter.velveniaHostData, false, true, "QUEUED", "D1");
        assertTrue(MemoryManager.getInstance().addPrintJob(job));
        // Adding the same job a second time is refused, and the call returns false.
        assertFalse(MemoryManager.getInstance().addPrintJob(job));
        // D0 is dated a minute after now, later than D1's fixed time, so the read-back of D1 is
        // expected at index 1.
        save(printer, document, "D0", "ORDERED", true, 1);

        DatabasePrintJob back = MemoryManager.getInstance().getPrintJobs().get(1);
        assertEquals(1_700_000_123_456L, back.getTransaction().getTransactionDate().getTime());
        assertEquals(1999, back.getTransaction().getAmount());
        assertEquals("ADYEN", back.getTransaction().getPayMethod());
        assertEquals("Ann", back.getTransaction().getNameEntered());
        assertEquals("doc-db", back.getDocument().getDocumentId());
        assertEquals(2, back.getDocument().getNumberOfCopies());
        assertTrue(back.getDocument().isPrintInColor());
        assertEquals(printer.getAddress(), back.getPrinterData().getAddress());
        assertEquals("QUEUED", back.getStatus());
        assertFalse(back.isProcessed());
        assertTrue(back.isSuccess());

        // An update by id returns true and is expected to set processed to true on the stored job.
        assertTrue(MemoryManager.getInstance().updatePrintJob("D1", true, false, "DONE"));
        assertTrue(MemoryManager.getInstance().getPrintJobs().get(1).isProcessed());
        assertTrue(MemoryManager.getInstance().deletePrintJob("D1"));
        assertFalse(MemoryManager.getInstance().deletePrintJob("D1"));
        // Updating a deleted id fails just as deleting it twice did, and only D0 is left.
        assertFalse(MemoryManager.getInstance().updatePrintJob("D1", true, true, "DONE"));
        assertEquals(1, MemoryManager.getInstance().getPrintJobs().size());
    }

    /** Saves a job as JobStatusActivity does, minutesLater after the others for the list order. */
    private static void save(PrinterData printer, VelveniaDocument document, String id, String status, boolean ordered, int minutesLater) {
        VelveniaTransaction transaction = transaction(printer, id, "ADYEN", "CARD");
        // The offset is multiplied by a long literal, so it is computed as a long; 3 minutes gives
        // 3 × 60_000 = 180_000 ms after now.
        transaction.setTransactionDate(new Date(System.currentTimeMillis() + minutesLater * 60_000L));
        // The ordered flag goes in the processed position, and id serves as the order id, the
        // transaction id and the job key.
        MemoryManager.getInstance().addPrintJob(new DatabasePrintJob(document, printer, transaction,
                VelveniaServer.getInstance().networkAdapter.velveniaHostData, ordered, true, status, id));
    }

    private static String row(ListView list, int position, int id) {
        // Each call builds a fresh row view with no recycled view, so the text comes from the
        // adapter's current data.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Taps a job in the history and returns the receipt it opens. */
    private static View open(MainActivity main, ListView list, int position) {
        // The row's own view is passed in, and the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor("receipt", () -> main.getSupportFragmentManager().findFragmentByTag("ShowReceiptFragment") != null);
        return main.getSupportFragmentManager().findFragmentByTag("ShowReceiptFragment").requireView();
    }

    private static int status(String documentId) {
        // -2 marks that no answer has come yet, because -1 is itself a result for an unknown
        // state. A failure leaves -2, so the wait condition stays false.
        int[] status = {-2};
        VelveniaServer.getInstance().getPrintJobStatus(documentId, new ResultCallback<>() {
            @Override
            public void onSuccess(velvenia.velvenia.model.PrintJobStatus result) {
                status[0] = result.getStatus();
            }

            @Override
            public void onFailure(Exception exception) {
            }
        });
        waitFor("status", () -> status[0] != -2);
        return status[0];
    }
}
