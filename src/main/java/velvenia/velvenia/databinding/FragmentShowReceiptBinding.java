/*
 * Binds a layout that wraps a receipt together with two buttons, nesting a full
 * FragmentReceiptBinding for the inner receipt view. bind checks the two buttons and then hands
 * the inner view to FragmentReceiptBinding.bind. It builds the object only when both levels
 * succeed.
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

public final class FragmentShowReceiptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button receiptButtonAction;

  @NonNull
  public final Button receiptCloseButton;

  /**
   * This is a binding, not a view. Its getRoot() gives the inner receipt TableLayout, and its
   * fields give that layout's children.
   */
  @NonNull
  public final FragmentReceiptBinding receiptFragmentView;

  /**
   * Set to the root itself, so it is the same LinearLayout that getRoot() returns.
   */
  @NonNull
  public final LinearLayout receiptLayout;

  private FragmentShowReceiptBinding(@NonNull LinearLayout rootView,
      @NonNull Button receiptButtonAction, @NonNull Button receiptCloseButton,
      @NonNull FragmentReceiptBinding receiptFragmentView, @NonNull LinearLayout receiptLayout) {
    this.rootView = rootView;
    this.receiptButtonAction = receiptButtonAction;
    this.receiptCloseButton = receiptCloseButton;
    this.receiptFragmentView = receiptFragmentView;
    this.receiptLayout = receiptLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShowReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShowReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and a non-null parent only supplies layout params.
    // Passing attachToParent as true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_show_receipt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShowReceiptBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.receipt_button_action;
      Button receiptButtonAction = ViewBindings.findChildViewById(rootView, id);
      if (receiptButtonAction == null) {
        break missingId;
      }

      id = R.id.receipt_close_button;
      Button receiptCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (receiptCloseButton == null) {
        break missingId;
      }

      id = R.id.receipt_fragment_view;
      // Looked up as a plain View because it is handed to the nested bind, which does its own
      // TableLayout cast.
      View receiptFragmentView = ViewBindings.findChildViewById(rootView, id);
      if (receiptFragmentView == null) {
        break missingId;
      }
      // If a child is missing inside the receipt view, the nested bind throws with that inner id
      // in its message, and control never reaches the throw below.
      FragmentReceiptBinding bindingReceiptFragmentView = FragmentReceiptBinding.bind(receiptFragmentView);

      LinearLayout receiptLayout = (LinearLayout) rootView;

      return new FragmentShowReceiptBinding((LinearLayout) rootView, receiptButtonAction,
          receiptCloseButton, bindingReceiptFragmentView, receiptLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
