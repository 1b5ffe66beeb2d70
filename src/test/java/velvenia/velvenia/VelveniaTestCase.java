package velvenia.velvenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import velvenia.stubs.server.StubServer;
import velvenia.velvenia.contentManagement.FileManager;
import velvenia.velvenia.network.NetworkAdapter;
import velvenia.velvenia.network.NetworkManager;

/**
 * Runs each test against the backend stand-in (stubs/server), with NetworkManager bound as the
 * system binds it on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VelveniaTestCase {
    protected Application app;

    @Before
    public void setUpVelvenia() throws Exception {
        System.setProperty("velvenia.server", StubServer.start());
        app = RuntimeEnvironment.getApplication();
        NetworkManager networkManager = Robolectric.setupService(NetworkManager.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NetworkManager.class), networkManager.onBind(new Intent()));
        ShadowSettings.setCanDrawOverlays(true);
        // A new process starts with no FileManager; the last test's one points at its old cache.
        Field fileManager = FileManager.class.getDeclaredField("instance");
        fileManager.setAccessible(true);
        fileManager.set(null, null);
        // Nor is it in the legacy upload mode that the last test's printer may have set.
        NetworkAdapter.setLegacyMode(false);
    }

    /** Runs the main looper until the condition holds, while the app's network threads work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
