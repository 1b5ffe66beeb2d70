/*
 * Wraps the map layout, whose root view is itself the WebView. inflate builds the tree, and bind
 * wraps that root directly with no child lookup, so rootView and printerMapWebview refer to the
 * same object.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import velvenia.velvenia.R;

public final class FragmentMapViewBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView printerMapWebview;

  private FragmentMapViewBinding(@NonNull WebView rootView, @NonNull WebView printerMapWebview) {
    this.rootView = rootView;
    this.printerMapWebview = printerMapWebview;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_map_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapViewBinding bind(@NonNull View rootView) {
    // Casting null would succeed without error, so this check keeps a null root from being stored
    // in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a WebView throws ClassCastException here.
    WebView printerMapWebview = (WebView) rootView;

    return new FragmentMapViewBinding((WebView) rootView, printerMapWebview);
  }
}
