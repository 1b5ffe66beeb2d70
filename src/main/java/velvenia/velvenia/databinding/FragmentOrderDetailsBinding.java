/*
 * Links the order-details layout to code: inflate builds the view tree from the layout resource
 * and passes its root to bind. bind looks up twenty-one required views under that root, one Button
 * and twenty TextViews, and stores them with the root in final fields. Lookups run in a fixed
 * order and stop at the first one that fails, so a layout missing several views reports only the
 * earliest. A finished binding never changes; callers fill or read the views through the public
 * fields and attach getRoot where the layout belongs.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentOrderDetailsBinding implements ViewBinding {
  /**
   * The LinearLayout passed to bind; every public view was found beneath it, so removing it from
   * its parent removes all of them together.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only Button in this binding; the other twenty public views share the TextView type and are
   * told apart only by name.
   */
  @NonNull
  public final Button orderDetailsBackButton;

  @NonNull
  public final TextView orderDetailsColorSpec;

  @NonNull
  public final TextView orderDetailsColorValue;

  @NonNull
  public final TextView orderDetailsCopiesValue;

  /**
   * Bound to R.id.order_details_dialog_header, the one id in this file written with underscores,
   * so the field name does not match its id word for word.
   */
  @NonNull
  public final TextView orderDetailsDialogHeader;

  @NonNull
  public final TextView orderDetailsDokumentSizeSpec;

  @NonNull
  public final TextView orderDetailsDokumentSizeValue;

  @NonNull
  public final TextView orderDetailsDuplexSpec;

  @NonNull
  public final TextView orderDetailsDuplexValue;

  @NonNull
  public final TextView orderDetailsFooterHint;

  @NonNull
  public final TextView orderDetailsPageCopiesSpec;

  @NonNull
  public final TextView orderDetailsPageNumberSpec;

  @NonNull
  public final TextView orderDetailsPageNumberValue;

  @NonNull
  public final TextView orderDetailsPagePriceSpec;

  @NonNull
  public final TextView orderDetailsPagePriceValue;

  @NonNull
  public final TextView orderDetailsPageRangeSpec;

  @NonNull
  public final TextView orderDetailsPageRangeValue;

  @NonNull
  public final TextView orderDetailsStartPriceSpec;

  @NonNull
  public final TextView orderDetailsStartPriceValue;

  @NonNull
  public final TextView orderDetailsTotalPriceSpec;

  @NonNull
  public final TextView orderDetailsTotalPriceValue;

  /**
   * Takes twenty-two views by position, and most of them share the TextView type. A swapped pair
   * of arguments in the call inside bind therefore compiles without complaint and wires a field to
   * the wrong view, so that call must pass views in exactly this parameter order.
   */
  private FragmentOrderDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull Button orderDetailsBackButton, @NonNull TextView orderDetailsColorSpec,
      @NonNull TextView orderDetailsColorValue, @NonNull TextView orderDetailsCopiesValue,
      @NonNull TextView orderDetailsDialogHeader, @NonNull TextView orderDetailsDokumentSizeSpec,
      @NonNull TextView orderDetailsDokumentSizeValue, @NonNull TextView orderDetailsDuplexSpec,
      @NonNull TextView orderDetailsDuplexValue, @NonNull TextView orderDetailsFooterHint,
      @NonNull TextView orderDetailsPageCopiesSpec, @NonNull TextView orderDetailsPageNumberSpec,
      @NonNull TextView orderDetailsPageNumberValue, @NonNull TextView orderDetailsPagePriceSpec,
      @NonNull TextView orderDetailsPagePriceValue, @NonNull TextView orderDetailsPageRangeSpec,
      @NonNull TextView orderDetailsPageRangeValue, @NonNull TextView orderDetailsStartPriceSpec,
      @NonNull TextView orderDetailsStartPriceValue, @NonNull TextView orderDetailsTotalPriceSpec,
      @NonNull TextView orderDetailsTotalPriceValue) {
    this.rootView = rootView;
    this.orderDetailsBackButton = orderDetailsBackButton;
    this.orderDetailsColorSpec = orderDetailsColorSpec;
    this.orderDetailsColorValue = orderDetailsColorValue;
    this.orderDetailsCopiesValue = orderDetailsCopiesValue;
    this.orderDetailsDialogHeader = orderDetailsDialogHeader;
    this.orderDetailsDokumentSizeSpec = orderDetailsDokumentSizeSpec;
    this.orderDetailsDokumentSizeValue = orderDetailsDokumentSizeValue;
    this.orderDetailsDuplexSpec = orderDetailsDuplexSpec;
    this.orderDetailsDuplexValue = orderDetailsDuplexValue;
    this.orderDetailsFooterHint = orderDetailsFooterHint;
    this.orderDetailsPageCopiesSpec = orderDetailsPageCopiesSpec;
    this.orderDetailsPageNumberSpec = orderDetailsPageNumberSpec;
    this.orderDetailsPageNumberValue = orderDetailsPageNumberValue;
    this.orderDetailsPagePriceSpec = orderDetailsPagePriceSpec;
    this.orderDetailsPagePriceValue = orderDetailsPagePriceValue;
    this.orderDetailsPageRangeSpec = orderDetailsPageRangeSpec;
    this.orderDetailsPageRangeValue = orderDetailsPageRangeValue;
    this.orderDetailsStartPriceSpec = orderDetailsStartPriceSpec;
    this.orderDetailsStartPriceValue = orderDetailsStartPriceValue;
    this.orderDetailsTotalPriceSpec = orderDetailsTotalPriceSpec;
    this.orderDetailsTotalPriceValue = orderDetailsTotalPriceValue;
  }

  /**
   * Returns the same LinearLayout on every call, the one bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrderDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root is returned instead of the parent; the parent
    // only supplies layout params, and the manual attach below requires it non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_order_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout missing any of the views fails at inflation time
    // rather than on first use.
    return bind(root);
  }

  @NonNull
  public static FragmentOrderDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error names the first missing view.
    int id;
    // Each lookup that returns null breaks out of this block with id still set to that view's id;
    // the constructor call at the end is reached only when all twenty-one were found.
    missingId: {
      // Lookups run in the same order as the fields. Adding a view to the layout therefore means
      // adding a step here, a field, a constructor parameter and an argument.
      id = R.id.orderDetailsBackButton;
      Button orderDetailsBackButton = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsBackButton == null) {
        break missingId;
      }

      id = R.id.orderDetailsColorSpec;
      TextView orderDetailsColorSpec = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsColorSpec == null) {
        break missingId;
      }

      id = R.id.orderDetailsColorValue;
      TextView orderDetailsColorValue = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsColorValue == null) {
        break missingId;
      }

      id = R.id.orderDetailsCopiesValue;
      TextView orderDetailsCopiesValue = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsCopiesValue == null) {
        break missingId;
      }

      id = R.id.order_details_dialog_header;
      TextView orderDetailsDialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsDialogHeader == null) {
        break missingId;
      }

      id = R.id.orderDetailsDokumentSizeSpec;
      TextView orderDetailsDokumentSizeSpec = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsDokumentSizeSpec == null) {
        break missingId;
      }

      id = R.id.orderDetailsDokumentSizeValue;
      TextView orderDetailsDokumentSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsDokumentSizeValue == null) {
        break missingId;
      }

      id = R.id.orderDetailsDuplexSpec;
      TextView orderDetailsDuplexSpec = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsDuplexSpec == null) {
        break missingId;
      }

      id = R.id.orderDetailsDuplexValue;
      TextView orderDetailsDuplexValue = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsDuplexValue == null) {
        break missingId;
      }

      id = R.id.orderDetailsFooterHint;
      TextView orderDetailsFooterHint = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsFooterHint == null) {
        break missingId;
      }

      id = R.id.orderDetailsPageCopiesSpec;
      TextView orderDetailsPageCopiesSpec = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsPageCopiesSpec == null) {
        break missingId;
      }

      id = R.id.orderDetailsPageNumberSpec;
      TextView orderDetailsPageNumberSpec = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsPageNumberSpec == null) {
        break missingId;
      }

      id = R.id.orderDetailsPageNumberValue;
      TextView orderDetailsPageNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsPageNumberValue == null) {
        break missingId;
      }

      id = R.id.orderDetailsPagePriceSpec;
      TextView orderDetailsPagePriceSpec = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsPagePriceSpec == null) {
        break missingId;
      }

      id = R.id.orderDetailsPagePriceValue;
      TextView orderDetailsPagePriceValue = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsPagePriceValue == null) {
        break missingId;
      }

      id = R.id.orderDetailsPageRangeSpec;
      TextView orderDetailsPageRangeSpec = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsPageRangeSpec == null) {
        break missingId;
      }

      id = R.id.orderDetailsPageRangeValue;
      TextView orderDetailsPageRangeValue = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsPageRangeValue == null) {
        break missingId;
      }

      id = R.id.orderDetailsStartPriceSpec;
      TextView orderDetailsStartPriceSpec = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsStartPriceSpec == null) {
        break missingId;
      }

      id = R.id.orderDetailsStartPriceValue;
      TextView orderDetailsStartPriceValue = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsStartPriceValue == null) {
        break missingId;
      }

      id = R.id.orderDetailsTotalPriceSpec;
      TextView orderDetailsTotalPriceSpec = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsTotalPriceSpec == null) {
        break missingId;
      }

      // The last check; passing it means every id was resolved and the block returns normally.
      id = R.id.orderDetailsTotalPriceValue;
      TextView orderDetailsTotalPriceValue = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailsTotalPriceValue == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException even though every child lookup succeeded.
      return new FragmentOrderDetailsBinding((LinearLayout) rootView, orderDetailsBackButton,
          orderDetailsColorSpec, orderDetailsColorValue, orderDetailsCopiesValue,
          orderDetailsDialogHeader, orderDetailsDokumentSizeSpec, orderDetailsDokumentSizeValue,
          orderDetailsDuplexSpec, orderDetailsDuplexValue, orderDetailsFooterHint,
          orderDetailsPageCopiesSpec, orderDetailsPageNumberSpec, orderDetailsPageNumberValue,
          orderDetailsPagePriceSpec, orderDetailsPagePriceValue, orderDetailsPageRangeSpec,
          orderDetailsPageRangeValue, orderDetailsStartPriceSpec, orderDetailsStartPriceValue,
          orderDetailsTotalPriceSpec, orderDetailsTotalPriceValue);
    }
    // Reached only by a break. If orderDetailsFooterHint were the first missing view, the nine
    // views before it were found, id holds R.id.orderDetailsFooterHint, and the message names
    // package:id/orderDetailsFooterHint; later missing views go unreported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
