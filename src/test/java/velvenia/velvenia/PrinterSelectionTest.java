/*
 * Drives PrinterSelectionActivity as a user would and checks the dialog each printer id produces.
 * Static helpers, which QRScanTest also uses, start the activity, find its fragment by tag, type
 * and confirm an id, wait for the next VelveniaDialog and press its buttons. Each test chains them
 * as start, enter, await, answer. The ids are the entries named in the constants, and a dialog's
 * header tells which case was hit.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import velvenia.velvenia.contentManagement.LocalFile;
import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.model.PrinterData;

public class PrinterSelectionTest extends VelveniaTestCase {
    /** Printers of stubs/server/printers.json: online, offline, and one that only scans. */
    static final String ONLINE = "100101", OFFLINE = "200202", SCAN_ONLY = "300303";

    /**
     * Builds and fully sets up the activity, then waits until the fragment tagged
     * "dialog.printer_selection" has a view, so callers can click its buttons at once.
     */
    static PrinterSelectionActivity startSelection(Intent intent) {
        PrinterSelectionActivity selection = Robolectric.buildActivity(PrinterSelectionActivity.class, intent).setup().get();
        waitFor("selection fragment", () -> selectionView(selection) != null);
        return selection;
    }

    static View selectionView(FragmentActivity activity) {
        Fragment f = fragment(activity, "dialog.printer_selection");
        // Returns null both when the fragment is absent and when it has no view yet, so waitFor
        // can poll on one condition.
        return f == null ? null : f.getView();
    }

    /** Types the id into the selection fragment's field and confirms it, as the user does. */
    static void enterId(PrinterSelectionActivity selection, String id) {
        // An earlier dialog may have removed and re-added the fragment, so the wait is repeated on
        // each call.
        waitFor("selection fragment", () -> selectionView(selection) != null);
        View view = selectionView(selection);
        view.findViewById(R.id.print_job_select_printer_enter_id).performClick();
        ((EditText) view.findViewById(R.id.print_job_selection_by_id_edit_text)).setText(id);
        view.findViewById(R.id.print_job_selection_by_id_button_ok).performClick();
    }

    /** Waits for the VelveniaDialog the selection shows next. */
    static VelveniaDialog awaitDialog(FragmentActivity activity) {
        // A one-element array lets the lambda, which may only read effectively final locals, hand
        // the found dialog out.
        VelveniaDialog[] shown = new VelveniaDialog[1];
        waitFor("dialog", () -> {
            // When several dialogs qualify, the one last in the manager's fragment list is kept.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof VelveniaDialog && f.getView() != null && f.isAdded()) {
                    shown[0] = (VelveniaDialog) f;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    static String text(VelveniaDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    static void answer(VelveniaDialog dialog, boolean ok) {
        dialog.getView().findViewById(ok ? R.id.VelveniaDialogOK : R.id.VelveniaDialogCancel).performClick();
        // Idling the main looper runs the click's follow-up work, such as dismissing the dialog or
        // showing the selection again, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void typedIdOfOnlinePrinterIsConfirmedAndOpensPrintJob() {
        // MainActivity got a shared file and opens the printer selection for it.
        Intent shared = new Intent(app, MainActivity.class).putExtra("VELVENIA_FILE", new LocalFile(app));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shared).setup().get();
        Intent request;
        do {
            request = nextStartedActivity();
        } while (request.getComponent() == null); // the map tab's permission request comes first
        assertEquals(PrinterSelectionActivity.class.getName(), request.getComponent().getClassName());
        PrinterSelectionActivity selection = startSelection(request);

        enterId(selection, ONLINE);
        VelveniaDialog found = awaitDialog(selection);
        assertEquals("Colour printer", text(found, R.id.velvenia_dialog_header));
        // The body joins the localized location label and the printer's location text with the
        // platform line separator.
        assertEquals(selection.getString(R.string.printer_location) + System.lineSeparator() + "next to the entrance",
                text(found, R.id.velvenia_dialog_text));
        answer(found, true);

        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        Intent result = shadowOf(selection).getResultIntent();
        // The chosen printer comes back as a Parcelable PrinterData under PRINTER_DATA, and its id
        // must be the one typed.
        assertEquals(ONLINE, ((PrinterData) result.getParcelableExtra(PrinterSelectionActivity.PRINTER_DATA)).getVelveniaId());
        // Handing the result back to MainActivity must make it start PrintJobActivity with both
        // the printer and the file from the original share.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        Intent printJob = nextStartedActivity();
        assertEquals(PrintJobActivity.class.getName(), printJob.getComponent().getClassName());
        assertNotNull(printJob.getParcelableExtra(PrinterSelectionActivity.PRINTER_DATA));
        assertNotNull(printJob.getParcelableExtra("VELVENIA_FILE"));
    }

    @Test
    public void unknownOfflineAndScanOnlyPrintersGiveTheirDialogs() {
        PrinterSelectionActivity selection = startSelection(new Intent(app, PrinterSelectionActivity.class));
        // Each row pairs an id with the header it must produce: an id not in the list, the offline
        // printer and the scan-only printer.
        String[][] cases = {
                {"999999", selection.getString(R.string.printer_not_found)},
                {OFFLINE, selection.getString(R.string.printer_not_online)},
                {SCAN_ONLY, selection.getString(R.string.printing_disallowed_title)},
        };
        for (String[] c : cases) {
            enterId(selection, c[0]);
            VelveniaDialog dialog = awaitDialog(selection);
            // The id serves as the assert message, so a failure names its case.
            assertEquals(c[0], c[1], text(dialog, R.id.velvenia_dialog_header));
            if (c[0].equals("999999")) {
                // Only the not-found dialog quotes the typed id, in parentheses, in its body.
                assertTrue(text(dialog, R.id.velvenia_dialog_text).contains("(999999)"));
            }
            // Closing the error dialog offers the selection again.
            answer(dialog, true);
            // The fragment must be back after each error, so the next turn can type into the same
            // activity.
            assertNotNull(selectionView(selection));
        }
        assertFalse(selection.isFinishing());
    }

    @Test
    public void backAsksToDiscard() {
        PrinterSelectionActivity selection = startSelection(new Intent(app, PrinterSelectionActivity.class));
        // The fragment's cancel button goes back, as does the back key.
        selectionView(selection).findViewById(R.id.print_job_selection_by_id_button_back).performClick();
        VelveniaDialog discard = awaitDialog(selection);
        assertEquals(selection.getString(R.string.close_dialog_question), text(discard, R.id.velvenia_dialog_header));
        // Cancel on the discard question keeps both the activity and its fragment.
        answer(discard, false);
        assertFalse(selection.isFinishing());
        assertNotNull(selectionView(selection));

        // The back key reaches the same question through the back dispatcher, and OK this time
        // finishes the activity.
        selection.getOnBackPressedDispatcher().onBackPressed();
        answer(awaitDialog(selection), true);
        assertTrue(selection.isFinishing());
    }

    @Test
    public void idFieldTakesSixCharactersAndNotTheHint() {
        PrinterSelectionActivity selection = startSelection(new Intent(app, PrinterSelectionActivity.class));
        View view = selectionView(selection);
        view.findViewById(R.id.print_job_select_printer_enter_id).performClick();
        EditText id = view.findViewById(R.id.print_job_selection_by_id_edit_text);
        View ok = view.findViewById(R.id.print_job_selection_by_id_button_ok);
        assertEquals(View.VISIBLE, id.getVisibility());

        id.setText("10010");
        // Five characters leave OK disabled, so an id needs exactly six.
        assertFalse(ok.isEnabled());
        // Longer input is cut to the six characters of an id.
        id.setText("10010199");
        // Eight characters set at once are cut to the first six, so "10010199" becomes "100101",
        // and the cursor ends at index 6.
        assertEquals("100101", id.getText().toString());
        assertEquals(6, id.getSelectionStart());
        assertTrue(ok.isEnabled());
        // The hint's own text is left as it is, and is no id.
        id.setText(selection.getString(R.string.enter_id));
        // The hint is compared through its string resource, so the check holds in any test locale.
        assertEquals(selection.getString(R.string.enter_id), id.getText().toString());
        assertFalse(ok.isEnabled());
        // Tapping the field clears text that is not a number.
        id.performClick();
        // The hint text is not a number, so the click empties the field.
        assertEquals("", id.getText().toString());

        // Done on the keyboard confirms a six-character id.
        id.setText(ONLINE);
        // IME_ACTION_DONE confirms like OK, so the dialog named after the online printer follows.
        id.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Colour printer", text(awaitDialog(selection), R.id.velvenia_dialog_header));
    }
}
