/*
 * Walks print orders through OrderInfoActivity under Robolectric against StubServer. A one-page
 * PDF is shared, a validated printer and PrintJobActivity turn it into an order, the terms are
 * accepted and a pay type button of the payment choice is pressed. Each pay type's dialog or
 * custom tab is then driven; jobStatus checks the JobStatusActivity intent the payment leads to,
 * and session reads back what StubServer recorded. Further tests cover the terms page, pricing
 * details, payments that cannot open, failed document creation, dialogs closed by recreation, and
 * late replies held by heldReplies. The order field, set by open, is what every fragment-finding
 * helper reads.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import velvenia.stubs.server.StubServer;
import velvenia.velvenia.contentManagement.LocalFile;
import velvenia.velvenia.customControls.PaytypeButtonView;
import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaTransaction;
import velvenia.velvenia.model.payment.PaymentScheme;
import velvenia.velvenia.model.payment.schemes.AdyenPaymentScheme;
import velvenia.velvenia.model.payment.schemes.FrisbiiPaymentScheme;
import velvenia.velvenia.network.CallHolder;
import velvenia.velvenia.network.NetworkAdapter;
import velvenia.velvenia.network.NetworkManager;
import velvenia.velvenia.network.VelveniaServer;
import velvenia.velvenia.tools.ResultCallback;

public class OrderPaymentTest extends VelveniaTestCase {
    /** Buttons of the colour printer's pay types: Adyen and Frisbii first, then in the server's order. */
    private static final int ADYEN = 0, FRISBII = 1, RELEASE = 2, GROUP = 3, QUOTA = 4, EASYPAY = 6;
    /**
     * Bytes of a minimal PDF, encoded as ISO-8859-1 so each character is one byte. order writes
     * them to report.pdf and shares that file.
     */
    private static final byte[] PDF = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n")
            .getBytes(StandardCharsets.ISO_8859_1);

    /**
     * TemporaryFolder deletes its files after each test, so every order starts from a fresh
     * report.pdf.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by open and read by button, dialog, spinner, dialogText, back, recreate and comeBack, so
     * those helpers need an order opened first.
     */
    private ActivityController<OrderInfoActivity> order;

    /** The printer, validated as the printer selection does. */
    private PrinterData printer(String printerId) {
        // The callback fills the one-element array. onError does nothing, so a refused printer
        // leaves it null and the wait is never met.
        PrinterData[] printer = new PrinterData[1];
        // The listener goes on the NetworkManager singleton before validation starts, so it is in
        // place when the result arrives.
        NetworkManager.getInstance().setOnPrinterValidationResultListener(new NetworkManager.PrinterValidationResultListener() {
            public void onCompleted(PrinterData data) {
                printer[0] = data;
            }

            public void onError(int statusCode) {
            }
        });
        NetworkManager.getInstance().startPrinterValidation(app, printerId);
        waitFor("printer", () -> printer[0] != null);
        return printer[0];
    }

    private OrderInfoActivity open(Intent intent) {
        // setup runs the activity up to visible. The controller is kept so tests can pause,
        // resume, recreate or send a new intent later.
        order = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup();
        return order.get();
    }

    /** Opens the order of a one-page PDF that PrintJobActivity set up and uploaded, once the pay types are in. */
    private OrderInfoActivity order(String printerId) throws Exception {
        // Makes StatFs report 100000 blocks on /, all free and available, so storage there does
        // not count as full.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        NetworkAdapter adapter = VelveniaServer.getInstance().networkAdapter;
        // Emptying the schemes first lets the wait below tell when PrintJobActivity has fetched
        // the pay types again.
        adapter.acceptedPaymentSchemes = new ArrayList<>();
        File file = folder.newFile("report.pdf");
        Files.write(file.toPath(), PDF);
        LocalFile shared = new LocalFile(app);
        // The file is handed over as the EXTRA_STREAM of an ACTION_SEND intent, the form a share
        // arrives in.
        shared.createFile(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        PrintJobActivity job = Robolectric.buildActivity(PrintJobActivity.class, new Intent(app, PrintJobActivity.class)
                .putExtra(PrinterSelectionActivity.PRINTER_DATA, printer(printerId)).putExtra("VELVENIA_FILE", shared)).setup().get();
        // The print button is clicked only once it is enabled and the pay types are in, so the
        // order screen it opens has them.
        View print = job.findViewById(R.id.grey_bar_button_2);
        waitFor("print job", () -> print.isEnabled() && !adapter.acceptedPaymentSchemes.isEmpty());
        print.performClick();
        // The intent PrintJobActivity started is used to build OrderInfoActivity, since
        // Robolectric only records starts.
        return open(nextStartedActivity());
    }

    /** Accepts the terms and continues to the payment choice. */
    private void acceptTerms() {
        // Ticking the check box is what enables the continue button.
        order.get().findViewById(R.id.terms_accepted_check_box).performClick();
        order.get().findViewById(R.id.order_info_continue_button).performClick();
        waitFor("payment choice", () -> fragment(order.get(), "fragment_payment_choice") != null);
    }

    /** The pay type button of the open payment choice at this index. */
    private View button(int index) {
        // Only PaytypeButtonView children are counted, so other views in the list do not shift the
        // indexes given by the constants.
        ViewGroup list = fragment(order.get(), "fragment_payment_choice").requireView().findViewById(R.id.paymentChoiceButtonList);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof PaytypeButtonView) buttons.add(list.getChildAt(i));
        }
        // Throws IndexOutOfBoundsException when the printer offers fewer pay types than the index
        // asks for.
        return buttons.get(index);
    }

    private void pay(String printerId, int button) throws Exception {
        order(printerId);
        acceptTerms();
        button(button).performClick();
    }

    /** The open dialog fragment of this tag once it shows its view. */
    private View dialog(String tag) {
        // Both the fragment and its view are awaited, since a dialog fragment can be found before
        // its view exists, and requireView would throw in between.
        waitFor(tag, () -> fragment(order.get(), tag) != null && fragment(order.get(), tag).getView() != null);
        return fragment(order.get(), tag).requireView();
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    /**
     * Returns the first LoadingSpinnerFragment among the order screen's fragments, or null when
     * none is added; tests read null as no wait running.
     */
    private LoadingSpinnerFragment spinner() {
        for (Fragment f : order.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof LoadingSpinnerFragment) return (LoadingSpinnerFragment) f;
        }
        return null;
    }

    /** Answers the open VelveniaDialog and returns its text. */
    private String dialogText() {
        // If several VelveniaDialogs have views, the loop keeps the last one found.
        VelveniaDialog[] shown = new VelveniaDialog[1];
        waitFor("dialog", () -> {
            for (Fragment f : order.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof VelveniaDialog && f.getView() != null) shown[0] = (VelveniaDialog) f;
            }
            return shown[0] != null;
        });
        String text = ((TextView) shown[0].requireView().findViewById(R.id.velvenia_dialog_text)).getText().toString();
        // Clicking OK and then waiting until the dialog is removed stops a following dialogText
        // call from finding this same dialog again.
        click(shown[0].requireView(), R.id.VelveniaDialogOK);
        waitFor("dialog closed", () -> !shown[0].isAdded());
        return text;
    }

    /** Waits for JobStatusActivity, which gets the order's transaction, created document, host and printer. */
    private Intent jobStatus() {
        // Kept in an array because nextStartedActivity hands each started intent out only once.
        Intent[] started = new Intent[1];
        waitFor("JobStatusActivity", () -> (started[0] = nextStartedActivity()) != null);
        assertEquals(JobStatusActivity.class.getName(), started[0].getComponent().getClassName());
        VelveniaDocument document = started[0].getParcelableExtra("document");
        // The document id must be a key of StubServer's documents, so the document was created
        // there.
        assertTrue(StubServer.documents.containsKey(document.getDocumentId()));
        // Every printer these tests order on must belong to host CITYLIB.
        assertEquals("CITYLIB", ((PrinterData) started[0].getParcelableExtra("printerData")).getHostId());
        assertTrue(started[0].hasExtra("velveniaHostData"));
        return started[0];
    }

    private static VelveniaTransaction transaction(Intent jobStatus) {
        return jobStatus.getParcelableExtra("transaction");
    }

    /**
     * Picks the newest session of this pay type by createdAt, since one test may open several. get
     * throws NoSuchElementException when there is none.
     */
    private static StubServer.OrderSession session(String paytypeId) {
        return StubServer.orderSessions.values().stream().filter(s -> s.paytypeId.equals(paytypeId))
                .max((a, b) -> Long.compare(a.createdAt, b.createdAt)).get();
    }

    /** A browser with a Custom Tabs service, as link payments need. */
    private void installBrowser() {
        // Installs a browser package and makes its Custom Tabs service bindable, so the app finds
        // a provider for link payments.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        shadowOf(app.getPackageManager()).installPackage(chrome);
        // Binding to the Custom Tabs action of that package now succeeds with this component and
        // an empty Binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(chrome.packageName),
                new ComponentName(chrome.packageName, "CustomTabs"), new Binder());
    }

    /** Pays through a link processor of the open payment choice: its page opens in a custom tab. */
    private StubServer.OrderSession payByLink(int button, String paytypeId) throws Exception {
        button(button).performClick();
        Intent[] tab = new Intent[1];
        // The custom tab shows up as a started activity whose data is the payment page.
        waitFor("custom tab", () -> (tab[0] = nextStartedActivity()) != null);
        StubServer.OrderSession session = session(paytypeId);
        // The page is StubServer's base address, then /pay/, then the payment id of the newest
        // session of this pay type.
        assertEquals(StubServer.start() + "/pay/" + session.paymentId, tab[0].getDataString());
        assertEquals("com.android.chrome", tab[0].getPackage());
        assertTrue(tab[0].hasExtra(CustomTabsIntent.EXTRA_SESSION));
        return session;
    }

    /** Presses back in the open dialog of this tag and waits until it has closed. */
    private void back(String tag) {
        ((DialogFragment) fragment(order.get(), tag)).requireDialog()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Waiting until the tag is gone makes sure the dismissal has run before the caller goes
        // on.
        waitFor(tag + " closed", () -> fragment(order.get(), tag) == null);
    }

    /** Recreates the order screen, as the system does after a configuration change, and waits until the dialog of this tag has closed. */
    private void recreate(String tag) {
        // recreate destroys the activity and builds a new one; the dialog of this tag must not
        // come back with it.
        order.recreate();
        waitFor(tag + " closed", () -> fragment(order.get(), tag) == null);
    }

    /**
     * Runs the step while five unanswered waits on the session take all of OkHttp's calls to the
     * server, so the app's own requests are held; then lets them go and returns what a thread
     * threw uncaught (which ends the app on a device) within the next second.
     */
    private Throwable heldReplies(String orderSessionId, Runnable step) {
        // The default handler is swapped to record what any thread throws, so a crash off the main
        // thread becomes the returned value. finally restores the previous handler even if the
        // step fails.
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        List<CallHolder> waits = new ArrayList<>();
        try {
            for (int i = 0; i < 5; i++) {
                // Each wait's CallHolder is kept for cancelling below, and the callbacks ignore
                // whatever outcome arrives.
                waits.add(VelveniaServer.getInstance().awaitOrderSessionCompletion(orderSessionId, e -> { }));
            }
            step.run();
            // Cancelling frees the calls, so the held requests go out now and their replies arrive
            // after the dialog has closed.
            waits.forEach(CallHolder::cancel);
            // The one-second window starts after the cancels; the wait ends early as soon as
            // something is thrown.
            long end = System.currentTimeMillis() + 1000;
            waitFor("replies", () -> thrown[0] != null || System.currentTimeMillis() > end);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        return thrown[0];
    }

    /** Comes back from the custom tab, through the processor's redirect if one is given. */
    private void comeBack(String redirect) {
        // Pausing and then resuming stands for leaving for the tab and coming back. A redirect
        // arrives as a new intent in between, while the activity is paused.
        order.pause();
        if (redirect != null) order.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        order.resume();
        waitFor("back", () -> true);
    }

    @Test
    public void releaseOrderAsksForAName() throws Exception {
        // On printer 100101 the buttons are in the order the constants give; the release pay type
        // asks for a name first.
        pay("100101", RELEASE);
        View name = dialog("payment_choice_password_tag");
        type(name, R.id.order_print_name_edit_text, "Ann");
        // The name "Ann" alone makes txtCharNeeded visible instead of going on; "Ann Lee" is
        // accepted.
        click(name, R.id.order_print_dialog_button_ok);
        assertEquals(View.VISIBLE, name.findViewById(R.id.txtCharNeeded).getVisibility());
        type(name, R.id.order_print_name_edit_text, "Ann Lee");
        click(name, R.id.order_print_dialog_button_ok);
        Intent started = jobStatus();
        assertEquals("VELVENIA-RELEASE", transaction(started).getPayMethod());
        assertEquals("Ann Lee", started.getStringExtra("nameEntered"));
        // The name reaches both the job status intent and the session's release keyword on the
        // server.
        assertEquals("Ann Lee", session("pt-release-1001").releaseKeyword);
    }

    @Test
    public void groupPaysWithItsPassword() throws Exception {
        pay("100101", GROUP);
        View group = dialog("payment_choice_group_payment_tag");
        type(group, R.id.group_payment_password, "club-secret");
        click(group, R.id.submit_btn);
        // The first password is refused with the invalid password error shown, and the dialog
        // stays open for a second try.
        waitFor("wrong password", () -> group.findViewById(R.id.group_payment_invalid_password_error).getVisibility() == View.VISIBLE);
        type(group, R.id.group_payment_password, "staff-secret");
        click(group, R.id.submit_btn);
        VelveniaTransaction transaction = transaction(jobStatus());
        assertEquals("VELVENIA-GROUP", transaction.getPayMethod());
        assertTrue(transaction.getPaymentCompleted());
        // The transaction's order id is the session's display id.
        assertEquals(session("pt-group-1001").orderDisplayId, transaction.getOrderId());
    }

    @Test
    public void accountQuotaShowsTheBalanceAndPays() throws Exception {
        pay("100101", QUOTA);
        View quota = dialog("payment_choice_account_quota_tag");
        type(quota, R.id.account_quota_library_card_number_input, "20001234");
        type(quota, R.id.account_quota_pin_input, "1234");
        click(quota, R.id.account_quota_continue_button);
        waitFor("balance", () -> quota.findViewById(R.id.account_quota_information_layout).getVisibility() == View.VISIBLE);
        // The funds are in hundredths, so 2500 would show as 25.00 through %.2f of funds / 100.0.
        // String.format uses the default locale's decimal mark, as the screen is expected to.
        int funds = StubServer.accountQuotaCards.get(0).availableFunds;
        assertEquals(String.format("%.2f", funds / 100.0), ((TextView) quota.findViewById(R.id.account_quota_available_funds_amount)).getText().toString());
        click(quota, R.id.account_quota_continue_button);
        assertEquals("ACCOUNT_QUOTA", transaction(jobStatus()).getPayMethod());
        // Paying takes exactly the session's total price off the card's balance.
        assertEquals(funds - session("pt-quota-1001").totalPrice, StubServer.accountQuotaCards.get(0).availableFunds);
    }

    @Test
    public void envisionWareDeviceAsksForTheUserIdAtOnce() throws Exception {
        // Printer 400404 skips the pay type buttons: once the terms are accepted, its dialog opens
        // straight away.
        order("400404");
        acceptTerms();
        dialog("payment_choice_envisionware_tag");
        // Unlike the dialogs in paymentDialogsCloseWhenTheOrderIsRecreated, this one must show
        // again on the recreated screen.
        order.recreate();
        View envisionWare = dialog("payment_choice_envisionware_tag");
        type(envisionWare, R.id.user_id_input, "user42");
        click(envisionWare, R.id.submit_btn);
        Intent started = jobStatus();
        assertEquals("ENVISIONWARE", transaction(started).getPayMethod());
        assertEquals("user42", started.getStringExtra("nameEntered"));
        assertEquals("user42", session("pt-ew-4004").envisionwareUserId);
    }

    @Test
    public void adyenLinkPaymentCompletesOncePaid() throws Exception {
        installBrowser();
        order("100101");
        acceptTerms();
        StubServer.OrderSession session = payByLink(ADYEN, "pt-adyen-1001");
        // Coming back without a redirect leaves the app waiting on the session. Marking it paid
        // afterwards is what lets that wait finish with job status.
        comeBack(null);
        session.paid = true;
        VelveniaTransaction transaction = transaction(jobStatus());
        assertEquals("ADYEN", transaction.getPayMethod());
        assertTrue(transaction.getPaymentCompleted());
    }

    @Test
    public void frisbiiLinkPaymentCompletesOncePaid() throws Exception {
        installBrowser();
        order("100101");
        acceptTerms();
        StubServer.OrderSession session = payByLink(FRISBII, "pt-frisbii-1001");
        comeBack(null);
        session.paid = true;
        assertEquals("FRISBII", transaction(jobStatus()).getPayMethod());
    }

    @Test
    public void easyPayHandsOverBeforePaymentWithItsReleaseCode() throws Exception {
        // This pay type opens job status at once with payment not completed, and the network
        // adapter must hold the session's secure release code.
        pay("100101", EASYPAY);
        VelveniaTransaction transaction = transaction(jobStatus());
        assertEquals("VELVENIA_PAYMENT_CONNECTOR", transaction.getPayMethod());
        assertFalse(transaction.getPaymentCompleted());
        assertEquals(session("pt-easypay-1001").secureReleaseCode, VelveniaServer.getInstance().networkAdapter.secureReleaseCode);
    }

    @Test
    public void termsMustBeAcceptedAndTheOrderIsSummarised() throws Exception {
        OrderInfoActivity activity = order("100101");
        View proceed = activity.findViewById(R.id.order_info_continue_button);
        // The continue button starts disabled. Ticking the box enables it, and clicking
        // terms_accepted_button afterwards turns it off again.
        assertFalse(proceed.isEnabled());
        activity.findViewById(R.id.terms_accepted_check_box).performClick();
        assertTrue(proceed.isEnabled());
        activity.findViewById(R.id.terms_accepted_button).performClick();
        assertFalse(proceed.isEnabled());

        activity.findViewById(R.id.showTACButton).performClick();
        waitFor("terms", () -> fragment(activity, OrderInfoActivity.FRAGMENT_TAG_SHOW_TAC) != null);
        // Back closes the terms fragment first and must not finish the order screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("terms closed", () -> fragment(activity, OrderInfoActivity.FRAGMENT_TAG_SHOW_TAC) == null);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.showPricingDetailsButtonButton).performClick();
        View details = dialog("fragment_order_details");
        // For the one-page PDF on this printer the total is 1.50 DKK, and the label on the order
        // screen shows the same amount without the currency.
        assertEquals("1.50 DKK", ((TextView) details.findViewById(R.id.orderDetailsTotalPriceValue)).getText().toString());
        assertEquals("1.50", ((TextView) activity.findViewById(R.id.receiptPriceLabel2)).getText().toString());
        click(details, R.id.orderDetailsBackButton);
        waitFor("details closed", () -> fragment(activity, "fragment_order_details") == null);
        // With no fragment left open, back now finishes the order screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Opens the terms; the page itself is the web view's, which reports to the fragment's client. */
    private WebView openTerms(OrderInfoActivity activity) {
        activity.findViewById(R.id.showTACButton).performClick();
        waitFor("terms", () -> fragment(activity, OrderInfoActivity.FRAGMENT_TAG_SHOW_TAC) != null);
        return activity.findViewById(R.id.termsAndConditionsWebView);
    }

    @Test
    public void termsThatFailToLoadSayWhy() throws Exception {
        OrderInfoActivity activity = order("100101");
        WebView terms = openTerms(activity);
        // A failed page, then the blank page the client loads in its place, as a web view reports them.
        shadowOf(terms).getWebViewClient().onReceivedError(terms, WebViewClient.ERROR_HOST_LOOKUP, "", shadowOf(terms).getLastLoadedUrl());
        shadowOf(terms).getWebViewClient().onPageFinished(terms, "about:blank");
        // Idling runs what the client posted, so the error views are updated before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        TextView error = activity.findViewById(R.id.termsAndConditionsErrorText);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.termsAndConditionsStatusView).getVisibility());
        // Only the start of the text is checked; whatever follows network_error may vary.
        assertTrue(error.getText().toString().startsWith(app.getString(R.string.network_error)));
    }

    @Test
    public void termsFailingAfterTheyWereClosedAreLeftAlone() throws Exception {
        OrderInfoActivity activity = order("100101");
        WebView terms = openTerms(activity);
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("terms closed", () -> fragment(activity, OrderInfoActivity.FRAGMENT_TAG_SHOW_TAC) == null);
        // The error arrives after its fragment has closed; the order screen has to stay open and
        // not finish.
        shadowOf(terms).getWebViewClient().onReceivedError(terms, WebViewClient.ERROR_HOST_LOOKUP, "", shadowOf(terms).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void accountQuotaRejectsWrongPinAndTooLowBalance() throws Exception {
        pay("100101", QUOTA);
        View quota = dialog("payment_choice_account_quota_tag");
        type(quota, R.id.account_quota_library_card_number_input, "20001234");
        // A wrong PIN for the card shows the invalid card-and-PIN error.
        type(quota, R.id.account_quota_pin_input, "0000");
        click(quota, R.id.account_quota_continue_button);
        waitFor("wrong PIN", () -> quota.findViewById(R.id.account_quota_invalid_card_number_with_pin).getVisibility() == View.VISIBLE);

        // The second card passes, but its balance is too low: the insufficient funds error shows,
        // continue is disabled and nothing starts.
        type(quota, R.id.account_quota_library_card_number_input, "20005678");
        type(quota, R.id.account_quota_pin_input, "5678");
        click(quota, R.id.account_quota_continue_button);
        waitFor("balance", () -> quota.findViewById(R.id.account_quota_insufficient_funds_error).getVisibility() == View.VISIBLE);
        assertFalse(quota.findViewById(R.id.account_quota_continue_button).isEnabled());
        assertNull(nextStartedActivity());
    }

    @Test
    public void unpaidLinkPaymentWaitsUntilCancelled() throws Exception {
        installBrowser();
        order("100101");
        acceptTerms();
        StubServer.OrderSession session = payByLink(ADYEN, "pt-adyen-1001");
        comeBack(null);
        // The unpaid session is waited on behind a spinner with a cancel button, and nothing
        // starts meanwhile.
        waitFor("cancellable wait", () -> spinner() != null && spinner().getView() != null);
        assertNull(nextStartedActivity());
        click(spinner().requireView(), R.id.btn_cancel);
        waitFor("wait cancelled", () -> spinner() == null);

        // Once the stand-in answers waits for the paid session, the cancelled one has ended unanswered.
        session.paid = true;
        boolean[] answered = new boolean[1];
        // A wait of the test's own must get an answer now. That the app started nothing at that
        // point shows its cancelled wait is no longer acted on.
        VelveniaServer.getInstance().awaitOrderSessionCompletion(session.orderSessionId, new ResultCallback<String>() {
            public void onSuccess(String result) {
                answered[0] = true;
            }

            public void onFailure(Exception e) {
            }
        });
        waitFor("paid session", () -> answered[0]);
        assertNull(nextStartedActivity());

        // Cancelled or failed at the processor: coming back awaits nothing.
        payByLink(FRISBII, "pt-frisbii-1001");
        // A cancel redirect ends the attempt with no spinner left waiting.
        comeBack("velvenia-payment://cancel");
        assertNull(spinner());
        payByLink(ADYEN, "pt-adyen-1001");
        // A failed status in the accept redirect shows the processing error instead of waiting on
        // the session.
        comeBack("velvenia-payment://accept?status=failed");
        assertEquals(order.get().getString(R.string.error_processing_payment), dialogText());
        assertNull(spinner());
        assertNull(nextStartedActivity());
    }

    @Test
    public void paymentsThatCannotOpenGiveTheirDialogs() throws Exception {
        order("100101");
        List<PaymentScheme> schemes = VelveniaServer.getInstance().networkAdapter.acceptedPaymentSchemes;
        // Two schemes are put in front that cannot open here, so buttons 0 and 1 are theirs and
        // the former first button moves to index 2.
        schemes.add(0, AdyenPaymentScheme.fromJson(JsonParser.parseString(
                "{enabled:true,typeId:'CARD',ui:{name:'MobilePay',icon:'card'},vendor:{vendorId:'ADYEN',allowedPaymentMethods:['mobilepay']}}").getAsJsonObject()));
        schemes.add(1, FrisbiiPaymentScheme.fromJson(JsonParser.parseString(
                "{enabled:true,typeId:'CARD',ui:{name:'Google Pay',icon:'card'},vendor:{vendorId:'FRISBII',payment_method:'googlepay'}}").getAsJsonObject()));
        acceptTerms();
        button(0).performClick();
        // Each button's dialog is answered through dialogText before the next button is pressed,
        // so the texts cannot mix.
        assertEquals(order.get().getString(R.string.mobilepay_not_installed_message), dialogText());
        button(1).performClick();
        assertEquals(order.get().getString(R.string.google_pay_no_browser_message), dialogText());
        // A card payment with no browser at all gets as far as its link.
        button(2).performClick();
        assertEquals(order.get().getString(R.string.no_browser_installed_message), dialogText());
        assertNull(nextStartedActivity());
    }

    @Test
    public void failedDocumentCreationShowsAnError() throws Exception {
        order("100101");
        acceptTerms();
        // The uploaded file is gone from the file service, so the server refuses the document.
        StubServer.pdfFiles.clear();
        // EASYPAY is pressed because it opens no dialog of its own, so the dialog that follows is
        // the document error.
        button(EASYPAY).performClick();
        assertEquals(order.get().getString(R.string.network_problem), dialogText());
        assertNull(nextStartedActivity());
    }

    @Test
    public void paymentDialogsCloseWhenTheOrderIsRecreated() throws Exception {
        pay("100101", RELEASE);
        // Each payment dialog must close on recreation, and the buttons on the new instance must
        // still work afterwards, which button finds through order.get().
        dialog("payment_choice_password_tag");
        recreate("payment_choice_password_tag");
        button(GROUP).performClick();
        dialog("payment_choice_group_payment_tag");
        recreate("payment_choice_group_payment_tag");
        button(QUOTA).performClick();
        dialog("payment_choice_account_quota_tag");
        recreate("payment_choice_account_quota_tag");
        button(EASYPAY).performClick();
        assertEquals("VELVENIA_PAYMENT_CONNECTOR", transaction(jobStatus()).getPayMethod());
    }

    @Test
    public void balanceAfterTheQuotaDialogClosedIsDropped() throws Exception {
        pay("100101", QUOTA);
        View quota = dialog("payment_choice_account_quota_tag");
        type(quota, R.id.account_quota_library_card_number_input, "20001234");
        type(quota, R.id.account_quota_pin_input, "1234");
        // The continue click sends the card check, and back closes the dialog while the reply is
        // held. null means the late reply made no thread throw.
        assertNull(heldReplies(session("pt-quota-1001").orderSessionId, () -> {
            click(quota, R.id.account_quota_continue_button);
            back("payment_choice_account_quota_tag");
        }));
    }

    @Test
    public void groupReplyAfterTheDialogClosedIsDropped() throws Exception {
        pay("100101", GROUP);
        View group = dialog("payment_choice_group_payment_tag");
        type(group, R.id.group_payment_password, "staff-secret");
        // The same as above for the group password: submit, close with back, then let the held
        // reply arrive.
        assertNull(heldReplies(session("pt-group-1001").orderSessionId, () -> {
            click(group, R.id.submit_btn);
            back("payment_choice_group_payment_tag");
        }));
    }
}
