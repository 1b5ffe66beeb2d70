/*
 * Binds the velvenia_dialog layout, whose ScrollView root holds a header text, a body text and
 * three buttons. inflate builds the tree and passes it to bind. bind checks the five ids in a
 * fixed order and returns a binding with all fields set. If a view is missing, it throws naming
 * the first id not found. All views are fixed at construction and read through public final
 * fields.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

/**
 * Binds velvenia_dialog. Field names follow the ids as declared: the three buttons keep their
 * capitalised ids, and the two snake-case text ids become camel case.
 */
public final class VelveniaDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button VelveniaDialogCancel;

  @NonNull
  public final Button VelveniaDialogCancelDoNotShowAgain;

  @NonNull
  public final Button VelveniaDialogOK;

  @NonNull
  public final TextView velveniaDialogHeader;

  @NonNull
  public final TextView velveniaDialogText;

  /**
   * Private, so instances come only from bind, after each view has been null-checked.
   */
  private VelveniaDialogBinding(@NonNull ScrollView rootView, @NonNull Button VelveniaDialogCancel,
      @NonNull Button VelveniaDialogCancelDoNotShowAgain, @NonNull Button VelveniaDialogOK,
      @NonNull TextView velveniaDialogHeader, @NonNull TextView velveniaDialogText) {
    this.rootView = rootView;
    this.VelveniaDialogCancel = VelveniaDialogCancel;
    this.VelveniaDialogCancelDoNotShowAgain = VelveniaDialogCancelDoNotShowAgain;
    this.VelveniaDialogOK = VelveniaDialogOK;
    this.velveniaDialogHeader = velveniaDialogHeader;
    this.velveniaDialogText = velveniaDialogText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static VelveniaDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the dialog root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VelveniaDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false even when attachToParent is true, so that bind works on the dialog's
    // ScrollView and not on the parent. Attaching happens below.
    View root = inflater.inflate(R.layout.velvenia_dialog, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VelveniaDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The three buttons are checked before the two texts. A layout lacking both the OK button
      // and the header reports only VelveniaDialogOK.
      id = R.id.VelveniaDialogCancel;
      Button VelveniaDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (VelveniaDialogCancel == null) {
        break missingId;
      }

      id = R.id.VelveniaDialogCancelDoNotShowAgain;
      Button VelveniaDialogCancelDoNotShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (VelveniaDialogCancelDoNotShowAgain == null) {
        break missingId;
      }

      id = R.id.VelveniaDialogOK;
      Button VelveniaDialogOK = ViewBindings.findChildViewById(rootView, id);
      if (VelveniaDialogOK == null) {
        break missingId;
      }

      // Two views are matched only by the exact ids used in these lookups, so renaming either id
      // in the layout makes bind throw on this lookup or the next.
      id = R.id.velvenia_dialog_header;
      TextView velveniaDialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (velveniaDialogHeader == null) {
        break missingId;
      }

      id = R.id.velvenia_dialog_text;
      TextView velveniaDialogText = ViewBindings.findChildViewById(rootView, id);
      if (velveniaDialogText == null) {
        break missingId;
      }

      // Every lookup succeeded, so only the ScrollView cast can still fail, with
      // ClassCastException.
      return new VelveniaDialogBinding((ScrollView) rootView, VelveniaDialogCancel,
          VelveniaDialogCancelDoNotShowAgain, VelveniaDialogOK, velveniaDialogHeader, velveniaDialogText);
    }
    // id holds the last id tried, the one whose lookup returned null, so the message names that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
