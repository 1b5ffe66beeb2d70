/*
 * Binds the two views of the activity_splash layout, a LinearLayout and a ProgressBar, to typed
 * fields; inflate creates the tree and hands its root to bind, which throws if either id is absent
 * below the root.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout splashImageGroup;

  /**
   * Typed as ProgressBar, so the view under R.id.splashMessageText must be a ProgressBar or the
   * assignment in bind fails.
   */
  @NonNull
  public final ProgressBar splashMessageText;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout splashImageGroup, @NonNull ProgressBar splashMessageText) {
    this.rootView = rootView;
    this.splashImageGroup = splashImageGroup;
    this.splashMessageText = splashMessageText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout params; attachment is done in the branch below, which needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    // Two lookups, checked in order; a break skips the return and reaches the throw.
    missingId: {
      id = R.id.splashImageGroup;
      LinearLayout splashImageGroup = ViewBindings.findChildViewById(rootView, id);
      if (splashImageGroup == null) {
        break missingId;
      }

      id = R.id.splashMessageText;
      ProgressBar splashMessageText = ViewBindings.findChildViewById(rootView, id);
      if (splashMessageText == null) {
        break missingId;
      }

      return new ActivitySplashBinding((RelativeLayout) rootView, splashImageGroup,
          splashMessageText);
    }
    // Example: if only splashMessageText is absent, id still equals R.id.splashMessageText here,
    // so the message names it and not splashImageGroup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
