/*
 * Binds the fragment_envision_ware layout, a ScrollView with two buttons and one text input.
 * inflate builds the tree and passes its root to bind, which looks up cancel_btn, submit_btn and
 * user_id_input in that order. Only when all three are found does it build the immutable holder.
 * The first id not found is reported by name in a NullPointerException.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentEnvisionWareBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final Button submitBtn;

  @NonNull
  public final EditText userIdInput;

  /**
   * The constructor is private, so instances come only from bind, after every view has been
   * checked for null.
   */
  private FragmentEnvisionWareBinding(@NonNull ScrollView rootView, @NonNull Button cancelBtn,
      @NonNull Button submitBtn, @NonNull EditText userIdInput) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.submitBtn = submitBtn;
    this.userIdInput = userIdInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnvisionWareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnvisionWareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and attaching is left to the addView below. A true
    // attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_envision_ware, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnvisionWareBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A null lookup breaks out of this labelled block to the error path. If, say, only
    // user_id_input is missing, both buttons resolve and the reported id is user_id_input.
    missingId: {
      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.submit_btn;
      Button submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      id = R.id.user_id_input;
      EditText userIdInput = ViewBindings.findChildViewById(rootView, id);
      if (userIdInput == null) {
        break missingId;
      }

      // The root is cast rather than looked up and must be a ScrollView, or a ClassCastException
      // is thrown.
      return new FragmentEnvisionWareBinding((ScrollView) rootView, cancelBtn, submitBtn,
          userIdInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
