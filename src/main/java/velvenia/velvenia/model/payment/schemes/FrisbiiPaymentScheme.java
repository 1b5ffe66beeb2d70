/*
 * Gson maps the scheme JSON onto this subclass. Its vendor is a FrisbiiVendor, which also takes a
 * payment_method string by the same field name, so getVendor returns the narrower type.
 */
package velvenia.velvenia.model.payment.schemes;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import velvenia.velvenia.model.payment.PaymentScheme;

public class FrisbiiPaymentScheme extends PaymentScheme {
    private FrisbiiVendor vendor;

    public static FrisbiiPaymentScheme fromJson(JsonObject json) {
        return new Gson().fromJson(json, FrisbiiPaymentScheme.class);
    }

    @Override
    public FrisbiiVendor getVendor() {
        return vendor;
    }

    public static class FrisbiiVendor extends Vendor {
        public String payment_method;
    }
}
