/*
 * Holds one printer's identity, location, capability flags, prices and default media settings as
 * mutable fields, and carries them between Android components as a Parcelable. writeToParcel
 * writes each field in a fixed order and the private Parcel constructor reads them back in exactly
 * that order, so adding, removing or reordering a field means changing both in step. Two fields
 * need extra encoding: the nullable VAT rate is preceded by a presence byte, and the action set is
 * sent as a string list. fromDBCursor builds a partial instance from three cursor columns, and
 * hasPrintingLicense and getEffectiveVatRate derive answers from the stored state.
 */
package velvenia.velvenia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import velvenia.velvenia.memoryManagement.databaseHelpers.CustomCursor;

public class PrinterData implements Parcelable {
    String name;
    String displayName = "";
    String velveniaId;
    String connectorId = "";
    String gcpId;
    String ownerId;
    String hostId;
    String hostTaxId;
    String printerDescription = "";
    String locationDescription = "";
    String address = "";
    String accessHours = "";
    String currency;
    boolean duplexPossible = false;
    boolean blackWhitePossible = false;
    boolean colorPossible = false;
    int numOfPagesIncluded;
    /**
     * Starts at Integer.MAX_VALUE, the largest int, rather than 0 like the other counts and
     * prices, and keeps that value unless setMaxPages or the parcel replaces it.
     */
    int maxPages = Integer.MAX_VALUE;
    int minPrice;
    int pagePriceBW;
    int pagePriceColour;
    boolean availableOrderPrint;
    double latitude = 0;
    double longitude = 0;
    int colorType;
    int blackType;

    int defaultMediaWidth;
    int defaultMediaHeight;
    String defaultMediaId;

    public int getDefaultMediaHeight() {
        return defaultMediaHeight;
    }

    public void setDefaultMediaHeight(int defaultMediaHeight) {
        this.defaultMediaHeight = defaultMediaHeight;
    }

    public int getDefaultMediaWidth() {
        return defaultMediaWidth;
    }

    public void setDefaultMediaWidth(int defaultMediaWidth) {
        this.defaultMediaWidth = defaultMediaWidth;
    }

    public String getDefaultMediaId() {
        return defaultMediaId;
    }

    public void setDefaultMediaId(String defaultMediaId) {
        this.defaultMediaId = defaultMediaId;
    }

    /**
     * Starts as an empty object rather than null because writeToParcel calls toString on it, so it
     * must not be set to null before the object is parcelled.
     */
    JSONObject mediaSizeObj = new JSONObject();
    boolean colorDefault = false;
    boolean duplexDefault = false;
    private boolean isEnvisionWareDevice = false;
    /**
     * Empty until setAllowedDeviceActions runs, so hasPrintingLicense returns false for a fresh
     * instance or one built by fromDBCursor.
     */
    private Set<String> allowedDeviceActions = Collections.emptySet();
    /**
     * This makes the client ignore the available paper formats of the device.
     */
    private boolean ignoreAvailablePaperFormats = false;
    /**
     * Null means no location-specific rate is known; getEffectiveVatRate then uses the caller's
     * default, and the parcel encodes this case with a presence byte.
     */
    private Double locationVatRate = null;

    public PrinterData() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them; any mismatch shifts every later
     * read and yields wrong values rather than an error.
     */
    private PrinterData(Parcel in) {
        super();
        name = in.readString();
        displayName = in.readString();
        velveniaId = in.readString();
        connectorId = in.readString();
        gcpId = in.readString();
        ownerId = in.readString();
        hostId = in.readString();
        hostTaxId = in.readString();
        printerDescription = in.readString();
        locationDescription = in.readString();
        address = in.readString();
        accessHours = in.readString();
        currency = in.readString();
        duplexPossible = in.readByte() != 0;
        blackWhitePossible = in.readByte() != 0;
        colorPossible = in.readByte() != 0;
        numOfPagesIncluded = in.readInt();
        maxPages = in.readInt();
        minPrice = in.readInt();
        pagePriceBW = in.readInt();
        pagePriceColour = in.readInt();
        availableOrderPrint = in.readByte() != 0;
        latitude = in.readDouble();
        longitude = in.readDouble();
        colorType = in.readInt();
        blackType = in.readInt();
        defaultMediaHeight = in.readInt();
        defaultMediaWidth = in.readInt();
        defaultMediaId = in.readString();
        try {
            // Text that does not parse as JSON becomes an empty object instead of failing the
            // whole read, matching the field's empty default.
            mediaSizeObj = new JSONObject(in.readString());
        } catch (JSONException e) {
            mediaSizeObj = new JSONObject();
        }

        colorDefault = in.readByte() != 0;
        duplexDefault = in.readByte() != 0;
        // This flag travels as the string "true" or "false" rather than a byte, so it must be read
        // with readString here; any other string reads as false.
        isEnvisionWareDevice = Objects.equals(in.readString(), "true");
        var allowedActions = new ArrayList<String>();
        in.readStringList(allowedActions);
        // Set.copyOf collapses any duplicates and gives an unmodifiable set, the same shape
        // setAllowedDeviceActions stores.
        allowedDeviceActions = Set.copyOf(allowedActions);
        // Read at this position because writeToParcel writes it right after the action list, even
        // though the field is declared further down the class.
        majorMinorUnitFactor = in.readInt();
        ignoreAvailablePaperFormats = in.readByte() != 0;
        // Reads the double only when the presence byte is nonzero, mirroring the conditional
        // write; reading it unconditionally would consume bytes that were never written.
        locationVatRate = in.readByte() != 0 ? in.readDouble() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(velveniaId);
        dest.writeString(connectorId);
        dest.writeString(gcpId);
        dest.writeString(ownerId);
        dest.writeString(hostId);
        dest.writeString(hostTaxId);
        dest.writeString(printerDescription);
        dest.writeString(locationDescription);
        dest.writeString(address);
        dest.writeString(accessHours);
        dest.writeString(currency);
        dest.writeByte((byte) (duplexPossible ? 1 : 0));
        dest.writeByte((byte) (blackWhitePossible ? 1 : 0));
        dest.writeByte((byte) (colorPossible ? 1 : 0));
        dest.writeInt(numOfPagesIncluded);
        dest.writeInt(maxPages);
        dest.writeInt(minPrice);
        dest.writeInt(pagePriceBW);
        dest.writeInt(pagePriceColour);
        dest.writeByte((byte) (availableOrderPrint ? 1 : 0));
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(colorType);
        dest.writeInt(blackType);
        dest.writeInt(defaultMediaHeight);
        dest.writeInt(defaultMediaWidth);
        dest.writeString(defaultMediaId);
        // The JSON object goes out as its text form and is parsed back by the constructor.
        dest.writeString(mediaSizeObj.toString());
        dest.writeByte((byte) (colorDefault ? 1 : 0));
        dest.writeByte((byte) (duplexDefault ? 1 : 0));
        dest.writeString(isEnvisionWareDevice ? "true" : "false");
        // writeStringList needs a List, so the set is copied; the list order does not matter
        // because the reader turns it back into a set.
        dest.writeStringList(List.copyOf(allowedDeviceActions));
        dest.writeInt(majorMinorUnitFactor);
        dest.writeByte((byte) (ignoreAvailablePaperFormats ? 1 : 0));
        // A presence byte comes first so null can be told apart from a number: a rate of 0.07
        // writes byte 1 then 0.07, while null writes only byte 0.
        dest.writeByte((byte) (locationVatRate != null ? 1 : 0));
        if (locationVatRate != null) {
            dest.writeDouble(locationVatRate);
        }
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android finds this static CREATOR field to rebuild instances; createFromParcel routes to the
     * private constructor that reads the fields back.
     */
    public static final Creator<PrinterData> CREATOR = new Creator<>() {
        @Override
        public PrinterData createFromParcel(Parcel in) {
            return new PrinterData(in);
        }

        @Override
        public PrinterData[] newArray(int size) {
            return new PrinterData[size];
        }
    };

    public void markAsEnvisionWareDevice(boolean envisionWareDevice) {
        isEnvisionWareDevice = envisionWareDevice;
    }

    public boolean isEnvisionWareDevice() {
        return isEnvisionWareDevice;
    }

    public int getMajorMinorUnitFactor() {
        return majorMinorUnitFactor;
    }

    public void setMajorMinorUnitFactor(int majorMinorUnitFactor) {
        this.majorMinorUnitFactor = majorMinorUnitFactor;
    }

    private int majorMinorUnitFactor;

    public JSONObject getMediaSizeObj() {
        return mediaSizeObj;
    }

    public void setMediaSizeObj(JSONObject mediaSizeObj) {
        this.mediaSizeObj = mediaSizeObj;
    }


    public String getName() {
        // Unlike the other String getters, which can return null, this one maps a null name to an
        // empty string.
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getVelveniaId() {
        return velveniaId;
    }

    public void setVelveniaId(String velveniaId) {
        this.velveniaId = velveniaId;
    }

    public String getConnectorId() {
        return connectorId;
    }

    public void setConnectorId(String connectorId) {
        this.connectorId = connectorId;
    }

    public String getGcpId() {
        return gcpId;
    }

    /**
     * Stores into gcpId, the same field getGcpId and getDeviceId return.
     */
    public void setDeviceId(String gcpId) {
        this.gcpId = gcpId;
    }


    /**
     * @return The GCP id
     */
    public String getDeviceId() {
        return gcpId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getHostTaxId() {
        return hostTaxId;
    }

    public void setHostTaxId(String hostTaxId) {
        this.hostTaxId = hostTaxId;
    }

    public String getPrinterDescription() {
        return printerDescription;
    }

    public void setPrinterDescription(String printerDescription) {
        this.printerDescription = printerDescription;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAccessHours() {
        return accessHours;
    }

    public void setAccessHours(String accessHours) {
        this.accessHours = accessHours;
    }

    public boolean isDuplexPossible() {
        return duplexPossible;
    }

    public void setDuplexPossible(boolean duplexPossible) {
        this.duplexPossible = duplexPossible;
    }

    public boolean isBlackWhitePossible() {
        return blackWhitePossible;
    }

    public void setBlackWhitePossible(boolean blackWhitePossible) {
        this.blackWhitePossible = blackWhitePossible;
    }

    public boolean isColorPossible() {
        return colorPossible;
    }

    public void setColorPossible(boolean colorPossible) {
        this.colorPossible = colorPossible;
    }

    public int getPagePriceBW() {
        return pagePriceBW;
    }

    public void setPagePriceBW(int pagePriceBW) {
        this.pagePriceBW = pagePriceBW;
    }

    public int getPagePriceColour() {
        return pagePriceColour;
    }

    public void setPagePriceColour(int pagePriceColour) {
        this.pagePriceColour = pagePriceColour;
    }

    public int getNumOfPagesIncluded() {
        return numOfPagesIncluded;
    }

    public void setNumOfPagesIncluded(int numOfPagesIncluded) {
        this.numOfPagesIncluded = numOfPagesIncluded;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getMaxPages() {
        return maxPages;
    }

    public void setMaxPages(int maxPages) {
        this.maxPages = maxPages;
    }

    public int getBlackType() {
        return blackType;
    }

    public void setBlackType(int blackType) {
        this.blackType = blackType;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setAvailableOrderPrint(boolean availableOrderPrint) {
        this.availableOrderPrint = availableOrderPrint;
    }

    public boolean isAvailableOrderPrint() {
        return availableOrderPrint;
    }

    public boolean isColorDefault() {
        return colorDefault;
    }

    public boolean isDuplexDefault() {
        return duplexDefault;
    }

    public void setColorDefault(boolean colorDefault) {
        this.colorDefault = colorDefault;
    }

    public void setDuplexDefault(boolean duplexDefault) {
        this.duplexDefault = duplexDefault;
    }

    public void setAllowedDeviceActions(Collection<String> allowedDeviceActions) {
        // The copy decouples this object from later changes to the caller's collection and drops
        // duplicates; Set.copyOf throws NullPointerException on a null collection or a null
        // element.
        this.allowedDeviceActions = Set.copyOf(allowedDeviceActions);
    }

    public boolean hasPrintingLicense() {
        // An exact, case-sensitive match on "PRINT"; "print" in the set does not count.
        return allowedDeviceActions.contains("PRINT");
    }

    public boolean ignoreAvailablePaperFormats() {
        return ignoreAvailablePaperFormats;
    }

    public void setIgnoreAvailablePaperFormats(boolean ignoreAvailablePaperFormats) {
        this.ignoreAvailablePaperFormats = ignoreAvailablePaperFormats;
    }

    public void setLocationVatRate(Double vatRate) {
        this.locationVatRate = vatRate;
    }

    public double getEffectiveVatRate(double defaultRate) {
        // Example: with a location rate of 0.07 and a default of 0.19 the result is 0.07; with no
        // location rate set it is 0.19.
        return locationVatRate != null ? locationVatRate : defaultRate;
    }

    public static PrinterData fromDBCursor(CustomCursor c) {
        // Only the id, address and currency come from the cursor; every other field keeps its
        // declared default, such as an empty display name, maxPages of Integer.MAX_VALUE and an
        // empty action set.
        PrinterData printerData = new PrinterData();
        printerData.setVelveniaId(c.getString("KEY_PRINTER_DATA_ID"));
        printerData.setAddress(c.getString("KEY_PRINTER_DATA_ADDRESS"));
        printerData.setCurrency(c.getString("KEY_PRINTER_DATA_CURRENCY"));
        return printerData;
    }

}
