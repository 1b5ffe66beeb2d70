package velvenia.velvenia.model.payment;

/**
 * One pay type a device accepts, read with Gson from one entry of the "paytypes" array answered by
 * rest/v5/payments/types?deviceId=..., so the field names are the JSON keys:
 *
 * {
 *   "paytypeId": "3f1c...",               // sent back as paytypeId when creating an order session
 *   "deviceId": "a81b...",                // device the document ticket is made for
 *   "typeId": "RELEASE",                  // stable kind of pay type, e.g. RELEASE, GROUP, CARD
 *   "enabled": true,                      // false (or missing) gives no button
 *   "requiresSecureRelease": false,       // true forces secure release for this pay type
 *   "ui": { "name": "l10n:release-paytype-label", "icon": "release" },
 *   "vendor": { "vendorId": "VELVENIA" }
 * }
 *
 * vendorId picks the subclass (ADYEN, VELVENIA, ENVISIONWARE, ACCOUNT_QUOTA, FRISBII,
 * VELVENIA_PAYMENT_CONNECTOR). An ADYEN vendor also carries "allowedPaymentMethods" (array of
 * strings, e.g. ["scheme", "mobilepay"]), a FRISBII vendor "payment_method" (a string, e.g.
 * "card" or "googlepay").
 */
public abstract class PaymentScheme {
    private String paytypeId;
    private String deviceId;
    private String typeId;
    private boolean enabled;
    private boolean requiresSecureRelease;
    private UI ui;

    public String getPaytypeId() {
        return paytypeId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTypeId() {
        return typeId;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean requiresSecureRelease() {
        return requiresSecureRelease;
    }

    public UI getUi() {
        return ui;
    }

    public abstract Vendor getVendor();

    /**
     * The "vendor" object of a pay type; subclasses extend it with their vendor's own keys.
     */
    public static class Vendor {
        public String vendorId;
    }
}
