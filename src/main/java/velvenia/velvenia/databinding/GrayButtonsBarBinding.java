/*
 * Binds the gray_buttons_bar layout, a LinearLayout holding two buttons, and exposes them as
 * greyBarButton1 and greyBarButton2. Inflation funnels into bind, which checks both ids in order
 * and either builds the binding or throws naming the missing one.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class GrayButtonsBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button greyBarButton1;

  @NonNull
  public final Button greyBarButton2;

  private GrayButtonsBarBinding(@NonNull LinearLayout rootView, @NonNull Button greyBarButton1,
      @NonNull Button greyBarButton2) {
    this.rootView = rootView;
    this.greyBarButton1 = greyBarButton1;
    this.greyBarButton2 = greyBarButton2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GrayButtonsBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GrayButtonsBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that bind gets the bar's own LinearLayout; attaching happens below, and
    // needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.gray_buttons_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GrayButtonsBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Button 1 is checked first, so if neither button exists the error names grey_bar_button_1.
      id = R.id.grey_bar_button_1;
      Button greyBarButton1 = ViewBindings.findChildViewById(rootView, id);
      if (greyBarButton1 == null) {
        break missingId;
      }

      id = R.id.grey_bar_button_2;
      Button greyBarButton2 = ViewBindings.findChildViewById(rootView, id);
      if (greyBarButton2 == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; otherwise ClassCastException is
      // thrown here.
      return new GrayButtonsBarBinding((LinearLayout) rootView, greyBarButton1, greyBarButton2);
    }
    // Converts the int id left by the failed lookup into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
