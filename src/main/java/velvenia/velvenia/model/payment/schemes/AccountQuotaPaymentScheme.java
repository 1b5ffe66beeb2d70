/*
 * Gson maps the scheme JSON onto this PaymentScheme subclass by field name, so a "vendor" key
 * fills the plain Vendor that getVendor returns; without that key it returns null.
 */
package velvenia.velvenia.model.payment.schemes;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import velvenia.velvenia.model.payment.PaymentScheme;

public class AccountQuotaPaymentScheme extends PaymentScheme {
    private Vendor vendor;

    public static AccountQuotaPaymentScheme fromJson(JsonObject json) {
        return new Gson().fromJson(json, AccountQuotaPaymentScheme.class);
    }

    @Override
    public Vendor getVendor() {
        return vendor;
    }
}
