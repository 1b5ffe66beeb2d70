/*
 * Receives events from an Adyen sessions card component, typed to CardComponentState so submit and
 * state-change events carry card-specific state. Loading, additional-details, state-change, submit
 * and permission events are passed straight to the SessionComponentCallback defaults through
 * super.
 */
package velvenia.velvenia.model.payment

import com.adyen.checkout.card.CardComponentState
import com.adyen.checkout.components.core.ActionComponentData
import com.adyen.checkout.components.core.ComponentError
import com.adyen.checkout.components.core.PaymentComponentState
import com.adyen.checkout.components.core.action.Action
import com.adyen.checkout.core.PermissionHandlerCallback
import com.adyen.checkout.sessions.core.SessionComponentCallback
import com.adyen.checkout.sessions.core.SessionPaymentResult

class AdyenComponentCallback: SessionComponentCallback<CardComponentState> {
    override fun onLoading(isLoading: Boolean) {
        super.onLoading(isLoading)
    }

    /**
     * The Boolean from the default implementation is returned unchanged to the component, so the
     * decision on how these details are handled stays with the library.
     */
    override fun onAdditionalDetails(actionComponentData: ActionComponentData): Boolean {
        return super.onAdditionalDetails(actionComponentData)
    }

    override fun onAction(action: Action) {
        TODO("Not yet implemented")
    }

    override fun onError(componentError: ComponentError) {
        TODO("Not yet implemented")
    }

    override fun onFinished(result: SessionPaymentResult) {
        TODO("Not yet implemented")
    }

    override fun onStateChanged(paymentComponentState: CardComponentState) {
        super.onStateChanged(paymentComponentState)
    }

    /**
     * Submission is not intercepted here; the default's Boolean result goes back to the component
     * as is.
     */
    override fun onSubmit(paymentComponentState: CardComponentState): Boolean {
        return super.onSubmit(paymentComponentState)
    }

    override fun onPermissionRequest(permission: String, callback: PermissionHandlerCallback) {
        super.onPermissionRequest(permission, callback)
    }
}
