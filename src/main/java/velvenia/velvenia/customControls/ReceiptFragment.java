/*
 * Shows a receipt panel that can be switched between a receipt view and an order-details view, and
 * passes its two button taps to one outside listener. onCreateView inflates the layout, looks up
 * the labels and buttons into fields, then attaches the click handlers. setMode rewrites the title
 * and shows or hides groups of views through the visibility helpers, so it can only be called
 * after onCreateView has filled those fields. Each button tap goes to the listener set with
 * setOnButtonClickedListener, which must be set before either button is pressed.
 */
package velvenia.velvenia.customControls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import velvenia.velvenia.R;

public class ReceiptFragment extends Fragment {
    /**
     * Gets the taps from the pricing-details and terms-and-conditions buttons, which are only
     * visible in order-details mode.
     */
    public interface ButtonClickEventListener {
        void onPricingDetailsClicked();
        void onTermsAndConditionsClicked();
    }

    /**
     * Accepted values for setMode.
     */
    public static final int MODE_RECEIPT = 0;
    public static final int MODE_ORDER_DETAILS = 1;

    private View rootView;
    private TextView title;
    private TextView orderIDLabel;
    private TextView orderIDValue;
    private TextView transactionIDLabel;
    private TextView transactionIDValue;
    private TextView paymentInfoLabel;
    private TextView paymentInfoValue;
    private Button pricingDetailsButton;
    private Button termsAndConditionsButton;

    /**
     * Set from outside and called directly from the click handlers.
     */
    private ButtonClickEventListener buttonClickListener;

    public ReceiptFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_receipt, container, false);
        // Must run before setupEvents, which sets handlers on the button fields filled here.
        createViews();
        setupEvents();
        return rootView;
    }

    private void createViews() {
        this.title = this.rootView.findViewById(R.id.receiptSpecificationLabel);
        this.orderIDLabel = this.rootView.findViewById(R.id.receiptOrderIdLabel);
        this.orderIDValue = this.rootView.findViewById(R.id.receiptOrderIdValue);
        this.transactionIDLabel = this.rootView.findViewById(R.id.receiptSecurityCodeLabel);
        this.transactionIDValue = this.rootView.findViewById(R.id.receiptSecurityCodeValue);
        this.paymentInfoLabel = this.rootView.findViewById(R.id.receiptPaymentInfoLabel);
        this.paymentInfoValue = this.rootView.findViewById(R.id.receiptPaymentInfoValue);
        this.pricingDetailsButton = this.rootView.findViewById(R.id.showPricingDetailsButtonButton);
        this.termsAndConditionsButton = this.rootView.findViewById(R.id.showTACButton);
    }

    private void setupEvents() {
        this.pricingDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPriceDetailsButtonClickedToListener();
            }
        });

        this.termsAndConditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTermsAndConditionButtonClickedToListener();
            }
        });
    }

    /**
     * Any value other than the two MODE constants falls through the switch and leaves the views as
     * they are.
     */
    public void setMode(int mode) {
        switch (mode) {
            case MODE_RECEIPT:
                this.setReceiptMode();
                break;
            case MODE_ORDER_DETAILS:
                this.setOrderDetailsMode();
                break;
        }
    }

    /**
     * Receipt mode shows order ID, transaction ID and payment info, and hides both buttons.
     */
    private void setReceiptMode() {
        this.title.setText(getString(R.string.receipt_CAP));
        this.setVisibilityOrderID(View.VISIBLE);
        this.setVisibilityTransactionID(View.VISIBLE);
        this.setVisibilityPaymentInfo(View.VISIBLE);
        this.setVisibilityPricingDetails(View.GONE);
        this.setVisibilityTermsAndConditions(View.GONE);
    }

    /**
     * Order-details mode does the opposite of receipt mode: the three info rows are hidden and the
     * two buttons are shown.
     */
    private void setOrderDetailsMode() {
        this.title.setText(getString(R.string.order_specification_label));
        this.setVisibilityOrderID(View.GONE);
        this.setVisibilityTransactionID(View.GONE);
        this.setVisibilityPaymentInfo(View.GONE);
        this.setVisibilityPricingDetails(View.VISIBLE);
        this.setVisibilityTermsAndConditions(View.VISIBLE);
    }

    /**
     * Label and value always get the same visibility, so a row is never half shown.
     */
    private void setVisibilityOrderID(int visibility) {
        this.orderIDLabel.setVisibility(visibility);
        this.orderIDValue.setVisibility(visibility);
    }

    private void setVisibilityTransactionID(int visibility) {
        this.transactionIDLabel.setVisibility(visibility);
        this.transactionIDValue.setVisibility(visibility);
    }

    private void setVisibilityPaymentInfo(int visibility) {
        this.paymentInfoLabel.setVisibility(visibility);
        this.paymentInfoValue.setVisibility(visibility);
    }

    private void setVisibilityPricingDetails(int visibility) {
        this.pricingDetailsButton.setVisibility(visibility);
        this.pricingDetailsButton.setVisibility(visibility);
    }

    private void setVisibilityTermsAndConditions(int visibility) {
        this.termsAndConditionsButton.setVisibility(visibility);
        this.termsAndConditionsButton.setVisibility(visibility);
    }

    public void setOnButtonClickedListener(ButtonClickEventListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Called from the pricing-details click handler set in setupEvents.
     */
    private void sendPriceDetailsButtonClickedToListener() {
        this.buttonClickListener.onPricingDetailsClicked();
    }

    /**
     * Called from the terms-and-conditions click handler set in setupEvents.
     */
    private void sendTermsAndConditionButtonClickedToListener() {
        this.buttonClickListener.onTermsAndConditionsClicked();
    }
}
