/*
 * Payment flow whose only data is a url string.
 */
package velvenia.velvenia.model.payloads.models.paymentFlows;

public class LinkPaymentFlow {

	public String url;
}
