/*
 * Robolectric tests of JobStatusActivity, together with static helpers that HistoryTest also uses.
 * A test validates a printer through NetworkManager, registers a document on StubServer, builds a
 * paid transaction and starts the activity with these as intent extras. It then reads the labels,
 * taps the grey bar buttons, answers VelveniaDialog instances and checks what MemoryManager
 * stored. StubServer.documents and MemoryManager keep their contents between calls, so document
 * ids are made unique and clearHistory empties storage before stored jobs are read or counted.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import velvenia.stubs.server.StubServer;
import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.memoryManagement.MemoryManager;
import velvenia.velvenia.model.DatabasePrintJob;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaHostData;
import velvenia.velvenia.model.VelveniaTransaction;
import velvenia.velvenia.network.NetworkAdapter;
import velvenia.velvenia.network.NetworkManager;
import velvenia.velvenia.network.VelveniaServer;

public class JobStatusTest extends VelveniaTestCase {
    @Test
    public void submittedJobIsFollowedShownAndSavedBeforeMain() {
        PrinterData printer = printer();
        VelveniaDocument document = document(printer);
        clearHistory();
        JobStatusActivity activity = start(transaction(printer, "A100001", "ADYEN", "CARD"), document, printer, null).get();
        // Success appears once the document's SUBMITTED state is read back, and by then the job is
        // already stored as SUBMITTED.
        waitFor("job status", () -> text(activity, R.id.job_status_label).equals("Success"));
        assertEquals(activity.getString(R.string.printjob_submit_success_description), text(activity, R.id.job_status_text));
        assertEquals("SUBMITTED", MemoryManager.getInstance().getPrintJobs().get(0).getStatus());

        // The first grey bar button swaps the receipt into the container and relabels itself Save
        // receipt, so the second tap saves instead of opening.
        click(activity, R.id.grey_bar_button_1);
        Fragment receipt = activity.getSupportFragmentManager().findFragmentById(R.id.job_status_container);
        assertEquals("A100001", text(receipt.requireView(), R.id.receiptOrderIdValue));
        assertEquals("RECEIPT", text(receipt.requireView(), R.id.receiptSpecificationLabel));
        assertEquals("Save receipt", text(activity, R.id.grey_bar_button_1));
        click(activity, R.id.grey_bar_button_1);
        assertEquals("Saved", answer(activity, true));

        // Back leaves the receipt. The second button then asks for a rating, and declining it goes
        // straight on to MainActivity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        click(activity, R.id.grey_bar_button_2);
        assertEquals("Rate Velvenia", answer(activity, false));
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        DatabasePrintJob saved = MemoryManager.getInstance().getPrintJobs().get(0);
        assertEquals(document.getDocumentId(), saved.getDocument().getDocumentId());
        // This job is stored unprocessed, unlike the release-code order further down.
        assertFalse(saved.isProcessed());
    }

    @Test
    public void eachPaymentShowsItsOutcome() {
        PrinterData printer = printer();
        NetworkAdapter adapter = VelveniaServer.getInstance().networkAdapter;
        clearHistory();
        // A document the stand-in does not know: nothing comes back, so the failure is shown and nothing is saved.
        VelveniaDocument unknown = new VelveniaDocument();
        unknown.setDocumentId("doc-unknown");
        // The outcome of this activity is asserted only further down, after the other starts.
        JobStatusActivity failed = start(transaction(printer, "F1", "ADYEN", "CARD"), unknown, printer, null).get();

        // Release at the counter with a release code: not polled, saved as ordered and processed.
        adapter.shouldDeferRelease = true;
        // deferred release and its code are set on the NetworkAdapter that the activities use.
        adapter.secureReleaseCode = "4711";
        JobStatusActivity release = start(transaction(printer, "R1", "VELVENIA", "RELEASE"), new VelveniaDocument(), printer, "Ann").get();
        assertEquals("Success\n\nRelease code: 4711", text(release, R.id.job_status_label));
        assertEquals(release.getString(R.string.printjob_ordered_success_description_deferred, "4711"), text(release, R.id.job_status_text));
        DatabasePrintJob ordered = MemoryManager.getInstance().getPrintJobs().get(0);
        // The order id is rebuilt as secureReleaseCode_, then the code, then _ and the original
        // id: 4711 and R1 give secureReleaseCode_4711_R1.
        assertEquals("secureReleaseCode_4711_R1", ordered.getTransaction().getOrderId());
        assertEquals("ORDERED", ordered.getStatus());
        assertTrue(ordered.isProcessed());
        // For an ordered job, the summary is an INVOICE that holds the release code, instead of a
        // RECEIPT.
        click(release, R.id.grey_bar_button_1);
        Fragment invoice = release.getSupportFragmentManager().findFragmentById(R.id.job_status_container);
        assertEquals("INVOICE", text(invoice.requireView(), R.id.receiptSpecificationLabel));
        assertEquals("4711", text(invoice.requireView(), R.id.receiptSecurityCodeValue));
        // The invoice tells how to pay.
        assertEquals(View.VISIBLE, invoice.requireView().findViewById(R.id.receiptPaymentInfoLabel).getVisibility());
        assertEquals(release.getString(R.string.pay_to_staff_deferred), text(invoice.requireView(), R.id.receiptPaymentInfoLabel));

        // Deferral is still on, and the EasyPay success text is expected to carry the same code.
        JobStatusActivity easyPay = start(transaction(printer, "E1", "VELVENIA_PAYMENT_CONNECTOR", "EASYPAY"), document(printer), printer, null).get();
        waitFor("EasyPay result", () -> text(easyPay, R.id.job_status_text).equals(easyPay.getString(R.string.printjob_easypay_success_description, "4711")));
        // The adapter belongs to the shared VelveniaServer instance, so the flag is turned off
        // before the next starts.
        adapter.shouldDeferRelease = false;

        JobStatusActivity envisionWare = start(transaction(printer, "W1", "ENVISIONWARE", "ENVISIONWARE"), document(printer), printer, "user42").get();
        waitFor("EnvisionWare instructions", () -> text(envisionWare, R.id.job_status_label).equals("Almost done"));
        // The entered name is expected at the end of the EnvisionWare instructions, after a blank
        // line.
        assertTrue(text(envisionWare, R.id.job_status_text).endsWith("\n\nuser42"));
        assertEquals("View summary", text(envisionWare, R.id.grey_bar_button_1));

        // A job the stand-in reports as failed is kept with its state for the history.
        VelveniaDocument erred = document(printer);
        // ERROR is appended after SUBMITTED, so it is the latest state reported.
        StubServer.documents.get(erred.getDocumentId()).history.add(new StubServer.DocumentState("ERROR"));
        ActivityController<JobStatusActivity> error = start(transaction(printer, "X1", "ADYEN", "CARD"), erred, printer, null);
        // The wait is on the stored status and not on a label, because saving is what is checked
        // for this job.
        waitFor("error saved", () -> MemoryManager.getInstance().getPrintJobs().stream().anyMatch(j -> j.getStatus().equals("ERROR")));
        assertEquals("Error", text(failed, R.id.job_status_label));
        assertEquals("Help", text(failed, R.id.grey_bar_button_1));
        assertTrue(failed.findViewById(R.id.grey_bar_button_2).isEnabled());
        // Four jobs are stored: R1, E1, W1 and X1. F1, whose document was never known, adds none.
        assertEquals(4, MemoryManager.getInstance().getPrintJobs().size());

        // Rating opens the store; coming back from it goes on to MainActivity.
        click(error.get(), R.id.grey_bar_button_2);
        answer(error.get(), true);
        assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());
        error.pause().resume();
        // The store intent was already taken by the previous nextStartedActivity call, so the next
        // intent must be MainActivity, started on resume.
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** Validates the stand-in's colour printer as the printer selection does. */
    static PrinterData printer() {
        // A one-element array lets the anonymous listener hand the result back. If onError fires,
        // it stays null, so the wait condition never holds.
        PrinterData[] found = new PrinterData[1];
        NetworkManager.getInstance().setOnPrinterValidationResultListener(new NetworkManager.PrinterValidationResultListener() {
            @Override
            public void onCompleted(PrinterData data) {
                found[0] = data;
            }

            @Override
            public void onError(int statusCode) {
            }
        });
        NetworkManager.getInstance().startPrinterValidation(RuntimeEnvironment.getApplication(), "100101");
        waitFor("printer", () -> found[0] != null);
        return found[0];
    }

    /** A document as PaymentChoiceFragment has it once created on the stand-in, which has it submitted. */
    static VelveniaDocument document(PrinterData printer) {
        StubServer.Document created = new StubServer.Document();
        // A random UUID keeps ids apart in the static StubServer.documents map that every test
        // shares. The device id ties the document to the validated printer.
        created.documentId = "doc-" + UUID.randomUUID();
        created.deviceId = printer.getDeviceId();
        // SUBMITTED is the first entry; tests append later states to this history to move the job
        // on.
        created.history.add(new StubServer.DocumentState("SUBMITTED"));
        StubServer.documents.put(created.documentId, created);
        VelveniaDocument document = new VelveniaDocument(null, "application/pdf", "report.pdf", 1);
        // The document in the app carries the same id, so status requests find the StubServer
        // record.
        document.setDocumentId(created.documentId);
        return document;
    }

    /** A paid transaction as PrintJobActivity fills it and PaymentChoiceFragment completes it. */
    static VelveniaTransaction transaction(PrinterData printer, String orderId, String vendor, String type) {
        // The currency and minimum price come from the printer, and the VAT flag and tax id come
        // from the host data, which the activity also receives as an extra.
        VelveniaHostData host = VelveniaServer.getInstance().networkAdapter.velveniaHostData;
        VelveniaTransaction transaction = new VelveniaTransaction();
        transaction.setCurrency(printer.getCurrency());
        transaction.setMinPrice(printer.getMinPrice());
        transaction.setAddVAT(host.isAddVAT());
        transaction.setHostTaxId(host.getTaxId());
        transaction.setVatName("moms");
        transaction.setVATRate(0.25);
        transaction.setMajorMinorUnitFactor(100);
        transaction.setPagesToPrint(1);
        transaction.setAmount(150);
        transaction.setTransactionDate(new Date());
        transaction.setOrderId(orderId);
        // The order id also serves as the transaction id, the key that clearHistory deletes by and
        // that the tests pass as the job id.
        transaction.setTransactionId(orderId);
        // The vendor and the type are passed together; the vendor is what getPayMethod returns
        // later, as HistoryTest reads ADYEN back.
        transaction.setPayMethod(vendor, Optional.of(type));
        return transaction;
    }

    /** Starts JobStatusActivity with the extras PaymentChoiceFragment hands it. */
    static ActivityController<JobStatusActivity> start(VelveniaTransaction transaction, VelveniaDocument document, PrinterData printer, String nameEntered) {
        // A null nameEntered is still put as an extra; the tests pass a name only for the release
        // and EnvisionWare flows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobStatusActivity.class)
                .putExtra("printerData", printer)
                .putExtra("document", document)
                .putExtra("transaction", transaction)
                .putExtra("velveniaHostData", VelveniaServer.getInstance().networkAdapter.velveniaHostData)
                .putExtra("nameEntered", nameEntered);
        ActivityController<JobStatusActivity> controller = Robolectric.buildActivity(JobStatusActivity.class, intent).setup();
        waitFor("bound", () -> true);
        return controller;
    }

    static void clearHistory() {
        for (DatabasePrintJob job : MemoryManager.getInstance().getPrintJobs()) {
            // Each stored job is deleted by its transaction id, the key under which the tests save
            // it.
            MemoryManager.getInstance().deletePrintJob(job.getTransaction().getTransactionId());
        }
    }

    static String text(Object parent, int id) {
        // Either an activity or a view is accepted; any other object fails the cast to View with a
        // ClassCastException.
        TextView view = parent instanceof FragmentActivity ? ((FragmentActivity) parent).findViewById(id) : ((android.view.View) parent).findViewById(id);
        return view.getText().toString();
    }

    static void click(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        waitFor("click", () -> true);
    }

    /** Answers the open VelveniaDialog as the user would and returns its title. */
    static String answer(FragmentActivity activity, boolean ok) {
        VelveniaDialog dialog = null;
        // If several VelveniaDialog fragments are attached, the last one in the manager's list is
        // the one answered.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VelveniaDialog) dialog = (VelveniaDialog) f;
        }
        assertNotNull("no dialog open", dialog);
        // The header is read before the click, because OK or Cancel closes the dialog.
        String title = text(dialog.requireView(), R.id.velvenia_dialog_header);
        dialog.requireView().findViewById(ok ? R.id.VelveniaDialogOK : R.id.VelveniaDialogCancel).performClick();
        waitFor("dialog closed", () -> true);
        return title;
    }
}
