/*
 * Holds one payment transaction's values so they can move between Android components as a
 * Parcelable and be rebuilt from a stored history row. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, and CREATOR sends every unparceling through that
 * constructor. fromDBCursor converts a database row, scaling the stored major-unit amount into
 * minor units with the row's unit factor and mapping stored pay-method keys onto the names that
 * isPayMethod and isOrderPrint compare against. The remaining members are plain accessors over
 * private fields.
 */
package velvenia.velvenia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Optional;
import java.util.Set;

import velvenia.velvenia.memoryManagement.databaseHelpers.CustomCursor;

/**
 * This class is used as a data structure. It just stores values that are needed to
 * store a transaction.
 */
public class VelveniaTransaction implements Parcelable
{
    public VelveniaTransaction() { }

    /**
     * Fields are read in the same sequence writeToParcel writes them, and the two must change
     * together: Parcel values carry no names, so one mismatch shifts every later field. Each
     * boolean comes back from a single byte, where any non-zero value means true.
     */
    public VelveniaTransaction(Parcel in) {
        orderId = in.readString();
        amount = in.readInt();
        currency = in.readString();
        paymentCompleted = in.readByte() != 0;
        cardType = in.readString();
        transactionDate = new Date(in.readLong());
        pagesPrinted = in.readInt();
        minPrice = in.readInt();
        includedPages = in.readInt();
        pagePrice = in.readInt();
        payMethod = in.readString();
        payTypes = in.createStringArray();
        addVAT = in.readByte() != 0;
        VATRate = in.readDouble();
        hostTaxId = in.readString();
        transactionId = in.readString();
        vatName = in.readString();
        nameEntered = in.readString();
        majorMinorUnitFactor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeInt(amount);
        dest.writeString(currency);
        dest.writeByte((byte) (paymentCompleted ? 1 : 0));
        dest.writeString(cardType);
        dest.writeLong(transactionDate.getTime());
        dest.writeInt(pagesPrinted);
        dest.writeInt(minPrice);
        dest.writeInt(includedPages);
        dest.writeInt(pagePrice);
        dest.writeString(payMethod);
        dest.writeStringArray(payTypes);
        dest.writeByte((byte) (addVAT? 1 : 0));
        dest.writeDouble(VATRate);
        dest.writeString(hostTaxId);
        dest.writeString(transactionId);
        dest.writeString(vatName);
        dest.writeString(nameEntered);
        dest.writeInt(majorMinorUnitFactor);
    }

    @Override
    public int describeContents() {
        // Zero means the parceled data carries no file descriptors.
        return 0;
    }

    /**
     * Android reads this static field to rebuild instances from a Parcel, and each read goes
     * through the Parcel constructor.
     */
    public static final Creator<VelveniaTransaction> CREATOR = new Creator<VelveniaTransaction>() {
        @Override
        public VelveniaTransaction createFromParcel(Parcel in) {
            return new VelveniaTransaction(in);
        }

        @Override
        public VelveniaTransaction[] newArray(int size) {
            return new VelveniaTransaction[size];
        }
    };

    private String orderId;
    /**
     * Price in minor currency units; fromDBCursor fills it by scaling the stored major-unit amount
     * by majorMinorUnitFactor.
     */
    private int amount;
    private String currency;

    private String payMethod;

    private String cardType;
    private Date transactionDate;
    private boolean paymentCompleted;
    private int minPrice;
    private int includedPages;
    private int pagePrice;
    private String[] payTypes;

    /**
     * Read and written through getPagesToPrint and setPagesToPrint.
     */
    private int pagesPrinted;

    private boolean addVAT;
    private double VATRate;
    private String vatName;

    private String hostTaxId;
    private String transactionId;
    private String nameEntered;

    /**
     * Minor units per major unit; fromDBCursor uses 100 when the stored value is 0.
     */
    private int majorMinorUnitFactor;

    public String getPayMethod() { return payMethod; }
    public void setPayMethod(String payMethod) { this.payMethod = payMethod; }
    /**
     * Only "VELVENIA" gets a suffix. For example, release number "RELEASE" gives "VELVENIA-RELEASE",
     * which isOrderPrint recognises. payMethod must not be null.
     */
    public void setPayMethod(String payMethod, Optional<String> releaseNumber) {
        if (payMethod.equals("VELVENIA") && releaseNumber.isPresent()) {
            payMethod += "-" + releaseNumber.get();
        }
        this.payMethod = payMethod;
    }
    /**
     * getPayMethod must not return null here, since equals is called on it; the match is exact and
     * case-sensitive.
     */
    public boolean isPayMethod(String other) { return getPayMethod().equals(other); }
    /**
     * Only these two exact strings count, the plain value and the RELEASE-suffixed form built by
     * the two-argument setPayMethod.
     */
    public boolean isOrderPrint() { return isPayMethod("VELVENIA") || isPayMethod("VELVENIA-RELEASE"); }


    public String getHostTaxId() {
        return hostTaxId;
    }

    public void setHostTaxId(String hostTaxId) {
        this.hostTaxId = hostTaxId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Boolean getPaymentCompleted() {
        return paymentCompleted;
    }

    /**
     * The Boolean is unboxed into a primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setPaymentCompleted(Boolean paymentCompleted) {
        this.paymentCompleted = paymentCompleted;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    /**
     * Date(long) treats the value as milliseconds since the epoch.
     */
    public void setTransactionDate(long unixTimestamp) { this.transactionDate = new java.util.Date(unixTimestamp); }

    public Integer getPagesToPrint() {
        return pagesPrinted;
    }

    /**
     * Stores into pagesPrinted; a null argument throws a NullPointerException when unboxed.
     */
    public void setPagesToPrint(Integer pagesToPrint) {
        this.pagesPrinted = pagesToPrint;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public Integer getIncludedPages() {
        return includedPages;
    }

    /**
     * A null argument throws a NullPointerException when unboxed into the int field.
     */
    public void setIncludedPages(Integer includedPages) {
        this.includedPages = includedPages;
    }

    public int getPagePrice() {
        return pagePrice;
    }

    public void setPagePrice(int pagePrice) {
        this.pagePrice = pagePrice;
    }

    public String[] getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(String[] payTypes) {
        this.payTypes = payTypes;
    }

    public void setPayTypes(Set<String> payTypes) {

        // A null set leaves any existing array untouched.
        if (payTypes != null) {

            this.payTypes = new String[payTypes.size()];

            // toArray fills the freshly sized array in the set's iteration order, so element order
            // depends on the set implementation passed in.
            payTypes.toArray(this.payTypes);
        }
    }

    public boolean isAddVAT() {
        return addVAT;
    }

    public void setAddVAT(boolean addVAT) {
        this.addVAT = addVAT;
    }

    public double getVATRate() {
        return VATRate;
    }

    public void setVATRate(double VATRate) {
        this.VATRate = VATRate;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getVatName() {
        return vatName;
    }

    public void setVatName(String vatName) {
        this.vatName = vatName;
    }

    public String getNameEntered() {
        return nameEntered;
    }

    public void setNameEntered(String nameEntered) {
        this.nameEntered = nameEntered;
    }


    public int getMajorMinorUnitFactor() {
        return majorMinorUnitFactor;
    }

    public void setMajorMinorUnitFactor(int factor) {
        this.majorMinorUnitFactor = factor;
    }

    /**
     * Creates a VelveniaTransaction Object from a database entry. Used for transaction history items.
     *
     * @param cursor a single database entry of a transaction
     * @return VelveniaTransaction Object storing the transaction information.
     */
    public static VelveniaTransaction fromDBCursor (CustomCursor cursor) {
        // The unit factor is settled first because the amount conversion below depends on it, and
        // the same factor is stored on the result at the end.
        VelveniaTransaction transaction = new VelveniaTransaction();

        // records without a stored factor default to 100
        int majorMinorUnitFactor = cursor.getInt("KEY_TRANSACTION_MAJOR_MINOR_UNIT_FACTOR");
        if (majorMinorUnitFactor == 0) {
            majorMinorUnitFactor = 100;
        }

        float amountInMajorUnits = cursor.getFloat("KEY_TRANSACTION_AMOUNT");
        // Stored 2.5 with factor 100 gives 250. Rounding rather than a cast keeps float error just
        // below a whole number from losing one minor unit.
        int amountInMinorUnits = Math.round(amountInMajorUnits * majorMinorUnitFactor);

        transaction.setTransactionId(cursor.getString("KEY_TRANSACTION_ID"));
        transaction.setTransactionDate(cursor.getLong("KEY_TRANSACTION_TIME"));
        transaction.setOrderId(cursor.getString("KEY_TRANSACTION_ORDER_ID"));

        String payMethod = cursor.getString("KEY_TRANSACTION_PAY_METHOD");
        // A null stored pay method makes the switch throw. The three known keys are mapped to the
        // names isPayMethod compares against, and any other value passes through unchanged.
        switch (payMethod) {
            case "payment_type_order":
                payMethod = "VELVENIA";
                break;
            case "payment_type_adyen":
                payMethod = "ADYEN";
                break;
            case "payment_type_envisionware":
                payMethod = "ENVISIONWARE";
                break;
        }
        transaction.setPayMethod(payMethod);
        transaction.setCardType(cursor.getString("KEY_TRANSACTION_CARD_TYPE"));

        transaction.setAmount(amountInMinorUnits);
        // Only a stored 1 counts as VAT added; any other integer, including 0, gives false.
        transaction.setAddVAT(cursor.getInt("KEY_TRANSACTION_ADD_VAT") == 1);
        transaction.setVATRate(cursor.getDouble("KEY_TRANSACTION_VAT_RATE"));
        transaction.setVatName(cursor.getString("KEY_TRANSACTION_VAT_NAME"));

        transaction.setNameEntered(cursor.getString("KEY_TRANSACTION_NAME_ENTERED"));

        transaction.setPagesToPrint(cursor.getInt("KEY_TRANSACTION_PAGES_TO_PRINT"));
        transaction.setHostTaxId(cursor.getString("KEY_HOST_TAX_NO"));
        // This is the factor after the 0-to-100 default, so it matches the one used to scale
        // amount.
        transaction.setMajorMinorUnitFactor(majorMinorUnitFactor);

        return transaction;
    }
}
