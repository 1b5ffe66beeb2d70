/*
 * No fields; a non-null instance only means the JSON included it.
 */
package velvenia.velvenia.model.payloads.models.paymentFlows;

public class AdyenComponentPaymentFlow {

}
