/*
 * Checks MainActivity under Robolectric. It covers the three tabs and which one is selected, the
 * tutorial on the first open, and the dialog asking to enable the app's print service while that
 * service is listed as disabled. It also covers the "Exit me" extra, which deletes a cached file
 * and finishes, and the history delete dialog on a recreated screen. Dialog buttons are clicked
 * through LaunchTest.answer.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import velvenia.velvenia.tools.VelveniaPrintService;

public class MainScreenTest extends VelveniaTestCase {
    @Test
    public void mainScreenShowsTabsTutorialOnceAndPrintServiceDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Listing the app's print service component in disabled_print_services is what makes the
        // first main screen show the print service dialog.
        Settings.Secure.putString(app.getContentResolver(), "disabled_print_services",
                new ComponentName(app, VelveniaPrintService.class).flattenToString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        int[] titles = {R.string.tab_history, R.string.tab_home, R.string.tab_find_printers};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(app.getString(titles[i]), ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        // Position 1 is the home tab, the middle of history, home and find printers.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(TutorialActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        assertEquals(app.getString(R.string.enable_printerservice_title),
                LaunchTest.answer(main, "dialog_velvenia_printer_service", true));
        assertEquals(Settings.ACTION_PRINT_SETTINGS, nextStartedActivity().getAction());

        // With the list emptied the service no longer counts as disabled. The second screen starts
        // nothing, the tutorial having run once already, and adds no dialog.
        Settings.Secure.putString(app.getContentResolver(), "disabled_print_services", "");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(nextStartedActivity());
        assertNull(fragment(again, "dialog_velvenia_printer_service"));
    }

    @Test
    public void exitMeClearsTheCacheAndFinishes() throws Exception {
        File cached = new File(app.getCacheDir(), "velvenia_content_file.tmp");
        assertTrue(cached.createNewFile());
        // Only create is driven, so the cache file must already be deleted and the activity
        // finishing by the end of onCreate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("Exit me", true)).create().get();
        assertFalse(cached.exists());
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedMainScreenAnswersTheHistoryDialog() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate replaces the activity, and controller.get() then returns the new instance, so
        // the button and the dialog are looked up on it.
        controller.recreate();
        View delete = controller.get().findViewById(R.id.job_history_delete_button);
        delete.performClick();
        waitFor("Diag", () -> fragment(controller.get(), "Diag") != null);
        LaunchTest.answer(controller.get(), "Diag", true);
        // The delete button is enabled again once the dialog on the recreated screen has been
        // answered.
        assertTrue(delete.isEnabled());
    }
}
