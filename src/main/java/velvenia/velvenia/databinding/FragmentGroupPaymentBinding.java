/*
 * Binds the fragment_group_payment layout, a ScrollView with ten views: two buttons, a Spinner, a
 * password input, five text views and a progress bar. inflate builds the tree from that layout and
 * hands its root to bind. bind looks up each view by id in field order and passes them all to the
 * private constructor. An instance exists only when every lookup succeeded; the first id not found
 * aborts bind with a NullPointerException that names it. The fields are final, so an instance
 * always reflects the tree it was bound from.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentGroupPaymentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final TextView groupPaymentGroupLabel;

  /**
   * A Spinner widget, distinct from the field named spinner, which holds a ProgressBar.
   */
  @NonNull
  public final Spinner groupPaymentGroupSpinner;

  @NonNull
  public final TextView groupPaymentInvalidPasswordError;

  @NonNull
  public final EditText groupPaymentPassword;

  @NonNull
  public final TextView groupPaymentPasswordInstruction;

  @NonNull
  public final TextView groupPaymentPasswordInstructionWithGroup;

  @NonNull
  public final TextView groupPaymentUnknownError;

  /**
   * Despite its name, this field holds a ProgressBar found under the id spinner, not the Spinner
   * widget above.
   */
  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final Button submitBtn;

  /**
   * The constructor is private, so instances come only from bind. The argument order in bind's
   * call must match these parameters, because several of them share the TextView type and a swap
   * would still compile.
   */
  private FragmentGroupPaymentBinding(@NonNull ScrollView rootView, @NonNull Button cancelBtn,
      @NonNull TextView groupPaymentGroupLabel, @NonNull Spinner groupPaymentGroupSpinner,
      @NonNull TextView groupPaymentInvalidPasswordError,
      @NonNull EditText groupPaymentPassword,
      @NonNull TextView groupPaymentPasswordInstruction,
      @NonNull TextView groupPaymentPasswordInstructionWithGroup,
      @NonNull TextView groupPaymentUnknownError, @NonNull ProgressBar spinner,
      @NonNull Button submitBtn) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.groupPaymentGroupLabel = groupPaymentGroupLabel;
    this.groupPaymentGroupSpinner = groupPaymentGroupSpinner;
    this.groupPaymentInvalidPasswordError = groupPaymentInvalidPasswordError;
    this.groupPaymentPassword = groupPaymentPassword;
    this.groupPaymentPasswordInstruction = groupPaymentPasswordInstruction;
    this.groupPaymentPasswordInstructionWithGroup = groupPaymentPasswordInstructionWithGroup;
    this.groupPaymentUnknownError = groupPaymentUnknownError;
    this.spinner = spinner;
    this.submitBtn = submitBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only to generate layout params, and false leaves attaching to the addView
    // below. A true attachToParent with a null parent is not allowed.
    View root = inflater.inflate(R.layout.fragment_group_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupPaymentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labelled block with id holding the id that was not
    // found. Checks run in field order, so if both the group label and the submit button are
    // absent, the label's id is reported.
    missingId: {
      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.group_payment_group_label;
      TextView groupPaymentGroupLabel = ViewBindings.findChildViewById(rootView, id);
      if (groupPaymentGroupLabel == null) {
        break missingId;
      }

      // The result is typed as a Spinner, so the view at this id must be a Spinner or the
      // assignment fails with ClassCastException.
      id = R.id.group_payment_group_spinner;
      Spinner groupPaymentGroupSpinner = ViewBindings.findChildViewById(rootView, id);
      if (groupPaymentGroupSpinner == null) {
        break missingId;
      }

      id = R.id.group_payment_invalid_password_error;
      TextView groupPaymentInvalidPasswordError = ViewBindings.findChildViewById(rootView, id);
      if (groupPaymentInvalidPasswordError == null) {
        break missingId;
      }

      id = R.id.group_payment_password;
      EditText groupPaymentPassword = ViewBindings.findChildViewById(rootView, id);
      if (groupPaymentPassword == null) {
        break missingId;
      }

      id = R.id.group_payment_password_instruction;
      TextView groupPaymentPasswordInstruction = ViewBindings.findChildViewById(rootView, id);
      if (groupPaymentPasswordInstruction == null) {
        break missingId;
      }

      id = R.id.group_payment_password_instruction_with_group;
      TextView groupPaymentPasswordInstructionWithGroup = ViewBindings.findChildViewById(rootView, id);
      if (groupPaymentPasswordInstructionWithGroup == null) {
        break missingId;
      }

      id = R.id.group_payment_unknown_error;
      TextView groupPaymentUnknownError = ViewBindings.findChildViewById(rootView, id);
      if (groupPaymentUnknownError == null) {
        break missingId;
      }

      // Shares the id spinner with another binding's progress bar. The lookup is limited to this
      // root, so the two do not conflict.
      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.submit_btn;
      Button submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      // The root is cast, not looked up, and must be a ScrollView or a ClassCastException is
      // thrown.
      return new FragmentGroupPaymentBinding((ScrollView) rootView, cancelBtn,
          groupPaymentGroupLabel, groupPaymentGroupSpinner, groupPaymentInvalidPasswordError,
          groupPaymentPassword, groupPaymentPasswordInstruction,
          groupPaymentPasswordInstructionWithGroup, groupPaymentUnknownError, spinner, submitBtn);
    }
    // getResourceName maps the failed int id back to its package:type/entry name. For example,
    // when the password field is absent, the message ends in id/group_payment_password.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
