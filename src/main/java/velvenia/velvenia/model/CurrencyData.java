package velvenia.velvenia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Per-currency settings with no setters, passed between components as a Parcelable.
 */
public class CurrencyData implements Parcelable {
    private final String currency;
    private final String merchantId;
    private final String appSwitchId;
    private final boolean mpo_enabled;

    /**
     * Creates a currency configuration object
     *
     * @param currency currency code
     * @param merchantId merchant identifier of the currency
     * @param appSwitchId app switch identifier of the currency
     * @param mpo_enabled True if MPO is enabled for the currency
     */
    public CurrencyData(String currency, String merchantId, String appSwitchId, boolean mpo_enabled) {
        this.currency = currency;
        this.merchantId = merchantId;
        this.appSwitchId = appSwitchId;
        this.mpo_enabled = mpo_enabled;
    }

    /**
     * Reads currency data from a {@link Parcel} object.
     *
     * @param incoming the parcel to be read from
     */
    public CurrencyData(Parcel incoming) {
        currency = incoming.readString();
        merchantId = incoming.readString();
        appSwitchId = incoming.readString();
        // The flag travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        mpo_enabled = incoming.readByte() != 0;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getAppSwitchId() {
        return appSwitchId;
    }

    public boolean isMpo_enabled() {
        return mpo_enabled;
    }

    public static final Creator<CurrencyData> CREATOR = new Creator<CurrencyData>() {
        @Override
        public CurrencyData createFromParcel(Parcel in) {
            return new CurrencyData(in);
        }

        @Override
        public CurrencyData[] newArray(int size) {
            return new CurrencyData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency);
        dest.writeString(merchantId);
        dest.writeString(appSwitchId);
        dest.writeByte((byte) (mpo_enabled ? 1 : 0));
    }
}
