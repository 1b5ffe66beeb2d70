/*
 * Account quota flow settings; requirePassword is false when absent from JSON.
 */
package velvenia.velvenia.model.payloads.models.paymentFlows;

public class AccountQuotaPaymentFlow {
	public boolean requirePassword;
}
