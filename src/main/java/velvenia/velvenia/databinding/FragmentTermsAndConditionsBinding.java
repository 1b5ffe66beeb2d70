/*
 * Gives typed access to the terms and conditions layout, whose LinearLayout root contains a
 * progress bar, a status label, an error text, two RelativeLayouts and a WebView. Callers go
 * through inflate, which ends in bind, or call bind directly on an inflated view. bind looks up
 * the six views in order and throws naming the first missing id. The root itself is only cast,
 * never looked up.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentTermsAndConditionsBinding implements ViewBinding {
  /**
   * Held only privately; unlike the receipt bindings, no public field aliases the root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView termsAndConditionsErrorText;

  @NonNull
  public final ProgressBar termsAndConditionsProgressBar;

  @NonNull
  public final TextView termsAndConditionsStatusLabel;

  @NonNull
  public final RelativeLayout termsAndConditionsStatusView;

  @NonNull
  public final RelativeLayout termsAndConditionsView;

  /**
   * A WebView has to be used on the thread that created it, so code that loads pages through this
   * reference should stay on the UI thread.
   */
  @NonNull
  public final WebView termsAndConditionsWebView;

  private FragmentTermsAndConditionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView termsAndConditionsErrorText,
      @NonNull ProgressBar termsAndConditionsProgressBar,
      @NonNull TextView termsAndConditionsStatusLabel,
      @NonNull RelativeLayout termsAndConditionsStatusView,
      @NonNull RelativeLayout termsAndConditionsView, @NonNull WebView termsAndConditionsWebView) {
    this.rootView = rootView;
    this.termsAndConditionsErrorText = termsAndConditionsErrorText;
    this.termsAndConditionsProgressBar = termsAndConditionsProgressBar;
    this.termsAndConditionsStatusLabel = termsAndConditionsStatusLabel;
    this.termsAndConditionsStatusView = termsAndConditionsStatusView;
    this.termsAndConditionsView = termsAndConditionsView;
    this.termsAndConditionsWebView = termsAndConditionsWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTermsAndConditionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTermsAndConditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that LayoutInflater returns the layout's own root, then adds it to
    // the parent only when asked. In that case the parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_terms_and_conditions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTermsAndConditionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // id tracks the current lookup. For example, a missing progress bar passes the first check,
    // exits on the second, and leaves id set to termsAndConditionsProgressBar.
    missingId: {
      id = R.id.termsAndConditionsErrorText;
      TextView termsAndConditionsErrorText = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditionsErrorText == null) {
        break missingId;
      }

      id = R.id.termsAndConditionsProgressBar;
      ProgressBar termsAndConditionsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditionsProgressBar == null) {
        break missingId;
      }

      id = R.id.termsAndConditionsStatusLabel;
      TextView termsAndConditionsStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditionsStatusLabel == null) {
        break missingId;
      }

      // Both RelativeLayouts are children found by lookup; neither is the root.
      id = R.id.termsAndConditionsStatusView;
      RelativeLayout termsAndConditionsStatusView = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditionsStatusView == null) {
        break missingId;
      }

      id = R.id.termsAndConditionsView;
      RelativeLayout termsAndConditionsView = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditionsView == null) {
        break missingId;
      }

      id = R.id.termsAndConditionsWebView;
      WebView termsAndConditionsWebView = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditionsWebView == null) {
        break missingId;
      }

      // The root is cast only here, after all six lookups. A root that is not a LinearLayout fails
      // with ClassCastException rather than the missing-view message.
      return new FragmentTermsAndConditionsBinding((LinearLayout) rootView,
          termsAndConditionsErrorText, termsAndConditionsProgressBar,
          termsAndConditionsStatusLabel, termsAndConditionsStatusView, termsAndConditionsView,
          termsAndConditionsWebView);
    }
    // Resolves the failing id to its resource name so the message identifies the layout id rather
    // than the Java field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
