/*
 * Payment flow carrying a list of selectable payment groups.
 */
package velvenia.velvenia.model.payloads.models.paymentFlows;

import java.util.List;

public class GroupPaymentFlow {

	public List<PaymentGroup> groups;
}
