/*
 * Payment group with id and name; toString returns only displayName.
 */
package velvenia.velvenia.model.payloads.models.paymentFlows;

public class PaymentGroup {
  public String groupId;
  public String displayName;

	@Override
	public String toString() {
		return displayName;
	}
}
