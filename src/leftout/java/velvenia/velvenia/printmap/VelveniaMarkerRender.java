/*
 * Draws VelveniaMarker items on a Google Map through the clustering library. A single item gets a
 * fixed drawable icon, and a group of two or more gets a cluster drawable with its member count
 * painted in the center. Both render hooks skip all styling when the application reports the map
 * fragment as inactive. Otherwise each hook raises the z-index to 2 and puts one of two constant
 * tags in the marker title. The activity is kept only for its resources, which are needed to build
 * the count bitmap.
 */
package velvenia.velvenia.printmap;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.DrawableRes;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import velvenia.velvenia.R;
import velvenia.velvenia.tools.VelveniaApplication;

public class VelveniaMarkerRender extends DefaultClusterRenderer<VelveniaMarker> {
    /**
     * Kept for access to resources and display density in markerImageWithText.
     */
    private Activity activity;

    protected static final String VELVENIA_MARKER_TAG = "1";
    private static final String VELVENIA_CLUSTER_MARKER_TAG = "2";


    public VelveniaMarkerRender(Activity activity, GoogleMap map, ClusterManager<VelveniaMarker> clusterManager) {
        super(activity, map, clusterManager);
        this.activity = activity;
    }


    @Override
    protected void onBeforeClusterItemRendered(VelveniaMarker item, MarkerOptions markerOptions) {
        // When the map fragment is not active, the options are left untouched, so the marker keeps
        // the library's default icon and z-index.
        if (!VelveniaApplication.getMapFragmentActive()) {
            return;
        }

        markerOptions.zIndex(2.0f);
        // The title is a fixed tag rather than the printer name, so a marker's title alone shows
        // whether it was styled as a single item ("1") or as a cluster ("2").
        markerOptions
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.velvenia_marker)).title(VELVENIA_MARKER_TAG);
    }


    @Override
    protected void onBeforeClusterRendered(Cluster<VelveniaMarker> cluster, MarkerOptions markerOptions) {
        if (!VelveniaApplication.getMapFragmentActive()) {
            return;
        }

        markerOptions.zIndex(2.0f);
        markerOptions
                .icon(BitmapDescriptorFactory.fromBitmap(
                        markerImageWithText(R.drawable.blueclustermarker, String.valueOf(cluster.getSize())))).title(VELVENIA_CLUSTER_MARKER_TAG);
    }


    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // A group of exactly one item is drawn by onBeforeClusterItemRendered instead of as a
        // cluster.
        return cluster.getSize() > 1;
    }


    private Bitmap markerImageWithText(@DrawableRes int resourceId, String text) {
        Resources resources = activity.getResources();
        // Scales the text size to the screen; at density 2.0 the text is 20 px.
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);

        Bitmap.Config bitmapConfig = bitmap.getConfig();

        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // resource bitmaps are immutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        //  paint defines the text color, stroke width, size
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The cast truncates, so density 1.5 gives 15 px and density 1.33 gives 13 px.
        paint.setTextSize((int) (10 * scale));
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // get text width and height
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // draw text to the Canvas center
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        // x centers the text horizontally; y is the text baseline, so adding the bounds height
        // pushes it down to center the glyphs vertically. For a 60x60 bitmap and 20x14 bounds, x
        // is 20 and y is 37.
        int y = (bitmap.getHeight() + bounds.height()) / 2;

        canvas.drawText(text, x, y, paint);

        return bitmap;
    }
}
