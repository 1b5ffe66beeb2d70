/*
 * Checks the printer map tab and its layer-toggle dialog on Robolectric-built MainActivity
 * instances. One test reads the URL the map WebView last loaded and the location permissions
 * requested at startup. The other shows the toggle dialog, flips both switches and recreates the
 * activity. It then confirms that the restored dialog keeps the flipped states and closes on OK.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import velvenia.velvenia.network.VelveniaServerApiConstants;

public class PrinterMapTest extends VelveniaTestCase {
    @Test
    public void mapTabLoadsMapPageWithLocaleAndAsksForLocation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView map = main.findViewById(R.id.printer_map_webview);
        // The default locale is appended as a BCP 47 tag, so an en-US test locale gives
        // "?locale=en-US".
        assertEquals(VelveniaServerApiConstants.PRINTER_MAP_URL + "?locale=" + Locale.getDefault().toLanguageTag(),
                shadowOf(map).getLastLoadedUrl());
        assertTrue(VelveniaServerApiConstants.PRINTER_MAP_URL.startsWith(System.getProperty("velvenia.server")));
        // Fine location must come before coarse, because assertArrayEquals compares position by
        // position.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void layerToggleKeepsBothSwitchesAcrossRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MapLayerToggleFragment toggle = new MapLayerToggleFragment();
        Bundle args = new Bundle();
        // With this argument true the first switch starts checked; the second starts off.
        args.putBoolean("SHOW_CLOSED_VELVENIA_TOGGLE", true);
        toggle.setArguments(args);
        toggle.show(controller.get().getSupportFragmentManager(), "toggleLayers");
        // show() only queues the transaction, so the dialog's view exists only after it has run.
        waitFor("toggle dialog", () -> toggle.getView() != null);
        SwitchCompat closed = toggle.getView().findViewById(R.id.toggle_layer_opt1_switch);
        SwitchCompat non = toggle.getView().findViewById(R.id.toggle_layer_opt2_switch);
        assertTrue(closed.isChecked());
        assertFalse(non.isChecked());
        closed.performClick();
        non.performClick();

        // After recreation the dialog is found again by its tag, and its switches must show the
        // clicked states rather than the arguments.
        controller.recreate();
        MapLayerToggleFragment restored = (MapLayerToggleFragment) fragment(controller.get(), "toggleLayers");
        assertFalse(((SwitchCompat) restored.getView().findViewById(R.id.toggle_layer_opt1_switch)).isChecked());
        assertTrue(((SwitchCompat) restored.getView().findViewById(R.id.toggle_layer_opt2_switch)).isChecked());
        restored.getView().findViewById(R.id.toggle_layer_ok_button).performClick();
        // OK dismisses the dialog, and waiting lets the removal run before the tag lookup is
        // expected to return null.
        waitFor("dialog closed", () -> fragment(controller.get(), "toggleLayers") == null);
        assertNull(fragment(controller.get(), "toggleLayers"));
    }
}
