/*
 * Links the order-print layout to code: inflate builds the view tree and passes its root to bind.
 * bind finds two Buttons, an EditText and a TextView under that root and stores them, with the
 * ScrollView root, in final fields. Callers reach each view through its field and the whole tree
 * through getRoot.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentOrderPrintBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button orderPrintDialogButtonCancel;

  @NonNull
  public final Button orderPrintDialogButtonOk;

  @NonNull
  public final EditText orderPrintNameEditText;

  @NonNull
  public final TextView txtCharNeeded;

  /**
   * The two Button parameters come first and share a type, so swapping the cancel and ok arguments
   * in bind would compile and wire each field to the other button.
   */
  private FragmentOrderPrintBinding(@NonNull ScrollView rootView,
      @NonNull Button orderPrintDialogButtonCancel, @NonNull Button orderPrintDialogButtonOk,
      @NonNull EditText orderPrintNameEditText, @NonNull TextView txtCharNeeded) {
    this.rootView = rootView;
    this.orderPrintDialogButtonCancel = orderPrintDialogButtonCancel;
    this.orderPrintDialogButtonOk = orderPrintDialogButtonOk;
    this.orderPrintNameEditText = orderPrintNameEditText;
    this.txtCharNeeded = txtCharNeeded;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrderPrintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root itself comes back; with attachToParent true the
    // parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.fragment_order_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrderPrintBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error names the first missing view.
    int id;
    // A failed lookup breaks out with id still naming that view; otherwise the return inside
    // builds the binding.
    missingId: {
      id = R.id.order_print_dialog_button_cancel;
      Button orderPrintDialogButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (orderPrintDialogButtonCancel == null) {
        break missingId;
      }

      id = R.id.order_print_dialog_button_ok;
      Button orderPrintDialogButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (orderPrintDialogButtonOk == null) {
        break missingId;
      }

      id = R.id.order_print_name_edit_text;
      EditText orderPrintNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (orderPrintNameEditText == null) {
        break missingId;
      }

      // The only id here written in camel case, matching its field name exactly; the other three
      // ids use underscores.
      id = R.id.txtCharNeeded;
      TextView txtCharNeeded = ViewBindings.findChildViewById(rootView, id);
      if (txtCharNeeded == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ScrollView, even after all four
      // lookups succeed.
      return new FragmentOrderPrintBinding((ScrollView) rootView, orderPrintDialogButtonCancel,
          orderPrintDialogButtonOk, orderPrintNameEditText, txtCharNeeded);
    }
    // If the EditText were missing but both buttons were found, id is
    // R.id.order_print_name_edit_text and the message ends with
    // package:id/order_print_name_edit_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
