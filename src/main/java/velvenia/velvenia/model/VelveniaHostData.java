/*
 * Holds one host's tax settings (whether VAT is added, the VAT rate, a tax id and an address)
 * under a host id that cannot change after construction. It is passed between Android components
 * as a Parcelable, and fromDBCursor builds it from a database row.
 */
package velvenia.velvenia.model;

import android.os.Parcel;
import android.os.Parcelable;

import velvenia.velvenia.memoryManagement.databaseHelpers.CustomCursor;

public class VelveniaHostData implements Parcelable {
    private boolean addVAT = true;
    /**
     * This class has no getter or setter for the rate, so only the Parcel constructor can replace
     * the 0.25 default.
     */
    private float VATRate = 0.25f;
    private String taxId;
    private final String hostId;
    private String address = "";

    /**
     * Must read in the order writeToParcel writes: hostId, addVAT, VATRate, taxId, address.
     */
    public VelveniaHostData(Parcel in) {
        hostId = in.readString();
        addVAT = in.readByte() != 0;
        VATRate = in.readFloat();
        taxId = in.readString();
        address = in.readString();
    }

    public VelveniaHostData(String hostId) {
        this.hostId = hostId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hostId);
        dest.writeByte((byte) (addVAT ? 1 : 0));
        dest.writeFloat(VATRate);
        dest.writeString(taxId);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VelveniaHostData> CREATOR = new Creator<VelveniaHostData>() {
        @Override
        public VelveniaHostData createFromParcel(Parcel in) {
            return new VelveniaHostData(in);
        }

        @Override
        public VelveniaHostData[] newArray(int size) {
            return new VelveniaHostData[size];
        }
    };

    public boolean isAddVAT() {
        return addVAT;
    }

    public void setAddVAT(boolean addVAT) {
        this.addVAT = addVAT;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public String getHostId() {
        return hostId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Only the tax number comes from the row. The host id is an empty string, and VAT stays on at
     * 0.25 with an empty address.
     */
    public static VelveniaHostData fromDBCursor(CustomCursor crsHost) {
        VelveniaHostData oHost = new VelveniaHostData("");

        oHost.setTaxId(crsHost.getString("KEY_HOST_TAX_NO"));

        return oHost;
    }
}
