/*
 * Binds the paytype_button layout: a RelativeLayout root holding a label, an icon container, two
 * image views and a shimmer layout. Callers inflate it or bind an existing tree. bind checks each
 * child id in turn, then returns a binding whose fields are all non-null, or throws naming the
 * first id not found. The root is also exposed as container.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import velvenia.velvenia.R;

public final class PaytypeButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final LinearLayout iconContainer;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView paytypeIcon;

  @NonNull
  public final ImageView placeholderIcon;

  @NonNull
  public final ShimmerFrameLayout shimmer;

  private PaytypeButtonBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
      @NonNull LinearLayout iconContainer, @NonNull TextView label,
      @NonNull ImageView paytypeIcon, @NonNull ImageView placeholderIcon,
      @NonNull ShimmerFrameLayout shimmer) {
    this.rootView = rootView;
    this.container = container;
    this.iconContainer = iconContainer;
    this.label = label;
    this.paytypeIcon = paytypeIcon;
    this.placeholderIcon = placeholderIcon;
    this.shimmer = shimmer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaytypeButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent-derived layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaytypeButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is kept false so bind receives the button's own root; attaching is done below and
    // requires a non-null parent when requested.
    View root = inflater.inflate(R.layout.paytype_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaytypeButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself is the container, so it is cast rather than looked up; a
      // non-RelativeLayout root throws ClassCastException before the child checks.
      RelativeLayout container = (RelativeLayout) rootView;

      // findChildViewById is generic and takes its result type from the assignment. A view found
      // under this id but of another class throws ClassCastException on this line, not the
      // missing-view error.
      id = R.id.icon_container;
      LinearLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.paytype_icon;
      ImageView paytypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (paytypeIcon == null) {
        break missingId;
      }

      id = R.id.placeholder_icon;
      ImageView placeholderIcon = ViewBindings.findChildViewById(rootView, id);
      if (placeholderIcon == null) {
        break missingId;
      }

      // The shimmer layout is checked last, so its id is reported only when every earlier child
      // was present.
      id = R.id.shimmer;
      ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
      if (shimmer == null) {
        break missingId;
      }

      // container and rootView refer to the same RelativeLayout.
      return new PaytypeButtonBinding((RelativeLayout) rootView, container, iconContainer, label,
          paytypeIcon, placeholderIcon, shimmer);
    }
    // Builds the message from the id left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
