/*
 * Checks three pieces of app logic through the objects that use them. They are the connection code
 * NetworkStatus returns, the page range written into a document ticket, and whether the loading
 * spinner dialog can be cancelled. The FileManager metadata swapped in for the ticket test is put
 * back in a finally block, so later tests see the original.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import kotlin.Unit;
import okhttp3.Headers;
import velvenia.velvenia.contentManagement.FileManager;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.network.VelveniaServer;
import velvenia.velvenia.tools.NetworkStatus;

/** Rules of the classes written for #3 (payment schemes aside), through their callers. */
public class RulesTest extends VelveniaTestCase {
    @Test
    public void networkStatusTellsOfflineConnectedAndRoaming() {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkStatus status = NetworkStatus.getInstance();
        // No active network gives 0, as does a disconnected Wi-Fi network. A connected mobile
        // network gives 1, and the same network while roaming gives 2.
        connectivity.setActiveNetworkInfo(null);
        assertEquals(0, status.isNetworkConnected(app));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, status.isNetworkConnected(app));
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        connectivity.setActiveNetworkInfo(mobile);
        assertEquals(1, status.isNetworkConnected(app));
        // The active network is this same NetworkInfo object, so marking it roaming changes the
        // next result without setting it again.
        mobile.setRoaming(true);
        assertEquals(2, status.isNetworkConnected(app));
    }

    @Test
    public void documentTicketSendsTheSelectedPagesAsARangeFromOne() throws Exception {
        FileManager files = FileManager.getInstance();
        // metaData belongs to a shared singleton, so the old value is kept for the finally block
        // to restore even if an assert fails.
        FileManager.FileMetaData uploaded = files.metaData;
        // These headers hold a file key, a PDF id, a length of 1 and a page count of 9.
        files.metaData = new FileManager.FileMetaData(Headers.of("x-file-key", "k", "x-pdf-file-id", "p",
                "content-length", "1", "x-page-count", "9"));
        try {
            VelveniaDocument document = new VelveniaDocument("/d.pdf", "application/pdf", "d.pdf", 1);
            // Pages 3 to 7 are five pages, 7 - 3 + 1, and the ticket must send them as the
            // interval 1 to 5.
            document.setPagesToPrint(3, 7);
            JSONObject interval = VelveniaServer.getInstance().networkAdapter.createDocumentTicket("d", document)
                    .getJSONObject("ticket").getJSONObject("print").getJSONObject("page_range")
                    .getJSONArray("interval").getJSONObject(0);
            assertEquals(1, interval.getInt("start"));
            assertEquals(5, interval.getInt("end"));
        } finally {
            files.metaData = uploaded;
        }
    }

    @Test
    public void loadingSpinnerOffersCancelOnlyWhenAllowed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An array lets the lambda increment the counter.
        int[] cancels = {0};
        // From Java, a Kotlin function returning Unit must return Unit.INSTANCE explicitly.
        LoadingSpinnerFragment fixed = new LoadingSpinnerFragment(false, d -> Unit.INSTANCE);
        fixed.show(activity.getSupportFragmentManager(), "fixed");
        // show() only queues the transaction, and idling commits it so requireView() finds a view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fixed.requireView().findViewById(R.id.btn_cancel).getVisibility());
        // Without cancel permitted, the button is gone and the dialog is not cancelable either.
        assertFalse(fixed.isCancelable());
        fixed.dismiss();

        LoadingSpinnerFragment cancellable = new LoadingSpinnerFragment(true, d -> {
            cancels[0]++;
            return Unit.INSTANCE;
        });
        cancellable.show(activity.getSupportFragmentManager(), "cancellable");
        shadowOf(Looper.getMainLooper()).idle();
        cancellable.requireView().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels[0]);
        // The click must run the callback exactly once and dismiss the dialog, so its tag no
        // longer resolves.
        assertNull(fragment(activity, "cancellable"));
    }
}
