package velvenia.velvenia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryData implements Parcelable {
    /**
     * Name of the company identifier
     */
    private String companyIdentifierName;
    /**
     * Name of the tax
     */
    private String vatName;
    /**
     * Fraction of tax
     */
    private Double regionVatRate;

    /**
     * major unit factor for the country
     */
    private int majorMinorUnitFactor;

    /**
     * With no data, the factor defaults to 100 minor units per major unit, e.g. 250 minor units =
     * 2.50 major. A null rate marks it as unset.
     */
    public CountryData() {
        companyIdentifierName = null;
        vatName = null;
        regionVatRate = null;
        majorMinorUnitFactor = 100;
    }

    /**
     * The read order must match writeToParcel: two strings, a double, then an int. The rate is
     * never null after this constructor, even if it was null before parceling.
     */
    public CountryData(Parcel incoming) {
        companyIdentifierName = incoming.readString();
        vatName = incoming.readString();
        regionVatRate = incoming.readDouble();
        majorMinorUnitFactor = incoming.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyIdentifierName);
        dest.writeString(vatName);
        // A Parcel cannot hold a null double, so an unset rate is written as 0. After a round trip
        // an unset rate and a zero rate both read back as 0.0.
        dest.writeDouble(regionVatRate != null ? regionVatRate : 0);
        dest.writeInt(majorMinorUnitFactor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the name of the company identifier
     *
     * @return companyIdentifierName name of the company identifier
     */
    public String getCompanyIdentifierName() {
        return companyIdentifierName;
    }

    /**
     * Sets the name of the company identifier.
     *
     * @param companyIdentifierName name of the company identifier
     */
    public void setCompanyIdentifierName(String companyIdentifierName) {
        this.companyIdentifierName = companyIdentifierName;
    }

    /**
     * Returns the name of the tax
     *
     * @return vatName name of the tax
     */
    public String getVatName() {
        return vatName;
    }

    /**
     * Sets the name of the VAT tax.
     *
     * @param vatName name of the vat
     */
    public void setVatName(String vatName) {
        this.vatName = vatName;
    }

    /**
     * Sets the region tax rate
     *
     * @param regionVatRate region vat rate
     */
    public void setRegionVatRate(Double regionVatRate) {
        this.regionVatRate = regionVatRate;
    }

    /**
     * Returns the region vat rate
     *
     * @return regionVatRate the region vat rate
     */
    public Double getRegionVatRate() {
        return this.regionVatRate;
    }

    /**
     * Returns the major minor unit factor, how many minor units give one major unit
     *
     * @return majorMinorUnitFactor the major minor unit factor
     */
    public int getMajorMinorUnitFactor() {
        return this.majorMinorUnitFactor;
    }

    /**
     * Sets the number of minor units that make one major unit
     *
     * @param majorMinorUnitFactor the major minor unit factor
     */
    public void setMajorMinorUnitFactor(int majorMinorUnitFactor) {
        this.majorMinorUnitFactor = majorMinorUnitFactor;
    }

    public static final Creator<CountryData> CREATOR = new Creator<CountryData>() {
        @Override
        public CountryData createFromParcel(Parcel in) {
            return new CountryData(in);
        }

        @Override
        public CountryData[] newArray(int size) {
            return new CountryData[size];
        }
    };
}
