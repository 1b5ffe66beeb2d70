/*
 * Gson target holding an order session's total price and currency.
 */
package velvenia.velvenia.model.payloads;

public class OrderSessionPrice {

	public int totalPrice;
	public String currency;

}
