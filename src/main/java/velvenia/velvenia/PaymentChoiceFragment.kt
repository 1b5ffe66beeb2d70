/*
 * Shows the accepted payment schemes as buttons in a dialog and takes a tapped choice through to a
 * paid or released print job. A choice runs its scheme's local checks, then
 * `processPaymentRequest` uploads the document ticket, `onDocumentCreated` asks the server for an
 * order session, and `executePaymentFlow` dispatches on the vendor. The order is released to
 * `JobStatusActivity` at once, or completed through a sub-dialog, a browser page or an
 * order-session wait ending in `handleOrderSessionSuccess`. The flow depends on
 * `pickedVendor`/`pickedType` set at tap time, on `orderSessionId`, which `onResume` uses to
 * resume waiting after a browser returns, and on the shared `NetworkAdapter`'s secure-release
 * flags.
 */
package velvenia.velvenia

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.util.Locale
import java.util.Optional

import org.json.JSONObject

import velvenia.velvenia.customControls.PaytypeButtonView
import velvenia.velvenia.customControls.VelveniaDialog
import velvenia.velvenia.model.VelveniaDocument
import velvenia.velvenia.model.VelveniaHostData
import velvenia.velvenia.model.VelveniaTransaction
import velvenia.velvenia.model.PrinterData
import velvenia.velvenia.model.accountquota.AccountQuotaCredentials
import velvenia.velvenia.model.GroupPaymentFragmentResult
import velvenia.velvenia.model.payloads.CreateOrderSession
import velvenia.velvenia.model.payloads.OrderSession
import velvenia.velvenia.model.payloads.OrderSessionResult
import velvenia.velvenia.model.payloads.models.PaytypeClientData
import velvenia.velvenia.model.payloads.models.PrintJobTicket
import velvenia.velvenia.model.payment.PaymentScheme
import velvenia.velvenia.model.payment.schemes.AccountQuotaPaymentScheme
import velvenia.velvenia.model.payment.schemes.AdyenPaymentScheme
import velvenia.velvenia.model.payment.schemes.EasyPayPaymentScheme
import velvenia.velvenia.model.payment.schemes.EnvisionWarePaymentScheme
import velvenia.velvenia.model.payment.schemes.FrisbiiPaymentScheme
import velvenia.velvenia.model.payment.schemes.VelveniaPaymentScheme
import velvenia.velvenia.network.CallHolder
import velvenia.velvenia.network.NetworkAdapter
import velvenia.velvenia.network.VelveniaAPIException
import velvenia.velvenia.network.VelveniaServer
import velvenia.velvenia.tools.CustomTabsInstance
import velvenia.velvenia.tools.VelveniaApplication
import velvenia.velvenia.tools.VelveniaMediaSize
import velvenia.velvenia.tools.ResultCallback
import velvenia.velvenia.tools.paperformat.PaperFormat
import velvenia.velvenia.tools.paperformat.PaperFormatFactory

/**
 * Expects "transaction", "document", "velveniaHostData" and "printerData" parcelables in its
 * arguments. Many methods cast `requireActivity()` to `OrderInfoActivity`, so it must be hosted by
 * that activity.
 */
class PaymentChoiceFragment : DialogFragment() {
    /**
     * Holds only the most recently created error dialog; each `showErrorDialog` or browser-missing
     * dialog replaces the reference.
     */
    private var errorDialog: VelveniaDialog? = null
    var application: VelveniaApplication? = null

    private var transaction: VelveniaTransaction? = null
    private var document: VelveniaDocument? = null
    private var velveniaHostData: VelveniaHostData? = null
    private var printerData: PrinterData? = null
    private var networkAdapter: NetworkAdapter? = null

    /**
     * Empty until `pickScheme` runs. `executePaymentFlow` reads these later to choose the flow,
     * and `onResume` checks the vendor for "ADYEN" or "FRISBII".
     */
    private var pickedVendor: String = ""
    private var pickedType: String = ""
    private var paymentMethodsContainer: LinearLayout? = null
    /**
     * Set from the release keyword or the EnvisionWare user id and passed to `JobStatusActivity`
     * as "nameEntered".
     */
    private var nameEntered: String = ""
    private var cancelButton: Button? = null
    private var securityCodeToggleView: LinearLayout? = null
    private var securityCodeInfoView: LinearLayout? = null
    private var securityCodeToggleButton: Button? = null
    private var securityCodeCheckbox: CheckBox? = null
    private var securityInfoViewLabel: TextView? = null
    private var fragmentContainer: FrameLayout? = null

    private var loadingFragment: LoadingSpinnerFragment? = null
    /**
     * Handle of the running order-session wait. `cancelOrderSessionAwait` cancels it and sets it
     * back to null.
     */
    private var orderSessionAwait: CallHolder? = null
    /**
     * Set when the server creates an order session. `awaitOrderSessionResult` clears it, so one
     * session is awaited at most once from `onResume`. `handleDeepLink` clears it on cancel,
     * rejection or failure, so returning to this screen does not start a wait.
     */
    private var orderSessionId: String? = null

    /**
     * Stretches the dialog window to the full screen width with a height that wraps its content,
     * on a white background.
     */
    override fun onStart() {
        super.onStart()
        getDialog()?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.background_white,
                    null
                )
            )
        }
    }

    /**
     * Resumes the payment after the user comes back, for example from a Custom Tab opened for a
     * link payment. With `pickedVendor` "FRISBII" and an `orderSessionId` still set, this starts
     * the wait. The non-cancellable spinner from `initCreateOrderSession` is hidden first;
     * `awaitOrderSessionResult` then shows a cancellable one.
     */
    override fun onResume() {
        super.onResume()
        hideLoadingSpinner()
        orderSessionId?.let {
            if (orderSessionAwait != null || pickedVendor.equals("ADYEN") || pickedVendor.equals("FRISBII")) {
                awaitOrderSessionResult(it)
            }
        }
    }

    /**
     * Reads the return URI of an external payment page. The host is checked before the status, so
     * a "cancel" host wins over any status. Any other status leaves `orderSessionId` set, so a
     * later `onResume` still waits for the result. A "failed" status also shows an error dialog.
     */
    fun handleDeepLink(data: Uri?) {
        data?.let {
            val host = it.host ?: ""
            val status = it.getQueryParameter("status") ?: ""
            when {
                host == "cancel" -> {
                    orderSessionId = null
                }
                status == "rejected" -> {
                    orderSessionId = null
                }
                status == "failed" -> {
                    orderSessionId = null
                    val title = getString(R.string.error)
                    val message = getString(R.string.error_processing_payment)
                    showErrorDialog(title, message) {}
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The order of the calls below matters: `initData` sets `networkAdapter`, which
        // `initViews` (through `setupSecurityCodeView`) and `enablePaymentOptions` dereference
        // with `!!`.
        val rootView = inflater.inflate(R.layout.fragment_payment_choice_alternative, container, false)

        initData(savedInstanceState)

        initViews(rootView)

        enablePaymentOptions()

        setupEvents()

        getDialog()?.setTitle(R.string.title_activity_payment_choice)
        application = VelveniaApplication.getInstance()

        // On an EnvisionWare device the chooser is hidden and the EnvisionWare flow starts at
        // once. The `!!` throws if the activity has no EnvisionWare scheme.
        if (isEnvisionWareDevice()) {
            rootView.visibility = View.GONE
            val activity = requireActivity() as OrderInfoActivity
            val envisionware = activity.getFirstPaymentSchemeOfType(EnvisionWarePaymentScheme::class.java)
            choiceEnvisionWare(envisionware!!)

        }

        return rootView
    }

    /**
     * Returns false while the fragment is detached from any activity.
     */
    fun isEnvisionWareDevice(): Boolean {
        return activity?.let {
            (it as OrderInfoActivity).isEnvisionWareDevice()
        } ?: false
    }

    /**
     * Stops any pending order-session wait and resets the adapter's deferred-release state when
     * the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        cancelOrderSessionAwait()
    }

    /**
     * Flow for a VELVENIA "RELEASE" scheme. `OrderPrintFragment` asks for a release keyword, which
     * goes to the server as `releaseKeyword` and is also kept as `nameEntered`. A failure does
     * nothing, so the chooser stays open.
     */
    private fun choiceOrderPrint(scheme: VelveniaPaymentScheme) {
        cancelOrderSessionAwait()
        pickScheme(scheme)
        val args = Bundle()
        args.putParcelable("printerData", printerData)
        args.putParcelable("velveniaHostData", velveniaHostData)
        args.putParcelable("transaction", transaction)
        args.putParcelable("document", document)

        val orderPrintFragment = OrderPrintFragment(object : ResultCallback<String> {
            override fun onSuccess(result: String?) {
                val data = PaytypeClientData()
                data.releaseKeyword = result

                nameEntered = result ?: ""
                processPaymentRequest(scheme, data)
            }

            override fun onFailure(e: Exception) {
            }
        })
        orderPrintFragment.arguments = args
        orderPrintFragment.show(requireActivity().supportFragmentManager, "payment_choice_password_tag")
    }

    /**
     * Used by schemes that send no client data of their own.
     */
    private fun processPaymentRequest(scheme: PaymentScheme) {
        processPaymentRequest(scheme, PaytypeClientData())
    }

    /**
     * The ticket is built on the calling thread; the printer checks run on a new thread because
     * `getDeviceStatus()` is called without a callback and its result is used directly. With
     * secure release enabled, or for "RELEASE" types, the printer is not checked and the document
     * is uploaded straight away. Any other type is stopped by a denied printer or a missing paper
     * format.
     */
    private fun processPaymentRequest(scheme: PaymentScheme, paytypeClientData: PaytypeClientData) {
        val ticket = networkAdapter!!.createDocumentTicket(scheme.deviceId, document!!)
        val typeId = scheme.typeId
        val secureReleaseEnabled = networkAdapter!!.secureReleaseEnabled

        Thread {
            if (secureReleaseEnabled) {
                createDocument(ticket, scheme, paytypeClientData)
            } else if (typeId == "RELEASE") {
                createDocument(ticket, scheme, paytypeClientData)
            } else {
                val velveniaServer = velveniaServer()!!

                val printer = velveniaServer.getDeviceStatus().printer()

                // A non-null deny reason blocks the job. "OFFLINE" gets its own message and every
                // other reason gets the generic printer error.
                if (printer.denyJobsReason() != null) {
                    val title: String
                    val message: String
                    if (printer.denyJobsReason() == "OFFLINE") {
                        title = getString(R.string.printer_offline_title)
                        message = getString(R.string.printer_offline_message)
                    } else {
                        title = getString(R.string.printer_other_error_title)
                        message = getString(R.string.printer_other_error_message)
                    }

                    showErrorDialog(title, message) {}
                    return@Thread
                }

                val paperFormat = getPaperFormat(ticket)
                // Skipped when `printerData` says to ignore the printer's paper formats.
                if (!printerData!!.ignoreAvailablePaperFormats() &&
                    !paperFormatsAvailable(printer.paperFormatsAvailable(), paperFormat)
                ) {

                    val title = getString(R.string.paper_format_unavailable_title)
                    val message = getString(R.string.paper_format_unavailable_message)
                    showErrorDialog(title, message) {}

                    return@Thread
                }

                createDocument(ticket, scheme, paytypeClientData)
            }
        }.start()
    }

    /**
     * Uploads the ticket; the callback carries whether this scheme itself requires secure release.
     * Does nothing if `velveniaServer()` returns null.
     */
    private fun createDocument(
        ticket: JSONObject,
        scheme: PaymentScheme,
        paytypeClientData: PaytypeClientData
    ) {
        velveniaServer()?.createDocument(
            ticket,
            onDocumentCreated(scheme, paytypeClientData, scheme.requiresSecureRelease())
        )
    }

    /**
     * A null list means the printer reports no formats, and the job is allowed. A list, even an
     * empty one, must contain the format's string form; an empty list therefore always rejects.
     */
    private fun paperFormatsAvailable(
        paperFormatsAvailable: List<String>?,
        paperFormat: PaperFormat
    ): Boolean {
        return if (paperFormatsAvailable == null) {
            true
        } else {
            paperFormatsAvailable.contains(paperFormat.toString())
        }
    }

    /**
     * Reads `ticket.print.media_size`, where width and height are strings of microns. For example
     * "210000" and "297000" become `VelveniaMediaSize(210000, 297000)`, which the factory maps to
     * a `PaperFormat`. A missing key throws `JSONException`, and a non-integer value throws
     * `NumberFormatException`.
     */
    private fun getPaperFormat(ticket: JSONObject): PaperFormat {
        val mediaSizeJson = ticket.getJSONObject("ticket")
            .getJSONObject("print")
            .getJSONObject("media_size")
        val mediaSize = VelveniaMediaSize(
            Integer.parseInt(mediaSizeJson.getString("width_microns")),
            Integer.parseInt(mediaSizeJson.getString("height_microns"))
        )
        val paperFormatFactory: PaperFormatFactory = PaperFormatFactory.getInstance(
            requireContext().applicationContext
        )

        return paperFormatFactory.fromVelveniaMediaSize(mediaSize)
    }

    /**
     * On success the returned string is the new document id. It is stored on `document` and sent
     * as the only entry of `printerIds`. Secure release is requested when the user toggle is on or
     * the scheme requires it. The locale is the device default as a language tag, such as "en-US".
     */
    private fun onDocumentCreated(
        scheme: PaymentScheme,
        paytypeClientData: PaytypeClientData,
        secureReleaseRequired: Boolean,
    ): ResultCallback<String> {
        return object : ResultCallback<String> {
            override fun onSuccess(result: String?) {
                document?.setDocumentId(result!!)

                val printerIds = arrayOf(result!!)
                val paytypeId = scheme.getPaytypeId()

                val secureReleaseEnabled = networkAdapter!!.secureReleaseEnabled || secureReleaseRequired
                val locale = Locale.getDefault().toLanguageTag()

                val createOrderSession = CreateOrderSession(
                    printerIds,
                    paytypeId,
                    secureReleaseEnabled,
                    paytypeClientData,
                    locale
                )

                val typeId = scheme.typeId
                initCreateOrderSession(createOrderSession, typeId)
            }

            override fun onFailure(e: Exception) {
                // The failure arrives on the network thread, so the error dialog is shown on the
                // UI thread, unless the payment choice has been closed meanwhile.
                activity?.runOnUiThread {
                    showNetworkErrorDialog()
                }
            }
        }
    }

    /**
     * First attempt: one retry is allowed if the server reports an invalid paytype.
     */
    private fun initCreateOrderSession(createOrderSession: CreateOrderSession, typeId: String) {
        initCreateOrderSession(createOrderSession, typeId, true)
    }

    /**
     * The spinner cannot be cancelled while the session is being created. A "PAYTYPE_INVALID"
     * error with retry allowed reloads the paytypes and tries once more with retry off, so there
     * are at most two attempts. On the second failure the chooser closes and the invalid-paytype
     * dialog is shown.
     */
    private fun initCreateOrderSession(
        createOrderSession: CreateOrderSession,
        typeId: String,
        retryOnInvalidPaytype: Boolean
    ) {
        showLoadingSpinner(allowCancel = false)
        VelveniaServer.getInstance().createOrderSession(
            createOrderSession,
            object : ResultCallback<OrderSession> {
                override fun onSuccess(orderSession: OrderSession) {
                    // Stored before `executePaymentFlow`, whose branches check it.
                    orderSessionId = orderSession.orderSessionId
                    executePaymentFlow(orderSession)
                }

                override fun onFailure(e: Exception) {
                    Log.e("CREATE_ORDER_SESSION", "Error creating order session: " + e.message)

                    if (e is VelveniaAPIException) {
                        // Only a `VelveniaAPIException` has its response body parsed for a "code"
                        // field. Any other exception, or another code, falls through to the
                        // generic network error.
                        val body = JsonParser.parseString(e.response.body!!.string()).asJsonObject
                        val code = body.get("code")

                        if ("PAYTYPE_INVALID" == code?.asString) {
                            if (retryOnInvalidPaytype) {
                                handlePaytypeInvalid(createOrderSession, typeId)
                            } else {
                                requireActivity().runOnUiThread {
                                    hideLoadingSpinner()
                                    hidePaymentChoiceFragment()
                                    showInvalidPaytypeDialog()
                                }
                            }

                            return
                        }
                    }

                    e.printStackTrace()

                    requireActivity().runOnUiThread {
                        hideLoadingSpinner()
                        showNetworkErrorDialog()
                    }
                }

            })
    }

    /**
     * `loadPayTypes` runs on a background thread. The refreshed list is then searched on the UI
     * thread for a scheme with the same `typeId`, and its possibly changed `paytypeId` replaces
     * the one in the request. If no scheme matches, the payment is abandoned.
     */
    private fun handlePaytypeInvalid(createOrderSession: CreateOrderSession, typeId: String) {
        Thread {
            velveniaServer()?.loadPayTypes()
            requireActivity().runOnUiThread {
                val scheme = networkAdapter!!.acceptedPaymentSchemes
                    .firstOrNull { it.typeId == typeId }

                if (scheme != null) {
                    val updatedCreateOrderSession = createOrderSession.withPaytypeId(scheme.paytypeId)
                    initCreateOrderSession(updatedCreateOrderSession, typeId, false)
                } else {
                    hideLoadingSpinner()
                    hidePaymentChoiceFragment()
                    showInvalidPaytypeDialog()
                }
            }
        }.start()
    }

    private fun showInvalidPaytypeDialog() {
        val title = getString(R.string.invalid_paytype_title)
        val message = getString(R.string.invalid_paytype_message)
        showErrorDialog(title, message) {}
    }

    private fun showNetworkErrorDialog() {
        val title = getString(R.string.error)
        val message = getString(R.string.network_problem)
        showErrorDialog(title, message) {}
    }

    /**
     * Shows an OK-only dialog; `callback` is invoked when the user dismisses it.
     */
    private fun showErrorDialog(
        title: String,
        message: String,
        callback: VelveniaDialog.dialogDoneListener
    ) {
        errorDialog = VelveniaDialog()
        errorDialog!!.setText(title, message)
        errorDialog!!.showCancel(false)
        errorDialog!!.setTextOK(resources.getString(R.string.ok))
        errorDialog!!.showAndHandle(requireActivity().supportFragmentManager, callback)
    }

    /**
     * `orderSessionId` is cleared first so that a later `onResume` does not start a second wait
     * for the same session. Success is parsed into `OrderSessionResult` and handled on the UI
     * thread. A failure is only logged, skipping messages equal to "Canceled"; it neither shows a
     * dialog nor hides the spinner here.
     */
    fun awaitOrderSessionResult(orderSessionId: String) {
        this.orderSessionId = null

        val velveniaServer = VelveniaServer.getInstance()
        showLoadingSpinner()
        orderSessionAwait = velveniaServer.awaitOrderSessionCompletion(
            orderSessionId,
            object : ResultCallback<String> {
                override fun onSuccess(result: String?) {
                    requireActivity().runOnUiThread {
                        handleOrderSessionSuccess(OrderSessionResult.fromJSON(result))
                    }
                }

                override fun onFailure(e: Exception) {
                    if ((e.message ?: "") != "Canceled") {
                        Log.e("NBE", (e.message ?: "") + "\n" + e.stackTraceToString())
                    }
                }
            }
        )
    }

    private fun velveniaServer(): VelveniaServer? {
        return VelveniaServer.getInstance()
    }

    /**
     * Path for flows that go on without payment being completed here ("RELEASE" and the payment
     * connector). The transaction is marked as an "order" whose id and transaction id are both the
     * display id, with `paymentCompleted` false. The pay method comes from the tapped scheme.
     * `nameEntered` is always passed on.
     */
    private fun handleReleaseJobSuccess(
        orderSession: OrderSession
    ) {
        val orderId = orderSession.orderDisplayId
        transaction!!.orderId = orderId
        transaction!!.cardType = "order"
        transaction!!.setPayMethod(pickedVendor, Optional.of(pickedType))
        transaction!!.transactionId = orderId
        transaction!!.paymentCompleted = false

        // With secure release, the adapter is told to defer the release and is given the code;
        // `cancelOrderSessionAwait` resets both.
        if (orderSession.secureRelease) {
            networkAdapter!!.shouldDeferRelease = true
            networkAdapter!!.secureReleaseCode = orderSession.secureReleaseCode
        }

        val intent = Intent(requireActivity(), JobStatusActivity::class.java).apply {
            putExtra("printerData", printerData)
            putExtra("document", document)
            putExtra("transaction", transaction)
            putExtra("velveniaHostData", velveniaHostData)
            putExtra("nameEntered", nameEntered)
        }

        startActivity(intent)
    }

    /**
     * Path for a completed session. The pay method comes from the result's vendor and type rather
     * than from the tapped scheme. A null result leaves the order and transaction ids null but
     * still marks the payment completed. `nameEntered` is passed only for "ENVISIONWARE".
     */
    private fun handleOrderSessionSuccess(
        orderSessionResult: OrderSessionResult?
    ) {
        orderSessionResult?.let {
            if (it.secureReleaseCode != null) {
                networkAdapter!!.shouldDeferRelease = true
                networkAdapter!!.secureReleaseCode = it.secureReleaseCode
            }
        }

        transaction!!.orderId = orderSessionResult?.orderDisplayId
        transaction!!.transactionId = orderSessionResult?.orderDisplayId
        transaction!!.setPaymentCompleted(true)
        transaction!!.setPayMethod(orderSessionResult?.vendorId, orderSessionResult?.vendorType)

        PrintJobTicket(orderSessionResult, document, printerData)

        val activity = requireActivity() as OrderInfoActivity
        val intent = Intent(activity, JobStatusActivity::class.java).apply {
            putExtra("printerData", printerData)
            putExtra("document", document)
            putExtra("transaction", transaction)
            putExtra("velveniaHostData", velveniaHostData)

            if (transaction!!.isPayMethod("ENVISIONWARE")) {
                putExtra("nameEntered", nameEntered)
            }
        }
        activity.startActivity(intent)
    }

    private fun executePaymentFlow(orderSession: OrderSession) {
        // Set before dispatching so that every flow, including sub-dialogs, sees the session's
        // unit factor and VAT rate.
        transaction!!.majorMinorUnitFactor = orderSession.majorMinorUnitFactor
        transaction!!.setVATRate(orderSession.effectiveVatRate)

        // pickedVendor and pickedType were set by pickScheme when the button was tapped. VELVENIA
        // types other than RELEASE and GROUP do nothing. Every unlisted vendor is treated as an
        // electronic payment.
        when(pickedVendor) {
            "VELVENIA" -> {
                when (pickedType) {
                    "RELEASE" -> executeOrderPrintFlow(orderSession)
                    "GROUP" -> executeGroupPrintFlow(orderSession)
                }
            }

            "ACCOUNT_QUOTA" -> executeAccountQuotaFlow(orderSession)

            "ENVISIONWARE" -> executeEnvisionwareFlow()

            "VELVENIA_PAYMENT_CONNECTOR" -> executeEasypayFlow(orderSession)

            else -> executeElectronicPaymentFlow(orderSession)
        }
    }

    /**
     * Each of these flows goes on only while `orderSessionId` is set. `initCreateOrderSession`
     * sets it just before dispatching, and `handleDeepLink` or `awaitOrderSessionResult` can clear
     * it.
     */
    private fun executeOrderPrintFlow(orderSession: OrderSession) {
        if (orderSessionId != null) {
            handleReleaseJobSuccess(orderSession)
        }
    }

    /**
     * The EnvisionWare user id was already sent with the session, so this only waits for the
     * result.
     */
    private fun executeEnvisionwareFlow() {
        orderSessionId?.let { awaitOrderSessionResult(it) }
    }

    private fun executeEasypayFlow(orderSession: OrderSession) {
        if (orderSessionId != null) {
            handleReleaseJobSuccess(orderSession)
        }
    }

    private fun executeAccountQuotaFlow(orderSession: OrderSession) {
        if (orderSessionId != null) {
            showAccountQuotaFragment(orderSession)
        }
    }

    private fun executeGroupPrintFlow(orderSession: OrderSession) {
        if (orderSessionId != null) {
            showGroupFragment(orderSession)
        }
    }

    /**
     * Acts only when the session carries no Adyen component and has a link; otherwise nothing
     * happens here. A Google Pay capable browser is chosen when an accepted Frisbii scheme for the
     * picked vendor lists "googlepay"; otherwise any supported browser is used.
     */
    private fun executeElectronicPaymentFlow(orderSession: OrderSession) {
        val paymentFlows = orderSession.paymentFlows

        if (paymentFlows.adyenComponent == null) {
            paymentFlows.link?.let {
                val browserPackage = if (
                    networkAdapter!!.acceptedPaymentSchemes
                        .filterIsInstance<FrisbiiPaymentScheme>()
                        .any {
                        (it.vendor.vendorId == pickedVendor) && it.vendor.payment_method.contains("googlepay")
                    }
                ) getFirstAvailableGooglePayBrowser() else getFirstAvailableSupportedBrowser()

                setupBrowserPayment(it.url, browserPackage)
            }
        }
    }

    /**
     * Order is preference order: the first package that is installed and enabled is used.
     */
    private fun getSupportedBrowserPackageNames(): List<String> {
        return listOf(
            "com.android.chrome",
            "org.mozilla.firefox",
            "com.microsoft.emmx",
            "com.sec.android.app.sbrowser"
        )
    }

    /**
     * `getPackageInfo` throws `NameNotFoundException` for a package that is not installed, which
     * counts as unavailable, as does a disabled app. Returns null if no listed browser qualifies.
     */
    private fun getFirstAvailableSupportedBrowser(): String? {
        return getSupportedBrowserPackageNames().firstNotNullOfOrNull { pkg ->
            try {
                val appInfo = requireActivity().packageManager.getPackageInfo(pkg, 0).applicationInfo!!
                if (appInfo.enabled) pkg else null
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
    }

    /**
     * With no usable browser, an error dialog is shown, and on OK the wait and the spinner are
     * cleared. Otherwise the URL opens in a Custom Tab for the chosen package, and `onResume`
     * picks up the result when the user returns.
     */
    private fun setupBrowserPayment(url: String, browserPackageName: String?) {
        if (browserPackageName == null) {
            errorDialog = VelveniaDialog()
            errorDialog!!.setText(
                getString(R.string.no_browser_installed_title),
                getString(R.string.no_browser_installed_message)
            )
            errorDialog!!.showCancel(false)
            errorDialog!!.setTextOK(resources.getString(R.string.ok))
            errorDialog!!.showAndHandle(requireActivity().supportFragmentManager) { _ ->
                cancelOrderSessionAwait()
                hideLoadingSpinner()
            }
            return
        }

        val customTabsInstance =
            CustomTabsInstance(requireContext(), browserPackageName)

        customTabsInstance.startSession(url)
    }

    /**
     * The toggle row is shown only when secure release is both available and optional. The info
     * label is always shown. The checkbox starts from the adapter's current setting. Tapping the
     * toggle button flips the checkbox itself, and both paths write the new state back to the
     * adapter.
     */
    private fun setupSecurityCodeView() {
        setSecurityCodeViewVisibility(
            networkAdapter!!.secureReleaseAvailable &&
                    networkAdapter!!.secureReleaseOptional
        )
        setSecurityCodeInfoLabelText(getAppropriateSecurityCodeText())
        setSecurityCodeInfoLabelStyle()
        setSecurityCodeInfoVisibility(true)
        securityCodeCheckbox!!.isChecked = networkAdapter!!.secureReleaseEnabled
        securityCodeToggleButton!!.setOnClickListener { _ ->
            securityCodeCheckbox!!.isChecked = !securityCodeCheckbox!!.isChecked
            setSecurityCodeActive(securityCodeCheckbox!!.isChecked)
        }
        securityCodeCheckbox!!.setOnClickListener { _ ->
            setSecurityCodeActive(securityCodeCheckbox!!.isChecked)
        }
    }

    /**
     * Bold italic marks the cases where the user cannot choose: secure release is either
     * unavailable or mandatory.
     */
    private fun setSecurityCodeInfoLabelStyle() {
        if (!(networkAdapter!!.secureReleaseAvailable &&
                    networkAdapter!!.secureReleaseOptional)
        ) {
            securityInfoViewLabel!!.setTypeface(null, Typeface.BOLD_ITALIC)
        }
    }

    /**
     * Three cases. Not available gives the "off" text. Available and optional gives the general
     * info text. Available but not optional, that is forced, gives the "on" text.
     */
    private fun getAppropriateSecurityCodeText(): String {
        return when {
            !networkAdapter!!.secureReleaseAvailable -> {
                getString(R.string.security_code_info_off)
            }

            networkAdapter!!.secureReleaseOptional -> {
                getString(R.string.security_code_info)
            }

            else -> {
                getString(R.string.security_code_info_on)
            }
        }
    }

    private fun setSecurityCodeViewVisibility(isVisible: Boolean) {
        securityCodeToggleView!!.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setSecurityCodeInfoLabelText(text: String) {
        securityInfoViewLabel!!.text = text
    }

    private fun setSecurityCodeInfoVisibility(isVisible: Boolean) {
        securityCodeInfoView!!.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun initData(savedInstanceState: Bundle?) {
        // The saved state takes priority over the arguments, under the same keys. A null bundle,
        // or one without these keys, as the system's saved state after recreation is, falls back
        // to the arguments.
        val args = savedInstanceState?.takeIf { it.containsKey("transaction") } ?: requireArguments()

        // Read again from the server singleton on each call, so it follows whatever adapter the
        // server currently holds.
        networkAdapter = VelveniaServer.getInstance().networkAdapter
        transaction = args.getParcelable("transaction")
        document = args.getParcelable("document")
        velveniaHostData = args.getParcelable("velveniaHostData")
        printerData = args.getParcelable("printerData")
    }

    /**
     * Runs after `onCreateView`, so the fields are set a second time from the same source rules.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        initData(savedInstanceState)
    }

    /**
     * Must run after `initData`, because `setupSecurityCodeView` reads `networkAdapter`.
     */
    private fun initViews(rootView: View) {
        cancelButton = rootView.findViewById(R.id.paymentChoiceCancelButton)
        paymentMethodsContainer = rootView.findViewById(R.id.paymentChoiceButtonList)
        securityCodeToggleView = rootView.findViewById(R.id.paymentChoiceSecurityCodeToggle)
        securityCodeInfoView = rootView.findViewById(R.id.paymentChoiceSecurityCodeInfo)
        securityCodeToggleButton = rootView.findViewById(R.id.securityCodeToggleButton)
        securityCodeCheckbox = rootView.findViewById(R.id.securityCodeCheckbox)
        securityInfoViewLabel = rootView.findViewById(R.id.securityCodeLabel)
        fragmentContainer = rootView.findViewById(R.id.adyenFragmentContainer)
        setupSecurityCodeView()
    }

    private fun enablePaymentOptions() {
        // Within each group the original order is kept. For example, [Release, Adyen,
        // AccountQuota, Frisbii] gives the buttons Adyen, Frisbii, Release, AccountQuota.
        val schemes = networkAdapter!!.acceptedPaymentSchemes

        // Adyen/Frisbii buttons are listed before all other payment options
        val electronicPaymentSchemes = schemes.filter {
            it is AdyenPaymentScheme || it is FrisbiiPaymentScheme
        }
        electronicPaymentSchemes.forEach { enablePaymentOption(it) }

        schemes.filterNot { it is AdyenPaymentScheme || it is FrisbiiPaymentScheme }
            .forEach { enablePaymentOption(it) }
    }

    /**
     * A disabled scheme gets no button. Each enabled scheme gets one `PaytypeButtonView` with its
     * label, its icon and a click handler.
     */
    private fun enablePaymentOption(paymentScheme: PaymentScheme) {
        if (!paymentScheme.enabled()) {
            return
        }

        paymentMethodsContainer!!.addView(
            PaytypeButtonView(activity).apply {
                setLabel(getButtonLabel(paymentScheme))
                paymentScheme.ui.setIcon(this)
                setOnClickListener { _ -> selectPayment(paymentScheme) }
            }
        )
        paymentMethodsContainer!!.invalidate()
        paymentMethodsContainer!!.requestLayout()
    }

    /**
     * A label starting with "l10n:", in any letter case, names a built-in string. The key after
     * the prefix must match exactly: "L10N:card-paytype-label" shows the localized card label, but
     * "l10n:Card-paytype-label" or an unknown key is shown as is, prefix included. A null
     * `ui.name` throws.
     */
    private fun getButtonLabel(paymentScheme: PaymentScheme): String {
        val label = paymentScheme.ui.name!!
        var labelToSet = label

        if (label.lowercase().startsWith("l10n:")) {
            when (label.substring("l10n:".length)) {
                "card-paytype-label" -> {
                    labelToSet = getString(R.string.card_paytype_label)
                }

                "release-paytype-label" -> {
                    labelToSet = getString(R.string.release_paytype_label)
                }

                "group-paytype-label" -> {
                    labelToSet = getString(R.string.group_paytype_label)
                }

                "print-with-account-quota-icon-label" -> {
                    labelToSet = getString(R.string.account_quota_paytype_label)
                }

                "envisionware-paytype-label" -> {
                    labelToSet = getString(R.string.envisionware_paytype_label)
                }

                "easypay-paytype-label" -> {
                    labelToSet = getString(R.string.easypay_paytype_label)
                }
            }
        }

        return labelToSet
    }

    /**
     * Cancel clears any pending wait and secure-release state before closing the chooser.
     */
    private fun setupEvents() {
        cancelButton!!.setOnClickListener { _ ->
            cancelOrderSessionAwait()
            hidePaymentChoiceFragment()
        }
    }

    /**
     * Writes the user's choice straight to the shared adapter, which `processPaymentRequest` and
     * `onDocumentCreated` read later.
     */
    private fun setSecurityCodeActive(isOn: Boolean) {
        networkAdapter!!.secureReleaseEnabled = isOn
    }

    /**
     * Returns true at the first listed package that is installed. Unlike the browser checks, it
     * does not check whether the app is enabled.
     */
    fun isMobilePayInstalled(context: Context): Boolean {
        val packageManager = context.packageManager
        val mobilePayPackages =
            listOf("dk.danskebank.mobilepay", "fi.danskebank.mobilepay")

        mobilePayPackages.forEach {
            try {
                packageManager.getPackageInfo(it, 0)
                return true
            } catch (e: PackageManager.NameNotFoundException) {}
        }

        return false
    }

    /**
     * Dispatches on the scheme's subclass; a scheme matching no branch does nothing.
     */
    private fun selectPayment(scheme: PaymentScheme) {
        when (scheme) {
            is AdyenPaymentScheme -> choiceAdyen(scheme)

            is FrisbiiPaymentScheme -> choiceFrisbii(scheme)

            is EnvisionWarePaymentScheme -> choiceEnvisionWare(scheme)

            is EasyPayPaymentScheme -> choice(scheme)

            is VelveniaPaymentScheme -> choiceVelveniaPayment(scheme)

            is AccountQuotaPaymentScheme -> choice(scheme)
        }
    }

    /**
     * Blocks an Adyen scheme that allows "mobilepay" when no MobilePay app is installed; otherwise
     * it takes the common path.
     */
    private fun choiceAdyen(scheme: AdyenPaymentScheme) {
        val allowedPaymentMethods = scheme.vendor.allowedPaymentMethods
        if (allowedPaymentMethods.contains("mobilepay") && !isMobilePayInstalled(requireContext())) {
            showErrorDialog(
                getString(R.string.mobilepay_not_installed_title),
                getString(R.string.mobilepay_not_installed_message),
            ) { }
        } else {
            choice(scheme)
        }
    }

    /**
     * A shorter list than `getSupportedBrowserPackageNames`, used when Google Pay must work in the
     * browser.
     */
    private fun getGooglePaySupportedBrowserPackageNames(): List<String> {
        return listOf(
            "com.android.chrome",
            "com.microsoft.emmx",
        )
    }

    private fun getFirstAvailableGooglePayBrowser(): String? {
        return getGooglePaySupportedBrowserPackageNames().firstNotNullOfOrNull { pkg ->
            try {
                val appInfo = requireActivity().packageManager.getPackageInfo(pkg, 0).applicationInfo!!
                if (appInfo.enabled) pkg else null
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
    }

    /**
     * A Frisbii scheme offering "googlepay" is refused up front when no Google Pay capable browser
     * is available, rather than failing later in `executeElectronicPaymentFlow`.
     */
    private fun choiceFrisbii(scheme: FrisbiiPaymentScheme) {
        val paymentMethod = scheme.vendor.payment_method

        if (paymentMethod.contains("googlepay") && getFirstAvailableGooglePayBrowser() == null) {
            showErrorDialog(
                getString(R.string.google_pay_no_browser_title),
                getString(R.string.google_pay_no_browser_message),
            ) { }
        } else {
            choice(scheme)
        }
    }

    /**
     * No request is sent yet; `showEnvisionWareFragment` sends it once a user id is entered.
     */
    private fun choiceEnvisionWare(scheme: EnvisionWarePaymentScheme) {
        cancelOrderSessionAwait()
        pickScheme(scheme)

        showEnvisionWareFragment(scheme)
    }

    /**
     * Types other than "RELEASE" and "GROUP" are ignored, as are disabled schemes.
     */
    private fun choiceVelveniaPayment(scheme: VelveniaPaymentScheme) {
        cancelOrderSessionAwait()
        if (scheme.enabled()) {
            when (scheme.typeId) {
                "RELEASE" -> choiceOrderPrint(scheme)

                "GROUP" -> choice(scheme)
            }
        }
    }

    /**
     * Common path: clears the previous wait, records the choice for `executePaymentFlow`, then
     * starts the upload.
     */
    private fun choice(scheme: PaymentScheme) {
        cancelOrderSessionAwait()
        pickScheme(scheme)
        processPaymentRequest(scheme)
    }

    /**
     * Must run before `executePaymentFlow`, which reads these two fields to choose the flow.
     */
    private fun pickScheme(scheme: PaymentScheme) {
        this.pickedVendor = scheme.vendor.vendorId
        this.pickedType = scheme.typeId
    }

    /**
     * The variable is declared first so that the callbacks can refer to the fragment they belong
     * to. The user id goes to the server as `envisionwareUserId` and is kept as `nameEntered`.
     * Failure is handled as cancel: the sub-dialog and the chooser are removed, and on an
     * EnvisionWare device, where the chooser view was hidden, this dialog is dismissed as well.
     */
    private fun showEnvisionWareFragment(scheme: PaymentScheme) {
        val args = Bundle()
        var envisionWareFragment: EnvisionWareFragment? = null
        envisionWareFragment = EnvisionWareFragment(object : ResultCallback<String> {
            override fun onSuccess(userId: String?) {
                val paytypeClientData = PaytypeClientData()
                paytypeClientData.envisionwareUserId = userId

                nameEntered = userId ?: ""

                processPaymentRequest(scheme, paytypeClientData)
            }

            override fun onFailure(e: Exception) {
                onCancel()
            }

            override fun onCancel() {
                val fragment = envisionWareFragment
                if (fragment != null) {
                    val activity = requireActivity() as OrderInfoActivity
                    activity.removeFragment(fragment)
                    hidePaymentChoiceFragment()
                }
                if (isEnvisionWareDevice()) {
                    dismiss()
                }
            }
        })
        envisionWareFragment.arguments = args
        envisionWareFragment.show(
            requireActivity().supportFragmentManager,
            "payment_choice_envisionware_tag"
        )
    }

    /**
     * Removal goes through the host activity rather than `dismiss()`.
     */
    fun hidePaymentChoiceFragment() {
        val activity = requireActivity() as OrderInfoActivity
        activity.removeFragment(this@PaymentChoiceFragment)
    }

    /**
     * The password requirement is false whenever any part of `paymentFlows.accountQuota` is null.
     * On success, the wait starts before the authorization call, so the result of a successful
     * authorization arrives through that wait. "username" is the library card number, and
     * "password" is added only when a PIN is present. Cancel or failure removes both the
     * sub-dialog and the chooser.
     */
    private fun showAccountQuotaFragment(
        orderSession: OrderSession
    ) {
        hideLoadingSpinner()
        val requirePassword = orderSession.paymentFlows
            ?.accountQuota
            ?.requirePassword == true

        var accountQuotaFragment: AccountQuotaFragment? = null
        accountQuotaFragment = AccountQuotaFragment(
            orderSession,
            requirePassword,
            orderSession.majorMinorUnitFactor,
            object : ResultCallback<AccountQuotaCredentials> {
                override fun onSuccess(credentials: AccountQuotaCredentials) {
                    val fragment = accountQuotaFragment
                    if (fragment != null) {
                        val activity = requireActivity() as OrderInfoActivity
                        activity.removeFragment(fragment)
                    }

                    awaitOrderSessionResult(orderSession.orderSessionId)

                    val paymentParameters = JsonObject().apply {
                        addProperty("username", credentials.libraryCardNumber())

                        credentials.pinCode().ifPresent {
                            addProperty("password", it)
                        }
                    }

                    authorizePayment(paymentParameters, orderSession)
                }

                override fun onFailure(e: Exception) {
                    onCancel()
                }

                override fun onCancel() {
                    val fragment = accountQuotaFragment
                    if (fragment != null) {
                        val activity = requireActivity() as OrderInfoActivity
                        activity.removeFragment(fragment)
                        hidePaymentChoiceFragment()
                    }
                }
            })

        accountQuotaFragment.show(
            requireActivity().supportFragmentManager,
            "payment_choice_account_quota_tag"
        )
    }

    fun authorizePayment(
        paymentParameters: JsonObject,
        orderSession: OrderSession
    ) {
        // Only failure is handled here. On success the result arrives through the order-session
        // await started before this call. A failure also stops that await and hides its spinner.
        velveniaServer()?.authorizePayment(orderSession.paymentId, paymentParameters, object : ResultCallback<JsonObject> {
                override fun onFailure(e: Exception) {
                    Log.e("AUTHORIZE_PAYMENT", "Error authorizing payment: " + e.message)
                    e.printStackTrace()
                    showNetworkErrorDialog()

                    cancelOrderSessionAwait()
                    hideLoadingSpinner()
                }
            }
        )
    }

    /**
     * `payWithPassword` tells the group dialog whether group and PIN are required. On success the
     * dialog is removed and the session result is awaited. Cancel or failure removes only the
     * group dialog and leaves the chooser open, unlike the account-quota flow.
     */
    private fun showGroupFragment(orderSession: OrderSession) {
        hideLoadingSpinner()
        val requireGroupAndPin = orderSession.paymentFlows.payWithPassword

        var groupPaymentFragment: GroupPaymentFragment? = null
        groupPaymentFragment = GroupPaymentFragment(
            orderSession,
            requireGroupAndPin,
            object : ResultCallback<GroupPaymentFragmentResult> {
                override fun onSuccess(result: GroupPaymentFragmentResult) {
                    val fragment = groupPaymentFragment
                    if (fragment != null) {
                        val activity = requireActivity() as OrderInfoActivity
                        activity.removeFragment(fragment)
                    }

                    awaitOrderSessionResult(orderSession.orderSessionId)
                }

                override fun onFailure(e: Exception) {
                    onCancel()
                }

                override fun onCancel() {
                    val fragment = groupPaymentFragment
                    if (fragment != null) {
                        val activity = requireActivity() as OrderInfoActivity
                        activity.removeFragment(fragment)
                    }
                }
            }
        )

        groupPaymentFragment.show(
            requireActivity().supportFragmentManager,
            "payment_choice_group_payment_tag"
        )
    }

    /**
     * Any current spinner is hidden first, so at most one is tracked. Cancelling a spinner that
     * allows it stops the order-session wait. The spinner is not added to the back stack and
     * slides in and out from the bottom.
     */
    private fun showLoadingSpinner(
        allowCancel: Boolean = true,
    ) {
        hideLoadingSpinner()
        loadingFragment = LoadingSpinnerFragment(allowCancel) { _ ->
            cancelOrderSessionAwait()
        }
        val showLoadingSpinnerTransaction = requireActivity()
            .supportFragmentManager
            .beginTransaction()
            .disallowAddToBackStack()
            .setCustomAnimations(
                R.animator.slide_in_bottom, // enter
                R.animator.slide_out_bottom // exit
            )

        loadingFragment?.show(showLoadingSpinnerTransaction, null)
    }

    /**
     * Dismisses the tracked spinner, if any; the reference itself is kept.
     */
    private fun hideLoadingSpinner() {
        loadingFragment?.dismiss()
    }

    /**
     * Besides stopping the wait, this resets the adapter's deferred-release flag and code, so a
     * previous session's secure-release code cannot carry over into a new choice. It can be called
     * repeatedly; with no pending wait, only the adapter fields change.
     */
    private fun cancelOrderSessionAwait() {
        networkAdapter!!.shouldDeferRelease = false
        networkAdapter!!.secureReleaseCode = ""

        orderSessionAwait?.cancel()
        orderSessionAwait = null
    }

    companion object {
        const val isReleaseVersion = true

        const val PAYMENT_TYPE_ORDER: String = "payment_type_order"
        const val PAYMENT_CHOICE_FRAGMENT_TAG = "fragment_payment_choice"
    }
}
