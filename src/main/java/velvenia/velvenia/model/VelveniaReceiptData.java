/*
 * Builds the data for a payment receipt from a transaction and the selected printer. createReceipt
 * may split an ENVISIONWARE order id into order id and name, converts the minor-unit amount and
 * VAT into major units, and stores the printer's address. Most getters read straight from the held
 * transaction, so one must be set before they are called, or they throw NullPointerException. The
 * object is passed between Android components as a Parcelable that nests the transaction.
 */
package velvenia.velvenia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import velvenia.velvenia.tools.Money;

public class VelveniaReceiptData implements Parcelable {
    private String address;
    private double amount;
    private double VATamount;

    private VelveniaTransaction transaction;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeDouble(amount);
        dest.writeDouble(VATamount);
        dest.writeParcelable(transaction, flags);
    }

    /**
     * Must read in the order writeToParcel writes. The transaction's class loader is passed so the
     * nested Parcelable can be rebuilt.
     */
    public VelveniaReceiptData(Parcel in) {
        address = in.readString();
        amount = in.readDouble();
        VATamount = in.readDouble();
        transaction = in.readParcelable(VelveniaTransaction.class.getClassLoader());
    }

    public VelveniaReceiptData() {

    }

    public void setTransaction(VelveniaTransaction transaction) {
        this.transaction = transaction;
    }

    public Date getTimeStamp() {
        return transaction.getTransactionDate();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) { this.address = address; }

    public String getOrderId() { return transaction.getOrderId(); }

    public String getTransactionId() { return transaction.getTransactionId(); }

    public double getAmount() { return amount; }

    /**
     * Divides in double, so minor units convert without truncation; amount 1250 with factor 100
     * gives 12.5.
     */
    public void setAmount(int amount, int minorUnitFactor) { this.amount = (double) amount / minorUnitFactor; }

    public int getNumberOfPages() { return transaction.getPagesToPrint(); }

    public String getCurrency() { return transaction.getCurrency(); }

    public String getPayMethod() { return transaction.getPayMethod(); }

    public String getPayType() { return transaction.getCardType(); }

    public String getVelveniaHostTaxNo() {
        return transaction.getHostTaxId();
    }

    public double getVATamount() {
        return VATamount;
    }

    public void setVATamount(double VATamount) {
        this.VATamount = VATamount;
    }

    public boolean isAddVAT() { return transaction.isAddVAT(); }

    public String getVatName() { return transaction.getVatName(); }

    public String getNameEntered() { return transaction.getNameEntered(); }

    public int getMajorMinorUnitFactor() { return transaction.getMajorMinorUnitFactor(); }

    public static final Creator<VelveniaReceiptData> CREATOR = new Creator<VelveniaReceiptData>() {
        @Override
        public VelveniaReceiptData createFromParcel(Parcel in) {
            return new VelveniaReceiptData(in);
        }

        @Override
        public VelveniaReceiptData[] newArray(int size) {
            return new VelveniaReceiptData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static VelveniaReceiptData createReceipt(VelveniaTransaction transaction, PrinterData selectedPrinter) {
        VelveniaReceiptData receipt = new VelveniaReceiptData();
        // Changes the caller's transaction in place. An order id of "A_B" becomes order id "A"
        // with name "B", while "A_B_C", or "A_" (split drops trailing empties), has a different
        // part count and stays as it is.
        if (transaction.isPayMethod("ENVISIONWARE")) {
            String orderId = transaction.getOrderId();
            if (orderId.split("_").length == 2) {
                transaction.setOrderId(orderId.split("_")[0]);
                transaction.setNameEntered(orderId.split("_")[1]);
            }
        }

        receipt.setTransaction(transaction);
        // The receipt shows the selected printer's address, not the host address held in
        // VelveniaHostData.
        receipt.setAddress(selectedPrinter.getAddress());
        receipt.setAmount(transaction.getAmount(), transaction.getMajorMinorUnitFactor());
        if (transaction.isAddVAT()) {
            // Money.includedVat works on the minor-unit amount and the rate; dividing its result
            // by the factor puts the VAT in the same major units as amount.
            double vat = (double) Money.includedVat(transaction.getAmount(), transaction.getVATRate()) / transaction.getMajorMinorUnitFactor();
            receipt.setVATamount(vat);
        } else {
            receipt.setVATamount(0D);
        }

        return receipt;
    }
}
