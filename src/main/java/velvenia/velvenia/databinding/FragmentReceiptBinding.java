/*
 * Holds typed references to the views of the receipt layout, whose root is a TableLayout, so
 * callers reach them as fields instead of looking each one up again. A caller either inflates the
 * layout through one of the two inflate methods, which both end in bind, or passes an already
 * inflated view straight to bind. bind resolves each id in a fixed order and then either builds
 * the object through the private constructor or throws on the first id it cannot find. Every field
 * is final and set once in the constructor, so a binding keeps pointing at the view tree it was
 * built from.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

/**
 * getRoot is the only method the ViewBinding interface requires, and here it returns the
 * TableLayout that bind cast.
 */
public final class FragmentReceiptBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot. The public
   * receiptView field holds the same object.
   */
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView receiptAddressLabel;

  @NonNull
  public final TextView receiptCompletionLabel;

  @NonNull
  public final TextView receiptCurrencyLabel1;

  @NonNull
  public final TextView receiptCurrencyLabel2;

  @NonNull
  public final TextView receiptCurrencyLabel3;

  @NonNull
  public final TextView receiptDateDescriptionLabel;

  @NonNull
  public final TextView receiptDateLabel;

  @NonNull
  public final TextView receiptNameEnteredLabel;

  @NonNull
  public final TextView receiptNameEnteredValue;

  @NonNull
  public final TextView receiptOrderIdLabel;

  @NonNull
  public final TextView receiptOrderIdValue;

  @NonNull
  public final TextView receiptPaymentInfoLabel;

  @NonNull
  public final TextView receiptPaymentInfoValue;

  /**
   * The three price labels, the three price-spec labels and the three currency labels are separate
   * views, each found by its own id. The numeric suffix is part of the id, not an index into any
   * array.
   */
  @NonNull
  public final TextView receiptPriceLabel1;

  @NonNull
  public final TextView receiptPriceLabel2;

  @NonNull
  public final TextView receiptPriceLabel3;

  @NonNull
  public final TextView receiptPriceSpecLabel1;

  @NonNull
  public final TextView receiptPriceSpecLabel2;

  @NonNull
  public final TextView receiptPriceSpecLabel3;

  @NonNull
  public final TextView receiptPrintServiceLabel;

  @NonNull
  public final TextView receiptSecurityCodeLabel;

  @NonNull
  public final TextView receiptSecurityCodeValue;

  @NonNull
  public final TextView receiptSignatureLabel;

  @NonNull
  public final TextView receiptSpecificationLabel;

  /**
   * This is not a child view: bind assigns the root itself here, so receiptView and getRoot()
   * return the same TableLayout.
   */
  @NonNull
  public final TableLayout receiptView;

  @NonNull
  public final Button showPricingDetailsButtonButton;

  @NonNull
  public final Button showTACButton;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument for null. It stores the references as given, without further checks.
   */
  private FragmentReceiptBinding(@NonNull TableLayout rootView,
      @NonNull TextView receiptAddressLabel, @NonNull TextView receiptCompletionLabel,
      @NonNull TextView receiptCurrencyLabel1, @NonNull TextView receiptCurrencyLabel2,
      @NonNull TextView receiptCurrencyLabel3, @NonNull TextView receiptDateDescriptionLabel,
      @NonNull TextView receiptDateLabel, @NonNull TextView receiptNameEnteredLabel,
      @NonNull TextView receiptNameEnteredValue, @NonNull TextView receiptOrderIdLabel,
      @NonNull TextView receiptOrderIdValue, @NonNull TextView receiptPaymentInfoLabel,
      @NonNull TextView receiptPaymentInfoValue, @NonNull TextView receiptPriceLabel1,
      @NonNull TextView receiptPriceLabel2, @NonNull TextView receiptPriceLabel3,
      @NonNull TextView receiptPriceSpecLabel1, @NonNull TextView receiptPriceSpecLabel2,
      @NonNull TextView receiptPriceSpecLabel3, @NonNull TextView receiptPrintServiceLabel,
      @NonNull TextView receiptSecurityCodeLabel, @NonNull TextView receiptSecurityCodeValue,
      @NonNull TextView receiptSignatureLabel, @NonNull TextView receiptSpecificationLabel,
      @NonNull TableLayout receiptView, @NonNull Button showPricingDetailsButtonButton,
      @NonNull Button showTACButton) {
    this.rootView = rootView;
    this.receiptAddressLabel = receiptAddressLabel;
    this.receiptCompletionLabel = receiptCompletionLabel;
    this.receiptCurrencyLabel1 = receiptCurrencyLabel1;
    this.receiptCurrencyLabel2 = receiptCurrencyLabel2;
    this.receiptCurrencyLabel3 = receiptCurrencyLabel3;
    this.receiptDateDescriptionLabel = receiptDateDescriptionLabel;
    this.receiptDateLabel = receiptDateLabel;
    this.receiptNameEnteredLabel = receiptNameEnteredLabel;
    this.receiptNameEnteredValue = receiptNameEnteredValue;
    this.receiptOrderIdLabel = receiptOrderIdLabel;
    this.receiptOrderIdValue = receiptOrderIdValue;
    this.receiptPaymentInfoLabel = receiptPaymentInfoLabel;
    this.receiptPaymentInfoValue = receiptPaymentInfoValue;
    this.receiptPriceLabel1 = receiptPriceLabel1;
    this.receiptPriceLabel2 = receiptPriceLabel2;
    this.receiptPriceLabel3 = receiptPriceLabel3;
    this.receiptPriceSpecLabel1 = receiptPriceSpecLabel1;
    this.receiptPriceSpecLabel2 = receiptPriceSpecLabel2;
    this.receiptPriceSpecLabel3 = receiptPriceSpecLabel3;
    this.receiptPrintServiceLabel = receiptPrintServiceLabel;
    this.receiptSecurityCodeLabel = receiptSecurityCodeLabel;
    this.receiptSecurityCodeValue = receiptSecurityCodeValue;
    this.receiptSignatureLabel = receiptSignatureLabel;
    this.receiptSpecificationLabel = receiptSpecificationLabel;
    this.receiptView = receiptView;
    this.showPricingDetailsButtonButton = showPricingDetailsButtonButton;
    this.showTACButton = showTACButton;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has nothing to build layout params from, so the root's layout_
   * attributes from the XML are not applied until the view is added to some container.
   */
  @NonNull
  public static FragmentReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A non-null parent is still used to turn the XML layout
    // attributes into layout params, and LayoutInflater returns the inflated root rather than the
    // parent, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_receipt, parent, false);
    // Attaching is done by hand instead. The parent must then be non-null, otherwise addView
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach. If a view is missing, the exception is thrown after the root has
    // already been added to the parent.
    return bind(root);
  }

  /**
   * Works on any view inflated from this layout. rootView must be a TableLayout, or the cast
   * further down throws ClassCastException once all the label lookups have passed.
   */
  @NonNull
  public static FragmentReceiptBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming exactly the view
    // that failed. For example, if receiptDateLabel is absent, the first six lookups succeed, the
    // seventh breaks, and the thrown message names receiptDateLabel.
    missingId: {
      id = R.id.receiptAddressLabel;
      // findChildViewById searches the root's descendants and returns null when the id is absent
      // rather than throwing, which is what each null check relies on. If a view carrying the id
      // has another type, the assignment throws ClassCastException instead.
      TextView receiptAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptAddressLabel == null) {
        break missingId;
      }

      // This id is written in snake_case while the field is camelCase, so field names and layout
      // ids do not have to match. Renaming an id in the layout means changing the R.id constant
      // used here.
      id = R.id.receipt_completion_label;
      TextView receiptCompletionLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptCompletionLabel == null) {
        break missingId;
      }

      id = R.id.receiptCurrencyLabel1;
      TextView receiptCurrencyLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (receiptCurrencyLabel1 == null) {
        break missingId;
      }

      id = R.id.receiptCurrencyLabel2;
      TextView receiptCurrencyLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (receiptCurrencyLabel2 == null) {
        break missingId;
      }

      id = R.id.receiptCurrencyLabel3;
      TextView receiptCurrencyLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (receiptCurrencyLabel3 == null) {
        break missingId;
      }

      id = R.id.receiptDateDescriptionLabel;
      TextView receiptDateDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptDateDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.receiptDateLabel;
      TextView receiptDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptDateLabel == null) {
        break missingId;
      }

      id = R.id.receiptNameEnteredLabel;
      TextView receiptNameEnteredLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptNameEnteredLabel == null) {
        break missingId;
      }

      id = R.id.receiptNameEnteredValue;
      TextView receiptNameEnteredValue = ViewBindings.findChildViewById(rootView, id);
      if (receiptNameEnteredValue == null) {
        break missingId;
      }

      id = R.id.receiptOrderIdLabel;
      TextView receiptOrderIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptOrderIdLabel == null) {
        break missingId;
      }

      id = R.id.receiptOrderIdValue;
      TextView receiptOrderIdValue = ViewBindings.findChildViewById(rootView, id);
      if (receiptOrderIdValue == null) {
        break missingId;
      }

      id = R.id.receiptPaymentInfoLabel;
      TextView receiptPaymentInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptPaymentInfoLabel == null) {
        break missingId;
      }

      id = R.id.receiptPaymentInfoValue;
      TextView receiptPaymentInfoValue = ViewBindings.findChildViewById(rootView, id);
      if (receiptPaymentInfoValue == null) {
        break missingId;
      }

      id = R.id.receiptPriceLabel1;
      TextView receiptPriceLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (receiptPriceLabel1 == null) {
        break missingId;
      }

      id = R.id.receiptPriceLabel2;
      TextView receiptPriceLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (receiptPriceLabel2 == null) {
        break missingId;
      }

      id = R.id.receiptPriceLabel3;
      TextView receiptPriceLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (receiptPriceLabel3 == null) {
        break missingId;
      }

      id = R.id.receiptPriceSpecLabel1;
      TextView receiptPriceSpecLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (receiptPriceSpecLabel1 == null) {
        break missingId;
      }

      id = R.id.receiptPriceSpecLabel2;
      TextView receiptPriceSpecLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (receiptPriceSpecLabel2 == null) {
        break missingId;
      }

      id = R.id.receiptPriceSpecLabel3;
      TextView receiptPriceSpecLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (receiptPriceSpecLabel3 == null) {
        break missingId;
      }

      id = R.id.receiptPrintServiceLabel;
      TextView receiptPrintServiceLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptPrintServiceLabel == null) {
        break missingId;
      }

      id = R.id.receiptSecurityCodeLabel;
      TextView receiptSecurityCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptSecurityCodeLabel == null) {
        break missingId;
      }

      id = R.id.receiptSecurityCodeValue;
      TextView receiptSecurityCodeValue = ViewBindings.findChildViewById(rootView, id);
      if (receiptSecurityCodeValue == null) {
        break missingId;
      }

      id = R.id.receiptSignatureLabel;
      TextView receiptSignatureLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptSignatureLabel == null) {
        break missingId;
      }

      id = R.id.receiptSpecificationLabel;
      TextView receiptSpecificationLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptSpecificationLabel == null) {
        break missingId;
      }

      // The root is cast here, between the label lookups and the button lookups. A root of the
      // wrong type therefore fails with ClassCastException before the two buttons are checked.
      TableLayout receiptView = (TableLayout) rootView;

      id = R.id.showPricingDetailsButtonButton;
      Button showPricingDetailsButtonButton = ViewBindings.findChildViewById(rootView, id);
      if (showPricingDetailsButtonButton == null) {
        break missingId;
      }

      id = R.id.showTACButton;
      Button showTACButton = ViewBindings.findChildViewById(rootView, id);
      if (showTACButton == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is passed twice: once as rootView and
      // once as receiptView.
      return new FragmentReceiptBinding((TableLayout) rootView, receiptAddressLabel,
          receiptCompletionLabel, receiptCurrencyLabel1, receiptCurrencyLabel2,
          receiptCurrencyLabel3, receiptDateDescriptionLabel, receiptDateLabel,
          receiptNameEnteredLabel, receiptNameEnteredValue, receiptOrderIdLabel,
          receiptOrderIdValue, receiptPaymentInfoLabel, receiptPaymentInfoValue, receiptPriceLabel1,
          receiptPriceLabel2, receiptPriceLabel3, receiptPriceSpecLabel1, receiptPriceSpecLabel2,
          receiptPriceSpecLabel3, receiptPrintServiceLabel, receiptSecurityCodeLabel,
          receiptSecurityCodeValue, receiptSignatureLabel, receiptSpecificationLabel, receiptView,
          showPricingDetailsButtonButton, showTACButton);
    }
    // getResourceName turns the numeric id left by the break into its readable resource name for
    // the message. bind never returns null; a missing view always ends in this exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
