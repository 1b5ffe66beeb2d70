/*
 * Gson target listing the payment flows an order session offers. The final fields start as null,
 * and Gson fills by reflection only those present in the JSON.
 */
package velvenia.velvenia.model.payloads.models;

import velvenia.velvenia.model.payloads.models.paymentFlows.AccountQuotaPaymentFlow;
import velvenia.velvenia.model.payloads.models.paymentFlows.AdyenComponentPaymentFlow;
import velvenia.velvenia.model.payloads.models.paymentFlows.GroupPaymentFlow;
import velvenia.velvenia.model.payloads.models.paymentFlows.LinkPaymentFlow;

public class PaymentFlows {
	public final LinkPaymentFlow link = null;
	public final AdyenComponentPaymentFlow adyenComponent = null;
	public final AccountQuotaPaymentFlow accountQuota = null;
	public final GroupPaymentFlow payWithPassword = null;
}
