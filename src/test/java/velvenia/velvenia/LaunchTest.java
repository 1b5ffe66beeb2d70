package velvenia.velvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import velvenia.velvenia.tools.VelveniaApplication;

public class LaunchTest extends VelveniaTestCase {
    @Test
    public void upToDateLaunchOpensMainActivity() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] started = new Intent[1];
        waitFor("MainActivity", () -> (started[0] = nextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertNotNull(((VelveniaApplication) app).getCurrencyInfo());
    }
}
