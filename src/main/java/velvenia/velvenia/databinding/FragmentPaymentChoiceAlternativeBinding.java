/*
 * Links the alternative payment-choice layout to code: inflate builds the view tree and hands its
 * root to bind. bind looks up fourteen required views under that LinearLayout root and stores them
 * in final fields of one binding. The views are two ImageViews, two RelativeLayouts, four
 * LinearLayouts, two Buttons, three TextViews and one CheckBox. Lookups run in field order and
 * stop at the first miss, which is reported by resource name; a finished binding never changes.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentPaymentChoiceAlternativeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView adyenRegularImageView;

  @NonNull
  public final ImageView gPayImageView;

  /**
   * Typed as RelativeLayout, as is the field below. If the layout puts a different view type under
   * either id, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout paymentChoiceButtonAdyen;

  @NonNull
  public final RelativeLayout paymentChoiceButtonGPay;

  @NonNull
  public final LinearLayout paymentChoiceButtonList;

  @NonNull
  public final LinearLayout paymentChoiceButtonListContainer;

  @NonNull
  public final Button paymentChoiceCancelButton;

  @NonNull
  public final LinearLayout paymentChoiceSecurityCodeInfo;

  @NonNull
  public final LinearLayout paymentChoiceSecurityCodeToggle;

  @NonNull
  public final TextView paymentChoiceTextViewGPay;

  @NonNull
  public final TextView paymentChoiceTextViewPayWithAdyen;

  @NonNull
  public final CheckBox securityCodeCheckbox;

  @NonNull
  public final TextView securityCodeLabel;

  @NonNull
  public final Button securityCodeToggleButton;

  /**
   * Four parameters are LinearLayouts, three are TextViews, and two each are ImageViews,
   * RelativeLayouts and Buttons. Many pairs could therefore be swapped in the call inside bind
   * without a compile error, so the argument order there must mirror this list exactly.
   */
  private FragmentPaymentChoiceAlternativeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView adyenRegularImageView, @NonNull ImageView gPayImageView,
      @NonNull RelativeLayout paymentChoiceButtonAdyen,
      @NonNull RelativeLayout paymentChoiceButtonGPay,
      @NonNull LinearLayout paymentChoiceButtonList,
      @NonNull LinearLayout paymentChoiceButtonListContainer,
      @NonNull Button paymentChoiceCancelButton,
      @NonNull LinearLayout paymentChoiceSecurityCodeInfo,
      @NonNull LinearLayout paymentChoiceSecurityCodeToggle,
      @NonNull TextView paymentChoiceTextViewGPay,
      @NonNull TextView paymentChoiceTextViewPayWithAdyen, @NonNull CheckBox securityCodeCheckbox,
      @NonNull TextView securityCodeLabel, @NonNull Button securityCodeToggleButton) {
    this.rootView = rootView;
    this.adyenRegularImageView = adyenRegularImageView;
    this.gPayImageView = gPayImageView;
    this.paymentChoiceButtonAdyen = paymentChoiceButtonAdyen;
    this.paymentChoiceButtonGPay = paymentChoiceButtonGPay;
    this.paymentChoiceButtonList = paymentChoiceButtonList;
    this.paymentChoiceButtonListContainer = paymentChoiceButtonListContainer;
    this.paymentChoiceCancelButton = paymentChoiceCancelButton;
    this.paymentChoiceSecurityCodeInfo = paymentChoiceSecurityCodeInfo;
    this.paymentChoiceSecurityCodeToggle = paymentChoiceSecurityCodeToggle;
    this.paymentChoiceTextViewGPay = paymentChoiceTextViewGPay;
    this.paymentChoiceTextViewPayWithAdyen = paymentChoiceTextViewPayWithAdyen;
    this.securityCodeCheckbox = securityCodeCheckbox;
    this.securityCodeLabel = securityCodeLabel;
    this.securityCodeToggleButton = securityCodeToggleButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentChoiceAlternativeBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentChoiceAlternativeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back instead of the parent; the manual
    // attach below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_payment_choice_alternative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentChoiceAlternativeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error names the first missing view.
    int id;
    // A null lookup breaks out with id still holding that view's id; only when all fourteen are
    // found does the return inside run.
    missingId: {
      id = R.id.adyenRegularImageView;
      ImageView adyenRegularImageView = ViewBindings.findChildViewById(rootView, id);
      if (adyenRegularImageView == null) {
        break missingId;
      }

      id = R.id.gPayImageView;
      ImageView gPayImageView = ViewBindings.findChildViewById(rootView, id);
      if (gPayImageView == null) {
        break missingId;
      }

      id = R.id.paymentChoiceButtonAdyen;
      RelativeLayout paymentChoiceButtonAdyen = ViewBindings.findChildViewById(rootView, id);
      if (paymentChoiceButtonAdyen == null) {
        break missingId;
      }

      id = R.id.paymentChoiceButtonGPay;
      RelativeLayout paymentChoiceButtonGPay = ViewBindings.findChildViewById(rootView, id);
      if (paymentChoiceButtonGPay == null) {
        break missingId;
      }

      id = R.id.paymentChoiceButtonList;
      LinearLayout paymentChoiceButtonList = ViewBindings.findChildViewById(rootView, id);
      if (paymentChoiceButtonList == null) {
        break missingId;
      }

      id = R.id.paymentChoiceButtonListContainer;
      LinearLayout paymentChoiceButtonListContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentChoiceButtonListContainer == null) {
        break missingId;
      }

      id = R.id.paymentChoiceCancelButton;
      Button paymentChoiceCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (paymentChoiceCancelButton == null) {
        break missingId;
      }

      id = R.id.paymentChoiceSecurityCodeInfo;
      LinearLayout paymentChoiceSecurityCodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (paymentChoiceSecurityCodeInfo == null) {
        break missingId;
      }

      id = R.id.paymentChoiceSecurityCodeToggle;
      LinearLayout paymentChoiceSecurityCodeToggle = ViewBindings.findChildViewById(rootView, id);
      if (paymentChoiceSecurityCodeToggle == null) {
        break missingId;
      }

      id = R.id.paymentChoiceTextViewGPay;
      TextView paymentChoiceTextViewGPay = ViewBindings.findChildViewById(rootView, id);
      if (paymentChoiceTextViewGPay == null) {
        break missingId;
      }

      id = R.id.paymentChoiceTextViewPayWithAdyen;
      TextView paymentChoiceTextViewPayWithAdyen = ViewBindings.findChildViewById(rootView, id);
      if (paymentChoiceTextViewPayWithAdyen == null) {
        break missingId;
      }

      // The only CheckBox lookup; a layout holding some other view type under this id throws
      // ClassCastException at this assignment.
      id = R.id.securityCodeCheckbox;
      CheckBox securityCodeCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (securityCodeCheckbox == null) {
        break missingId;
      }

      id = R.id.securityCodeLabel;
      TextView securityCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (securityCodeLabel == null) {
        break missingId;
      }

      id = R.id.securityCodeToggleButton;
      Button securityCodeToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (securityCodeToggleButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout, even after all
      // fourteen lookups succeed.
      return new FragmentPaymentChoiceAlternativeBinding((LinearLayout) rootView,
          adyenRegularImageView, gPayImageView, paymentChoiceButtonAdyen, paymentChoiceButtonGPay,
          paymentChoiceButtonList, paymentChoiceButtonListContainer, paymentChoiceCancelButton,
          paymentChoiceSecurityCodeInfo, paymentChoiceSecurityCodeToggle, paymentChoiceTextViewGPay,
          paymentChoiceTextViewPayWithAdyen, securityCodeCheckbox, securityCodeLabel,
          securityCodeToggleButton);
    }
    // If paymentChoiceCancelButton were the first missing view, the six lookups before it passed,
    // id holds R.id.paymentChoiceCancelButton, and the message ends with
    // package:id/paymentChoiceCancelButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
