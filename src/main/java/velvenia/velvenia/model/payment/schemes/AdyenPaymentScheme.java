/*
 * Gson maps the scheme JSON onto this subclass. Its vendor is an AdyenVendor, which also carries
 * an allowedPaymentMethods list, so getVendor returns the narrower type and callers need no cast.
 */
package velvenia.velvenia.model.payment.schemes;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import velvenia.velvenia.model.payment.PaymentScheme;

public class AdyenPaymentScheme extends PaymentScheme {
    private AdyenVendor vendor;

    public static AdyenPaymentScheme fromJson(JsonObject json) {
        return new Gson().fromJson(json, AdyenPaymentScheme.class);
    }

    @Override
    public AdyenVendor getVendor() {
        return vendor;
    }

    public static class AdyenVendor extends Vendor {
        public List<String> allowedPaymentMethods;
    }
}
