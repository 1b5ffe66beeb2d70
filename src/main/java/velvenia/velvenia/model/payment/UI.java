package velvenia.velvenia.model.payment;

import android.graphics.Bitmap;
import android.util.Log;

import velvenia.velvenia.customControls.PaytypeButtonView;
import velvenia.velvenia.network.VelveniaServer;

/**
 * The "ui" object of a pay type: the label and the name of the icon shown on its button.
 */
public class UI {
    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    /**
     * The button shimmers while the icon downloads on its own thread; a failed download only stops
     * the shimmer.
     */
    public void setIcon(PaytypeButtonView button) {
        button.startShimmer();
        new Thread(() -> VelveniaServer.getPaytypeIcon(icon, new IconCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                button.setIcon(bitmap);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("PAYTYPE_ICON", "No icon for " + icon + ": " + e.getMessage());
                button.hideShimmer();
            }
        })).start();
    }

    public interface IconCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure(Exception e);
    }
}
