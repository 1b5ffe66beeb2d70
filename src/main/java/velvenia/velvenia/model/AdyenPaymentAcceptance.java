/*
 * Builds a payment-acceptance record from the "vendor" object nested in a response, with Gson
 * filling the annotated fields, keeps that raw vendor object for later reading, and logs the
 * parsed values; toJson writes the four string fields back out as a flat object.
 */
package velvenia.velvenia.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class AdyenPaymentAcceptance {
    @SerializedName("payment_id")
    public String paymentId;
    @SerializedName("payment_methods")
    public String paymentMethods;
    @SerializedName("vendorId")
    public String vendorId;
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("accepted")
    public boolean paymentAccepted;
    private JsonObject vendorJson;

    /**
     * Private no-argument constructor for Gson's reflective creation; callers go through fromJson.
     */
    private AdyenPaymentAcceptance() {

    }

    public static AdyenPaymentAcceptance fromJson(JsonObject jsonObject) {
        // Input must hold a "vendor" object: if absent, Gson returns null for the null element and
        // the assignment below throws a NullPointerException.
        JsonObject vendorObject = jsonObject.getAsJsonObject("vendor");
        Gson gson = new Gson();
        AdyenPaymentAcceptance adyenPaymentAcceptance = gson.fromJson(vendorObject, AdyenPaymentAcceptance.class);

        adyenPaymentAcceptance.vendorJson = vendorObject;

        adyenPaymentAcceptance.logProperties();

        return adyenPaymentAcceptance;
    }

    public JsonObject getVendorJson() {
        return vendorJson;
    }

    public JsonObject toJson() {
        JsonObject order = new JsonObject();
        order.addProperty("payment_id", paymentId);
        order.addProperty("payment_methods", paymentMethods);
        order.addProperty("vendorId", vendorId);
        order.addProperty("order_id", orderId);
        return order;
    }

    private void logProperties() {
        Log.d("ADYEN", "Payment Id: " + paymentId);
        Log.d("ADYEN", "Order Id: " + orderId);
        Log.d("ADYEN", "Payment Methods: " + paymentMethods);
        Log.d("ADYEN", "Vendor Id: " + vendorId);
        Log.d("ADYEN", "Payment Accepted: " + paymentAccepted);
    }
}
