/*
 * Typed view holder for the order-info layout. It keeps the LinearLayout root and eight required
 * children: a payment fragment container, two card views, a continue button, a terms container and
 * the terms-acceptance button, checkbox and row. inflate creates the tree and passes it to bind.
 * bind fills each field by id lookup in the order the fields are declared, and throws naming the
 * first id it cannot find.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class ActivityOrderInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * FrameLayout kept only as a place to host a payment fragment; this binding adds nothing to it.
   */
  @NonNull
  public final FrameLayout adyenFragmentContainer;

  @NonNull
  public final CardView briefTutorialCardView;

  @NonNull
  public final CardView orderInfoCardViewFragment;

  @NonNull
  public final Button orderInfoContinueButton;

  /**
   * FrameLayout for the terms content, separate from the acceptance controls below it.
   */
  @NonNull
  public final FrameLayout orderInfoTacContainer;

  @NonNull
  public final Button termsAcceptedButton;

  @NonNull
  public final CheckBox termsAcceptedCheckBox;

  /**
   * Row that holds the terms-acceptance checkbox and button.
   */
  @NonNull
  public final LinearLayout termsAndConditionsAcceptedView;

  private ActivityOrderInfoBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout adyenFragmentContainer, @NonNull CardView briefTutorialCardView,
      @NonNull CardView orderInfoCardViewFragment, @NonNull Button orderInfoContinueButton,
      @NonNull FrameLayout orderInfoTacContainer, @NonNull Button termsAcceptedButton,
      @NonNull CheckBox termsAcceptedCheckBox,
      @NonNull LinearLayout termsAndConditionsAcceptedView) {
    this.rootView = rootView;
    this.adyenFragmentContainer = adyenFragmentContainer;
    this.briefTutorialCardView = briefTutorialCardView;
    this.orderInfoCardViewFragment = orderInfoCardViewFragment;
    this.orderInfoContinueButton = orderInfoContinueButton;
    this.orderInfoTacContainer = orderInfoTacContainer;
    this.termsAcceptedButton = termsAcceptedButton;
    this.termsAcceptedCheckBox = termsAcceptedCheckBox;
    this.termsAndConditionsAcceptedView = termsAndConditionsAcceptedView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater; added to the parent by hand when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_order_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup. A null result breaks out with id still naming that
    // view, so the exception after the block can report it.
    missingId: {
      id = R.id.adyenFragmentContainer;
      FrameLayout adyenFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (adyenFragmentContainer == null) {
        break missingId;
      }

      // Card views are looked up as CardView, so the layout must declare them with that class.
      id = R.id.brief_tutorial_card_view;
      CardView briefTutorialCardView = ViewBindings.findChildViewById(rootView, id);
      if (briefTutorialCardView == null) {
        break missingId;
      }

      id = R.id.order_info_card_view_fragment;
      CardView orderInfoCardViewFragment = ViewBindings.findChildViewById(rootView, id);
      if (orderInfoCardViewFragment == null) {
        break missingId;
      }

      id = R.id.order_info_continue_button;
      Button orderInfoContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (orderInfoContinueButton == null) {
        break missingId;
      }

      id = R.id.order_info_tac_container;
      FrameLayout orderInfoTacContainer = ViewBindings.findChildViewById(rootView, id);
      if (orderInfoTacContainer == null) {
        break missingId;
      }

      id = R.id.terms_accepted_button;
      Button termsAcceptedButton = ViewBindings.findChildViewById(rootView, id);
      if (termsAcceptedButton == null) {
        break missingId;
      }

      // A CheckBox, so callers read acceptance from its checked state.
      id = R.id.terms_accepted_check_box;
      CheckBox termsAcceptedCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (termsAcceptedCheckBox == null) {
        break missingId;
      }

      id = R.id.terms_and_conditions_accepted_view;
      LinearLayout termsAndConditionsAcceptedView = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditionsAcceptedView == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned views; the root is cast to LinearLayout.
      return new ActivityOrderInfoBinding((LinearLayout) rootView, adyenFragmentContainer,
          briefTutorialCardView, orderInfoCardViewFragment, orderInfoContinueButton,
          orderInfoTacContainer, termsAcceptedButton, termsAcceptedCheckBox,
          termsAndConditionsAcceptedView);
    }
    // The message holds the full resource name of the first missing id. Views later in the order
    // are not checked once one is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
