package velvenia.velvenia.model;

import android.content.ContentValues;
import android.content.Context;
import android.text.format.DateFormat;

import java.util.Map;

import velvenia.velvenia.memoryManagement.databaseHelpers.CustomContentValues;
import velvenia.velvenia.memoryManagement.databaseHelpers.DatabaseColumnDefinition;

/**
 * Used to store data for print jobs stored in the database
 */
public class DatabasePrintJob {
    private final PrinterData printerData;
    private final VelveniaTransaction transaction;
    private final VelveniaDocument document;
    private final boolean processed;
    private final boolean success;
    private final String status;
    private final String printJobGCPID;
    private final VelveniaHostData hostData;

    /**
     * Constructs and object, if the job is in process the processing flag gets set to true automatically.
     * @param document document associated with the print job
     * @param printerData data of the printer the document shall be printed at
     * @param transaction to initiate the payment
     * @param hostData additional host data associated with the payment.
     * @param processed true if the job has been processed and does not need to be handled anymore
     * @param success true if the last update status was sucessfull
     * @param status last print job status from the backend
     * @param printJobGCPID the job GCPID, used to query the status from the backend
     */
    public DatabasePrintJob(VelveniaDocument document,
                            PrinterData printerData,
                            VelveniaTransaction transaction,
                            VelveniaHostData hostData,
                            boolean processed,
                            boolean success,
                            String status,
                            String printJobGCPID) {
        this.printerData = printerData;
        this.transaction = transaction;
        this.document = document;
        this.hostData = hostData;
        this.status = status;
        this.success = success;
        this.printJobGCPID = printJobGCPID;

        //if the job is in the first processing step already set it to in process to signal its in progress.
        this.processed = ((document.getDocumentId() == null || getDocument().getDocumentId().isEmpty()) && status.equals("IN_PROGRESS")) || processed;
    }

    /**
     * Returns printer data
     * @returns printerData printer data
     */
    public PrinterData getPrinterData() {
        return printerData;
    }

    /**
     * Returns transaction data
     * @returns transaction the transaction data
     */
    public VelveniaTransaction getTransaction() {
        return transaction;
    }

    /**
     * Returns the document
     * @returns document the Velvenia document object
     */
    public VelveniaDocument getDocument() {
        return document;
    }

    /**
     * returns if processing the print job has been finished
     * @returns true if no further processing is required
     */
    public boolean isProcessed() {
        return processed;
    }

    /**
     * returns a status marker
     * @returns true if the last status update was a success
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns the status text
     * @returns status th status text of the object
     */
    public String getStatus() {
        return status;
    }

    /**
     * Returns the print job gcpid associated with the object
     * @returns printJobGCPID the gcpid of the print job
     */
    public String getGCPID() {
        return printJobGCPID;
    }

    /**
     * Returns the date format as a string
     * @param context the app context
     * @returns stringrepresentation of the transaction time in the app context
     */
    public String getDateFormat(Context context)
    {
        // Formats according to the context's locale and user settings; the transaction date must
        // be non-null. getTimeFormat below follows the same rule.
        return DateFormat.getMediumDateFormat(context).format(this.transaction.getTransactionDate());
    }

    /**
     * Returns the time as a string
     * @param context the app context
     * @returns stringrepresentation of the transaction time in the app context
     */
    public String getTimeFormat(Context context)
    {
        return DateFormat.getTimeFormat(context).format(this.transaction.getTransactionDate());
    }

    /**
     * Reads document, printer data and transaction through their getters, so all three must be
     * non-null before calling.
     */
    public ContentValues getDatabaseContentValues(Map<String, DatabaseColumnDefinition> columns) {
        CustomContentValues cv = new CustomContentValues(columns);

        //Put document data
        cv.put("KEY_DOCUMENT_COPIES", this.getDocument().getNumberOfCopies());
        cv.put("KEY_DOCUMENT_PAGE_START", this.getDocument().getPageRangeStart());
        cv.put("KEY_DOCUMENT_PAGE_END", this.getDocument().getPageRangeStop());
        cv.put("KEY_DOCUMENT_ID", this.getDocument().getDocumentId());
        // Booleans from the document and the metadata flags are stored as 1 or 0 integers.
        cv.put("KEY_DOCUMENT_COLOR", this.getDocument().isPrintInColor() ? 1 : 0);
        cv.put("KEY_DOCUMENT_DUPLEX", this.getDocument().isPrintInDuplex() ? 1 : 0);
        cv.put("KEY_DOCUMENT_TITLE", this.getDocument().getTitle());

        //put printer data
        cv.put("KEY_PRINTER_DATA_ID", this.getPrinterData().getVelveniaId());
        cv.put("KEY_PRINTER_DATA_CURRENCY", this.getPrinterData().getCurrency());
        cv.put("KEY_PRINTER_DATA_ADDRESS", this.getPrinterData().getAddress());

        //put transaction data
        cv.put("KEY_TRANSACTION_ID", this.getTransaction().getTransactionId());
        // Stored in major units. The float cast makes the division fractional, so an amount of 250
        // with factor 100 gives 2.5 rather than 2. A factor of 0 gives an infinite or NaN value
        // instead of throwing.
        cv.put("KEY_TRANSACTION_AMOUNT", (float) this.getTransaction().getAmount() / this.getTransaction().getMajorMinorUnitFactor());
        // The factor is stored next to the converted amount so the minor-unit amount can be
        // rebuilt, e.g. 2.5 × 100 = 250.
        cv.put("KEY_TRANSACTION_MAJOR_MINOR_UNIT_FACTOR", this.getTransaction().getMajorMinorUnitFactor());
        cv.put("KEY_TRANSACTION_CARD_TYPE", this.getTransaction().getCardType());
        cv.put("KEY_TRANSACTION_ORDER_ID", this.getTransaction().getOrderId());
        cv.put("KEY_TRANSACTION_PAY_METHOD", this.getTransaction().getPayMethod());
        // Stored as epoch milliseconds; the transaction date must be non-null.
        cv.put("KEY_TRANSACTION_TIME", this.getTransaction().getTransactionDate().getTime());
        cv.put("KEY_TRANSACTION_ADD_VAT", this.getTransaction().isAddVAT());
        cv.put("KEY_TRANSACTION_VAT_RATE", this.getTransaction().getVATRate());
        cv.put("KEY_TRANSACTION_VAT_NAME", this.getTransaction().getVatName());
        cv.put("KEY_TRANSACTION_NAME_ENTERED", this.getTransaction().getNameEntered());
        // getPagesToPrint must not be null here, since intValue is called on it.
        cv.put("KEY_TRANSACTION_PAGES_TO_PRINT", this.getTransaction().getPagesToPrint().intValue());

        //put meta data for this
        cv.put("KEY_TABLE_PROCESSED", this.isProcessed() ? 1 : 0);
        cv.put("KEY_TABLE_SUCCESS", this.isSuccess() ? 1 : 0);
        cv.put("KEY_TABLE_STATUS", this.getStatus());
        cv.put("KEY_TABLE_PRINT_JOB_GCPID", this.getGCPID());

        //put host data
        cv.put("KEY_HOST_TAX_NO", this.getTransaction().getHostTaxId());

        return cv.asContentValues();
    }
}
