/*
 * Drives SplashActivity under Robolectric against StubServer and checks where each launch leads.
 * An up-to-date version opens MainActivity. A newer optional or mandatory version, roaming, a
 * server error, a disabled backend or a missing network each show their own dialog. Each test
 * first sets StubServer's static fields or the shadowed connectivity. launch then builds the
 * splash and waits for the dialog's tag. answer clicks one of the dialog's buttons and idles the
 * main looper, so the click's effects have run before the assertions. The @After method puts the
 * shared static fields back, so every test starts from version 33.0.0 with the backend on.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import velvenia.stubs.server.StubServer;
import velvenia.velvenia.model.CurrencyData;
import velvenia.velvenia.tools.VelveniaApplication;

public class LaunchTest extends VelveniaTestCase {
    /**
     * StubServer's fields are static and outlive a test. Without this reset, a test that raised
     * the version or disabled the backend would change what later tests see.
     */
    @After
    public void resetVersionFile() {
        StubServer.version = "33.0.0";
        StubServer.backendEnabled = true;
    }

    @Test
    public void upToDateLaunchOpensMainActivity() {
        // setup drives create, start, resume and visible in one call, so the splash starts its
        // check at once. The started MainActivity is awaited because it need not exist yet when
        // setup returns.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The launch also leaves the server's currency list in the application object; the first
        // entry must carry this currency and merchant id.
        List<CurrencyData> currencies = ((VelveniaApplication) app).getCurrencyInfo();
        assertEquals("DKK", currencies.get(0).getCurrency());
        assertEquals("StandInMerchantDKK", currencies.get(0).getMerchantId());
    }

    @Test
    public void optionalUpdateAsksAndNoContinues() {
        // 33.1.0 differs from the reset 33.0.0 only in its middle part, which gives the
        // optional-update dialog. Answering with the other button (false) still continues to
        // MainActivity.
        StubServer.version = "33.1.0";
        answer(launch("dialog_new_feature"), "dialog_new_feature", false);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mandatoryUpdateAsksAndCloseFinishes() {
        // A higher first part, 34.0.0 against 33.0.0, gives the mandatory dialog instead.
        // Declining it finishes the splash rather than continuing.
        StubServer.version = "34.0.0";
        SplashActivity splash = launch("dialog_new_mandatory_update");
        answer(splash, "dialog_new_mandatory_update", false);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void roamingAsksAndNoFinishes() {
        // A connected mobile network, flagged as roaming below, is made the active one before
        // launch, so the splash's connectivity check sees roaming.
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        roaming.setRoaming(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(roaming);
        SplashActivity splash = launch("dialog_velvenia_roaming");
        answer(splash, "dialog_velvenia_roaming", false);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void acceptedRoamingAsksForTheOverlayPermission() {
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        roaming.setRoaming(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(roaming);
        // With overlay drawing denied, accepting roaming leads to a second dialog, and its OK
        // opens the system's overlay permission screen.
        ShadowSettings.setCanDrawOverlays(false);
        SplashActivity splash = launch("dialog_velvenia_roaming");
        answer(splash, "dialog_velvenia_roaming", true);
        assertEquals(app.getString(R.string.overlay_permission_title), answer(splash, "dialog_velvenia_inform_overlay", true));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStartedActivity().getAction());
    }

    @Test
    public void splashResumedAfterTheCheckAnsweredInTheBackgroundChecksAgain() {
        // A version meant to give the optional-update dialog, so the answer that arrives in the
        // background has a dialog to show.
        StubServer.version = "33.1.0";
        // As on a device, unbinding tells the connection nothing.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Built step by step rather than with setup, so the test holds the controller and can stop
        // the splash and later restart it.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Bound, the splash checks; the user leaves it before the answer, whose dialog cannot show then.
        splash.pause().stop();
        // The currency list being set shows that the check's answer has come in while the splash
        // was stopped.
        waitFor("update check", () -> ((VelveniaApplication) app).getCurrencyInfo() != null);
        // A stopped splash must not have added the dialog; after restart and resume it has to
        // check again and show it.
        assertNull(fragment(splash.get(), "dialog_new_feature"));
        splash.restart().start().resume();
        waitFor("dialog_new_feature", () -> fragment(splash.get(), "dialog_new_feature") != null);
    }

    @Test
    public void serverErrorsAndNoConnectionShowTheirDialogs() {
        // With no version, StubServer answers the check with an error. The dialog's title is the
        // network_error text followed by 404), and OK finishes the splash.
        StubServer.version = null;
        SplashActivity splash = launch("dialog_velvenia_is_unavailable");
        assertEquals(app.getString(R.string.network_error) + "404)", answer(splash, "dialog_velvenia_is_unavailable", true));
        assertTrue(splash.isFinishing());

        StubServer.version = "33.0.0";
        // The reset version with the backend turned off gives the same dialog tag, but with the
        // unavailable title.
        StubServer.backendEnabled = false;
        assertEquals(app.getString(R.string.splash_dialog_unavailable_title),
                answer(launch("dialog_velvenia_is_unavailable"), "dialog_velvenia_is_unavailable", true));

        // No active network at all gives the not-connected dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.no_network_connection),
                answer(launch("dialog_velvenia_not_connected"), "dialog_velvenia_not_connected", true));
    }

    private Intent nextStarted() {
        // A one-element array lets the lambda keep the intent it took, because nextStartedActivity
        // hands each started intent out only once.
        Intent[] started = new Intent[1];
        waitFor("a started activity", () -> (started[0] = nextStartedActivity()) != null);
        return started[0];
    }

    private static SplashActivity launch(String dialogTag) {
        // Returns the splash once fragment finds a fragment under this tag; callers then answer it
        // or assert on it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(dialogTag, () -> fragment(splash, dialogTag) != null);
        return splash;
    }

    /** Taps OK or the other button of the VelveniaDialog shown under the tag; returns its title. */
    static String answer(FragmentActivity activity, String dialogTag, boolean ok) {
        // requireView throws while the fragment has no view, which is why callers wait for the tag
        // first.
        View dialog = fragment(activity, dialogTag).requireView();
        String title = ((TextView) dialog.findViewById(R.id.velvenia_dialog_header)).getText().toString();
        dialog.findViewById(ok ? R.id.VelveniaDialogOK : R.id.VelveniaDialogCancel).performClick();
        // Idling runs the work the click posted on the main thread before the caller asserts on
        // what followed.
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }
}
