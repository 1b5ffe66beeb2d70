/*
 * Gson-filled price breakdown of an order: order fee, paytype fee, total and currency, exposed
 * only through getters.
 */
package velvenia.velvenia.model.payloads.models;

public class Price {
    private int orderFee;
    private int paytypeFee;
    private int totalPrice;
    private String currency;

    public int getOrderFee() {
        return orderFee;
    }

    public int getPaytypeFee() {
        return paytypeFee;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public String getCurrency() {
        return currency;
    }
}
