/*
 * Shows the order summary for a print job from four parcelables in the launching intent: date,
 * host address and tax id, page count, total and included VAT. The user can open pricing details,
 * read the terms and conditions, and must accept them before moving on to payment. onCreate reads
 * the extras, createOrderSpec derives the figures into fields, and drawOrderSpec binds the views,
 * wires events through setEvents and fills the labels from those fields, so that order is
 * required. Continuing opens a payment choice dialog with the same four objects, and deep links
 * arriving through onNewIntent are passed to that dialog while it is shown.
 */
package velvenia.velvenia;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.adyen.checkout.card.CardComponent;

import java.text.SimpleDateFormat;
import java.util.Date;

import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.customControls.ReceiptFragment;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaHostData;
import velvenia.velvenia.model.VelveniaTransaction;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.model.payment.PaymentScheme;
import velvenia.velvenia.model.payment.schemes.EnvisionWarePaymentScheme;
import velvenia.velvenia.network.VelveniaServer;
import velvenia.velvenia.tools.Money;

public class OrderInfoActivity extends AppCompatActivity implements VelveniaDialog.dialogDoneListener {

    /**
     * Passed as the "senderMode" argument of the terms and conditions fragment opened from this
     * screen.
     */
    public static final int MODE_REVIEW = 0;

    private Date orderDate;
    private String hostTaxNo;
    private String hostAddress;
    /**
     * Integer amount taken from the transaction; it is turned into display text only through
     * Money.formatPrice with the transaction's major/minor unit factor.
     */
    private int totalAmount;
    private String currency;
    private String dateString;
    private boolean addVAT;
    private double VATRate;
    /**
     * Portion of totalAmount that is VAT, from Money.includedVat when the transaction adds VAT,
     * otherwise 0.
     */
    private int includedVAT;
    private Integer pagesPrinted;

    private boolean boundToService;
    private ServiceConnection networkServiceConnection;

    /**
     * Boxed flag set to false in onCreate before any listener can fire; toggleTermsAccepted
     * negates it, so it must not be null when a click arrives.
     */
    private Boolean termsAccepted;

    //TextView objects
    private TextView dateLabel;
    private TextView addressLabel;
    private TextView specLabel;
    private TextView totalLabel;
    private TextView VATAmountLabel;
    private TextView itemPriceLabel;
    private TextView totalPriceLabel;
    private TextView VATPriceLabel;
    private TextView currencyLabel1;
    private TextView currencyLabel2;
    private TextView currencyLabel3;

    //Receipt buttons
    private Button termsAndConditionsAcceptedButton;
    private CheckBox termsAcceptedCheckbox;
    private Button continueButton;

    private TextView receiptCompletionLabel;

    /**
     * Keys shared by the intent extras and every bundle built here; OrderPrintFragment reads the
     * same literal strings, so a changed value must be matched there.
     */
    public static final String RESOURCE_PRINTER_DATA = "printerData";
    public static final String RESOURCE_VELVENIA_TRANSACTION = "transaction";
    public static final String RESOURCE_VELVENIA_DOCUMENT = "document";
    public static final String RESOURCE_VELVENIA_HOST_DATA = "velveniaHostData";
    private VelveniaTransaction transaction;
    private VelveniaDocument document;
    private VelveniaHostData velveniaHostData;
    private PrinterData printerData;
    /**
     * Lets the back handler and removeFragment find the terms fragment that showTACView adds.
     */
    public static final String FRAGMENT_TAG_SHOW_TAC = "frag_show_tac";

    //Payment options
    private PaymentChoiceFragment paymentChoiceFragment = null;
    public CardComponent adyenCardComponent = null;

    public OrderInfoActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // createOrderSpec dereferences the transaction, host data and printer data, so the
        // launching intent must carry those three extras or the screen fails on start.
        transaction = intent.getParcelableExtra(RESOURCE_VELVENIA_TRANSACTION);
        document = intent.getParcelableExtra(RESOURCE_VELVENIA_DOCUMENT);
        velveniaHostData = intent.getParcelableExtra(RESOURCE_VELVENIA_HOST_DATA);
        printerData = intent.getParcelableExtra(RESOURCE_PRINTER_DATA);

        setContentView(R.layout.activity_order_info);

        // Starts unaccepted, matching the unchecked checkbox that toggleTermsAccepted keeps in
        // step with this flag.
        termsAccepted = false;

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Must come before drawOrderSpec, which reads the date string, address, amounts and VAT
        // values set here.
        createOrderSpec(printerData, transaction);
        drawOrderSpec();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_order_info_activity);
        }

        //Use OnBackPressedCallback to remove Fragment on back press when in TermsAndConditionFragment,
        //otherwise back closes the activity
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment tacFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_SHOW_TAC);
                // While the terms are shown, back only closes them and the order summary stays
                // open.
                if (tacFragment != null) {
                    removeFragment(tacFragment);
                } else {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }

    //Deep link handling
    private void handleDeepLink(Intent intent) {
        // Only intents with a data URI are handled; the tag matches the one orderContinueToPayment
        // shows the dialog under, and the link is dropped if that dialog is not present.
        if (intent != null && intent.getData() != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            PaymentChoiceFragment paymentFragment = (PaymentChoiceFragment)
                    fragmentManager.findFragmentByTag("fragment_payment_choice");
            if (paymentFragment != null) {
                paymentFragment.handleDeepLink(intent.getData());
            }
        }
    }

    private void createOrderSpec(PrinterData printer, VelveniaTransaction transaction) {
        // Day-month-year with dashes, formatted in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        hostAddress = velveniaHostData.getAddress();
        // Writes the host address into the shared printerData object, which is later put in the
        // terms and payment bundles, so those fragments see it too.
        printer.setAddress(hostAddress);
        hostTaxNo = transaction.getHostTaxId();
        orderDate = transaction.getTransactionDate();
        dateString = dateFormat.format(orderDate);
        pagesPrinted = transaction.getPagesToPrint();
        totalAmount = transaction.getAmount();
        addVAT = transaction.isAddVAT();
        VATRate = transaction.getVATRate();
        currency = printer.getCurrency();
        // Without added VAT the value is 0 and drawOrderSpec leaves the VAT amount and its
        // currency blank.
        if(addVAT) {
            includedVAT = Money.includedVat(totalAmount, VATRate);
        } else {
            includedVAT = 0;
        }
    }

    private void drawOrderSpec() {
        //Principal Labels
        dateLabel = findViewById(R.id.receiptDateLabel);
        addressLabel = findViewById(R.id.receiptAddressLabel);
        specLabel = findViewById(R.id.receiptPriceSpecLabel1);
        totalLabel = findViewById(R.id.receiptPriceSpecLabel2);
        VATAmountLabel = findViewById(R.id.receiptPriceSpecLabel3);
        itemPriceLabel = findViewById(R.id.receiptPriceLabel1);
        totalPriceLabel = findViewById(R.id.receiptPriceLabel2);
        VATPriceLabel = findViewById(R.id.receiptPriceLabel3);
        currencyLabel1 = findViewById(R.id.receiptCurrencyLabel1);
        currencyLabel2 = findViewById(R.id.receiptCurrencyLabel2);
        currencyLabel3 = findViewById(R.id.receiptCurrencyLabel3);
        continueButton = findViewById(R.id.order_info_continue_button);

        //The checkbox to accept T&C
        termsAcceptedCheckbox = findViewById(R.id.terms_accepted_check_box);

        //Label awaiting for the fragment to be shown
        receiptCompletionLabel = findViewById(R.id.receipt_completion_label);

        //The text to accept the T&C
        termsAndConditionsAcceptedButton = findViewById(R.id.terms_accepted_button);

        // Runs after the terms button and checkbox are looked up, because setEvents attaches
        // listeners to them and would otherwise fail on null views.
        setEvents();

        //Hide receiptCompletionLabel
        receiptCompletionLabel.setVisibility(View.GONE);

        //Receipt
        dateLabel.setText(dateString);
        // Address on the first line, host tax id on the second.
        addressLabel.setText(hostAddress + "\n" + hostTaxNo);

        //Specification of Costs
        specLabel.setText(pagesPrinted.toString() + " "
                + ((pagesPrinted == 1) ? getString(R.string.page) : getString(R.string.pages))
                + " " + getString(R.string.to_be_printed)
        );

        // Both the item row and the total row show the same totalAmount.
        totalLabel.setText(getString(R.string.total_amount_no_vat_label));
        // With VAT added the label reads the included-VAT text followed by the VAT name; without
        // it, the VAT name followed by the no-VAT text.
        VATAmountLabel.setText(
                addVAT ? getString(R.string.included_vat_label) + " " + transaction.getVatName()
                : transaction.getVatName() + " " + getString(R.string.no_vat_label)
        );
        itemPriceLabel.setText(Money.formatPrice(totalAmount, transaction.getMajorMinorUnitFactor()));
        totalPriceLabel.setText(Money.formatPrice(totalAmount, transaction.getMajorMinorUnitFactor()));
        VATPriceLabel.setText((addVAT ? Money.formatPrice(includedVAT, transaction.getMajorMinorUnitFactor()) : ""));
        currencyLabel1.setText(currency);
        currencyLabel2.setText(currency);
        currencyLabel3.setText((addVAT ? currency : ""));
    }

    /**
     * Expects the layout to hold a ReceiptFragment at order_info_fragment_view; its two link
     * callbacks open the pricing dialog and the terms fragment.
     */
    private void setEvents() {
        //receipt's events
        ReceiptFragment receiptFragment =  (ReceiptFragment) getSupportFragmentManager().findFragmentById(R.id.order_info_fragment_view);
        receiptFragment.setMode(ReceiptFragment.MODE_ORDER_DETAILS);
        receiptFragment.setOnButtonClickedListener(new ReceiptFragment.ButtonClickEventListener() {
            @Override
            public void onPricingDetailsClicked() {
                showPricingDetailsView();
            }

            @Override
            public void onTermsAndConditionsClicked() {
                showTACView();
            }
        });

        // Both the text button and the checkbox go through the same toggle, so either one flips
        // the one flag.
        termsAndConditionsAcceptedButton.setOnClickListener(view -> toggleTermsAccepted());

        termsAcceptedCheckbox.setOnClickListener(view -> toggleTermsAccepted());

    }

    /**
     * The pricing details dialog receives only the document and the transaction.
     */
    private void showPricingDetailsView() {
        //Open details view
        Bundle bundle = new Bundle();
        bundle.putParcelable(RESOURCE_VELVENIA_DOCUMENT, document);
        bundle.putParcelable(RESOURCE_VELVENIA_TRANSACTION, transaction);
        OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
        orderDetailsFragment.setArguments(bundle);
        orderDetailsFragment.show(getSupportFragmentManager(), "fragment_order_details");
    }

    public void orderContinueToPayment(View view) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(RESOURCE_PRINTER_DATA, printerData);
        bundle.putParcelable(RESOURCE_VELVENIA_DOCUMENT, document);
        bundle.putParcelable(RESOURCE_VELVENIA_TRANSACTION, transaction);
        bundle.putParcelable(RESOURCE_VELVENIA_HOST_DATA, velveniaHostData);

        // The preselect flag is added only when an accepted scheme is an EnvisionWare scheme and
        // the device check passes. For example, a single accepted EnvisionWare scheme on a printer
        // flagged as an EnvisionWare device adds it, while two accepted schemes never do.
        if (getFirstPaymentSchemeOfType(EnvisionWarePaymentScheme.class) != null && isEnvisionWareDevice()) {
            bundle.putInt("preselectEnvisionware", 1);
        }

        paymentChoiceFragment = new PaymentChoiceFragment();
        paymentChoiceFragment.setArguments(bundle);

        paymentChoiceFragment.show(getSupportFragmentManager(), "fragment_payment_choice");
    }

    /**
     * True only when the server's network adapter accepts exactly one payment scheme and the
     * printer data reports an EnvisionWare device.
     */
    public boolean isEnvisionWareDevice() {
        return VelveniaServer.getInstance().networkAdapter.acceptedPaymentSchemes.size() == 1
                && printerData.isEnvisionWareDevice();
    }

    /**
     * Walks the accepted schemes in list order and returns the first whose class is the given type
     * or a subclass of it, or null when none match; the cast holds because of the isAssignableFrom
     * check.
     */
    public <T extends PaymentScheme> T getFirstPaymentSchemeOfType(Class<T> type) {
        for (PaymentScheme scheme : VelveniaServer.getInstance().networkAdapter.acceptedPaymentSchemes) {
            if (type.isAssignableFrom(scheme.getClass())) {
                return (T) scheme;
            }
        }
        return null;
    }

    //Show TermsAndConditionsView in order to get it accepted before payment
    private void showTACView() {
        //Show fragment with terms and conditions

        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putInt("senderMode", MODE_REVIEW);
        fragmentBundle.putParcelable(RESOURCE_PRINTER_DATA, printerData);
        fragmentBundle.putParcelable(RESOURCE_VELVENIA_DOCUMENT, document);
        fragmentBundle.putParcelable(RESOURCE_VELVENIA_TRANSACTION, transaction);
        fragmentBundle.putParcelable(RESOURCE_VELVENIA_HOST_DATA, velveniaHostData);

        TermsAndConditionsFragment tacFragment = new TermsAndConditionsFragment();
        tacFragment.setArguments(fragmentBundle);

        // Replaces the container content under the terms tag and records it on the back stack, so
        // removeFragment can undo it with popBackStack.
        this.getSupportFragmentManager().beginTransaction()
                .replace(
                        R.id.order_info_tac_container,
                        tacFragment,
                        FRAGMENT_TAG_SHOW_TAC
                )
                .addToBackStack(null)
                .commit();
    }

    /**
     * The continue button is enabled only while the flag is true. The checkbox is set explicitly
     * because a click on the text button does not change it, and a click on the checkbox itself
     * must end in the same state.
     */
    private void toggleTermsAccepted() {
        /*** HANDLE CLICK EVENT ON "ACCEPT" BUTTON ***/
        termsAccepted = !termsAccepted;
        continueButton.setEnabled(termsAccepted);
        termsAcceptedCheckbox.setChecked(termsAccepted);
    }

    @Override
    public void onDialogDone(boolean confirm) {}

    /**
     * Whenever the tagged terms fragment exists, the back stack is popped whatever fragment was
     * passed; only without it is the given fragment removed directly, as when the order print
     * dialog cancels. In both cases the toolbar title is restored.
     */
    public void removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment tacFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_SHOW_TAC);

        //Check if the fragment was performed by simple replacement or by transaction
        //NB queries the same tag
        if (tacFragment != null) {
            fragmentManager.popBackStack();
        } else {
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_order_info_activity);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds only when a binding was recorded, then clears the flag so a later stop does not
        // unbind again.
        if (boundToService) {
            unbindService(networkServiceConnection);
            boundToService = false;
        }
    }
}
