/*
 * Binds the fragment_account_quota layout, a ScrollView holding eighteen views of five widget
 * types. inflate builds the tree and passes its root to bind. bind resolves each view by id in a
 * fixed sequence, then calls the private constructor with all of them at once. If any lookup
 * returns null, no instance is built and bind throws a NullPointerException naming that id. Each
 * field is final and set only in the constructor, so an instance is a fixed snapshot of one
 * inflated tree.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentAccountQuotaBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView accountQuotaAvailableFundsAmount;

  @NonNull
  public final TextView accountQuotaAvailableFundsCurrency;

  @NonNull
  public final Button accountQuotaContinueButton;

  @NonNull
  public final LinearLayout accountQuotaForm;

  @NonNull
  public final LinearLayout accountQuotaInformationLayout;

  @NonNull
  public final TextView accountQuotaInstructions;

  @NonNull
  public final TextView accountQuotaInstructionsWithPin;

  @NonNull
  public final TextView accountQuotaInsufficientFundsError;

  @NonNull
  public final TextView accountQuotaInvalidCardNumber;

  @NonNull
  public final TextView accountQuotaInvalidCardNumberWithPin;

  @NonNull
  public final EditText accountQuotaLibraryCardNumberInput;

  @NonNull
  public final EditText accountQuotaPinInput;

  @NonNull
  public final TextView accountQuotaPinLabel;

  @NonNull
  public final TextView accountQuotaRemainingFundsAmount;

  @NonNull
  public final TextView accountQuotaRemainingFundsCurrency;

  @NonNull
  public final TextView accountQuotaUnknownError;

  @NonNull
  public final Button cancelBtn;

  /**
   * Despite its name, this field holds a ProgressBar found under the id spinner.
   */
  @NonNull
  public final ProgressBar spinner;

  /**
   * The constructor is private, so every instance comes from bind, which guarantees non-null
   * arguments. Adding a view means changing the field, this parameter list, the assignments and
   * the call in bind together, in matching order.
   */
  private FragmentAccountQuotaBinding(@NonNull ScrollView rootView,
      @NonNull TextView accountQuotaAvailableFundsAmount,
      @NonNull TextView accountQuotaAvailableFundsCurrency,
      @NonNull Button accountQuotaContinueButton, @NonNull LinearLayout accountQuotaForm,
      @NonNull LinearLayout accountQuotaInformationLayout,
      @NonNull TextView accountQuotaInstructions,
      @NonNull TextView accountQuotaInstructionsWithPin,
      @NonNull TextView accountQuotaInsufficientFundsError,
      @NonNull TextView accountQuotaInvalidCardNumber,
      @NonNull TextView accountQuotaInvalidCardNumberWithPin,
      @NonNull EditText accountQuotaLibraryCardNumberInput,
      @NonNull EditText accountQuotaPinInput, @NonNull TextView accountQuotaPinLabel,
      @NonNull TextView accountQuotaRemainingFundsAmount,
      @NonNull TextView accountQuotaRemainingFundsCurrency,
      @NonNull TextView accountQuotaUnknownError, @NonNull Button cancelBtn,
      @NonNull ProgressBar spinner) {
    this.rootView = rootView;
    this.accountQuotaAvailableFundsAmount = accountQuotaAvailableFundsAmount;
    this.accountQuotaAvailableFundsCurrency = accountQuotaAvailableFundsCurrency;
    this.accountQuotaContinueButton = accountQuotaContinueButton;
    this.accountQuotaForm = accountQuotaForm;
    this.accountQuotaInformationLayout = accountQuotaInformationLayout;
    this.accountQuotaInstructions = accountQuotaInstructions;
    this.accountQuotaInstructionsWithPin = accountQuotaInstructionsWithPin;
    this.accountQuotaInsufficientFundsError = accountQuotaInsufficientFundsError;
    this.accountQuotaInvalidCardNumber = accountQuotaInvalidCardNumber;
    this.accountQuotaInvalidCardNumberWithPin = accountQuotaInvalidCardNumberWithPin;
    this.accountQuotaLibraryCardNumberInput = accountQuotaLibraryCardNumberInput;
    this.accountQuotaPinInput = accountQuotaPinInput;
    this.accountQuotaPinLabel = accountQuotaPinLabel;
    this.accountQuotaRemainingFundsAmount = accountQuotaRemainingFundsAmount;
    this.accountQuotaRemainingFundsCurrency = accountQuotaRemainingFundsCurrency;
    this.accountQuotaUnknownError = accountQuotaUnknownError;
    this.cancelBtn = cancelBtn;
    this.spinner = spinner;
  }

  /**
   * Returns the ScrollView that bind received, typed as ScrollView through the cast in bind.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout params are not generated for any container and nothing is
   * attached.
   */
  @NonNull
  public static FragmentAccountQuotaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountQuotaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, and false leaves attaching to the addView
    // below. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_account_quota, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountQuotaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this labelled block to the reporting code after it, with
    // id still holding the failed id. Checks follow field order. For example, if both the PIN
    // input and the unknown-error text are absent, the PIN input's id is reported, because it is
    // checked first.
    missingId: {
      id = R.id.account_quota_available_funds_amount;
      TextView accountQuotaAvailableFundsAmount = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaAvailableFundsAmount == null) {
        break missingId;
      }

      id = R.id.account_quota_available_funds_currency;
      TextView accountQuotaAvailableFundsCurrency = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaAvailableFundsCurrency == null) {
        break missingId;
      }

      id = R.id.account_quota_continue_button;
      Button accountQuotaContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaContinueButton == null) {
        break missingId;
      }

      id = R.id.account_quota_form;
      // This lookup only checks for a LinearLayout with this id somewhere under the root. The
      // other views are found by their own ids, wherever they sit in the tree.
      LinearLayout accountQuotaForm = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaForm == null) {
        break missingId;
      }

      id = R.id.account_quota_information_layout;
      LinearLayout accountQuotaInformationLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaInformationLayout == null) {
        break missingId;
      }

      id = R.id.account_quota_instructions;
      TextView accountQuotaInstructions = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaInstructions == null) {
        break missingId;
      }

      id = R.id.account_quota_instructions_with_pin;
      TextView accountQuotaInstructionsWithPin = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaInstructionsWithPin == null) {
        break missingId;
      }

      id = R.id.account_quota_insufficient_funds_error;
      TextView accountQuotaInsufficientFundsError = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaInsufficientFundsError == null) {
        break missingId;
      }

      id = R.id.account_quota_invalid_card_number;
      TextView accountQuotaInvalidCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaInvalidCardNumber == null) {
        break missingId;
      }

      id = R.id.account_quota_invalid_card_number_with_pin;
      TextView accountQuotaInvalidCardNumberWithPin = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaInvalidCardNumberWithPin == null) {
        break missingId;
      }

      id = R.id.account_quota_library_card_number_input;
      EditText accountQuotaLibraryCardNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaLibraryCardNumberInput == null) {
        break missingId;
      }

      id = R.id.account_quota_pin_input;
      EditText accountQuotaPinInput = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaPinInput == null) {
        break missingId;
      }

      id = R.id.account_quota_pin_label;
      TextView accountQuotaPinLabel = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaPinLabel == null) {
        break missingId;
      }

      id = R.id.account_quota_remaining_funds_amount;
      TextView accountQuotaRemainingFundsAmount = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaRemainingFundsAmount == null) {
        break missingId;
      }

      id = R.id.account_quota_remaining_funds_currency;
      TextView accountQuotaRemainingFundsCurrency = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaRemainingFundsCurrency == null) {
        break missingId;
      }

      id = R.id.account_quota_unknown_error;
      TextView accountQuotaUnknownError = ViewBindings.findChildViewById(rootView, id);
      if (accountQuotaUnknownError == null) {
        break missingId;
      }

      // The ids cancel_btn and spinner are also used by other bindings. Each lookup stays within
      // the given root, so the shared ids do not collide.
      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // The root is cast, not looked up, and must be a ScrollView or a ClassCastException is
      // thrown. The argument order here must match the constructor's parameter order.
      return new FragmentAccountQuotaBinding((ScrollView) rootView, accountQuotaAvailableFundsAmount,
          accountQuotaAvailableFundsCurrency, accountQuotaContinueButton, accountQuotaForm,
          accountQuotaInformationLayout, accountQuotaInstructions, accountQuotaInstructionsWithPin,
          accountQuotaInsufficientFundsError, accountQuotaInvalidCardNumber,
          accountQuotaInvalidCardNumberWithPin, accountQuotaLibraryCardNumberInput,
          accountQuotaPinInput, accountQuotaPinLabel, accountQuotaRemainingFundsAmount,
          accountQuotaRemainingFundsCurrency, accountQuotaUnknownError, cancelBtn, spinner);
    }
    // getResourceName turns the failed int id into a package:type/entry name. A
    // NullPointerException, rather than a null result, tells the caller that the layout and this
    // binding disagree.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
