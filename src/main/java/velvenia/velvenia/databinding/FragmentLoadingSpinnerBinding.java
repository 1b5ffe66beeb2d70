/*
 * Links the loading-spinner layout to code: inflate builds the view tree from the layout resource
 * and passes its root to bind. bind finds four required views below that root and keeps them, with
 * the root, in final fields. Callers use the public fields for single views and getRoot for the
 * tree as a whole. Each inflate or bind call yields a separate binding that does not change
 * afterwards.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentLoadingSpinnerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ConstraintLayout fragmentLoadingSpinner;

  @NonNull
  public final TextView message;

  @NonNull
  public final ProgressBar spinner;

  /**
   * Private so that bind is the only caller, and bind reaches this call only after all four
   * lookups have succeeded.
   */
  private FragmentLoadingSpinnerBinding(@NonNull ScrollView rootView, @NonNull Button btnCancel,
      @NonNull ConstraintLayout fragmentLoadingSpinner, @NonNull TextView message,
      @NonNull ProgressBar spinner) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.fragmentLoadingSpinner = fragmentLoadingSpinner;
    this.message = message;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back rather than the parent; the parent
    // only lends layout params, and the attach below needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_loading_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoadingSpinnerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error names the first missing view.
    int id;
    // A null lookup breaks out of this block with id still holding that view's id; the return
    // inside runs only if all four views were found.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.fragment_loading_spinner;
      ConstraintLayout fragmentLoadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      return new FragmentLoadingSpinnerBinding((ScrollView) rootView, btnCancel,
          fragmentLoadingSpinner, message, spinner);
    }
    // If message were the first missing view, id is R.id.message and the error text ends with its
    // full resource name in the form package:id/message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
