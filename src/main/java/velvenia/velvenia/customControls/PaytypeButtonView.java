/*
 * A payment-type button that inflates its own layout with an icon, a label and a shimmer
 * placeholder, with the shimmer stopped at first. setIcon and hideShimmer post their work to the
 * main thread. startShimmer and hideShimmerSync act directly, so they must be called on the UI
 * thread.
 */
package velvenia.velvenia.customControls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

import velvenia.velvenia.R;

public class PaytypeButtonView extends RelativeLayout {

    private final ImageView icon;
    private final TextView label;
    private final ShimmerFrameLayout shimmer;

    public PaytypeButtonView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.paytype_button, this, true);
        this.icon = findViewById(R.id.paytype_icon);
        this.label = findViewById(R.id.label);
        this.shimmer = findViewById(R.id.shimmer);
        this.shimmer.stopShimmer();
    }

    public void setLabel(String input) {
        label.setText(input);
        resetView();
    }

    public void setIcon(Bitmap bitmap) {
        // Posting to the main looper lets a background thread pass the bitmap, since views may
        // only be changed on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            icon.setVisibility(VISIBLE);
            shimmer.setVisibility(GONE);
            icon.setImageBitmap(bitmap);
            resetView();
        });
    }

    public void hideShimmer() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(shimmer::stopShimmer);
    }

    public void startShimmer() {
        this.shimmer.startShimmer();
    }

    public void hideShimmerSync() {
        this.shimmer.stopShimmer();
    }

    private void resetView() {
        // Redraws and remeasures, since new text or a new bitmap can change the view's size.
        invalidate();
        requestLayout();
    }
}
