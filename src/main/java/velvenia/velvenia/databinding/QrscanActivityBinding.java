/*
 * Binds the qrscan_activity layout, a RelativeLayout root with one SurfaceView, cameraView.
 * inflate builds the tree and bind confirms that view exists. bind throws a NullPointerException
 * naming camera_view when it does not.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class QrscanActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SurfaceView cameraView;

  private QrscanActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull SurfaceView cameraView) {
    this.rootView = rootView;
    this.cameraView = cameraView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrscanActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root gets no layout params from one and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrscanActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; it is attached below and must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.qrscan_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrscanActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single required child, camera_view is the only id the missing-view error can name.
      id = R.id.camera_view;
      SurfaceView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other type throws ClassCastException here.
      return new QrscanActivityBinding((RelativeLayout) rootView, cameraView);
    }
    // getResourceName turns the int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
