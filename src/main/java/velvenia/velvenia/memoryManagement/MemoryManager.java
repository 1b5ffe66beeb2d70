package velvenia.velvenia.memoryManagement;

import android.content.Context;

import java.util.ArrayList;

import velvenia.velvenia.model.DatabasePrintJob;
import velvenia.velvenia.tools.VelveniaApplication;

/**
 * A class that contains tools to manage the memory of the Android device.
 * Uses the private classes DatabaseAdapter and SavedPreferences to access
 * databases and saved preferences on the device.
 */
public class MemoryManager
{
    /**
     * The exported document is always written under this fixed name.
     */
    public final static String EXPORTED_FILE_NAME = "VelveniaConvertedDocument.pdf";

    /**
     * Static, but assigned only in the private constructor, which runs only once through
     * getInstance.
     */
    private static SavedPreferences savedPreferences;
    private final DatabaseAdapter database;
    private static MemoryManager instance;

    /**
     * Constructs a MemoryManager instance.
     *
     * @param context The {@link Context}
     * @see Context
     */
    private MemoryManager(Context context)
    {
        savedPreferences = new SavedPreferences(context);
        database = new DatabaseAdapter(context);
    }

    /**
     * Retrieves a static instance of MemoryManager.
     *
     * @return An instance of MemoryManager
     */
    public static synchronized MemoryManager getInstance()
    {
        if (instance == null) {
            instance = new MemoryManager(VelveniaApplication.getInstance().getApplicationContext());
        }

        return instance;
    }

    /**
     * Gets the stored device UUID.
     *
     * @return The stored device UUID
     * @see SavedPreferences#getUUID()
     */
    public String getUUID()
    {
        return savedPreferences.getUUID();
    }

    /**
     * Gets the stored order ID.
     *
     * @return The stored order ID
     * @see SavedPreferences#getOrderID()
     */
    public synchronized String getOrderID()
    {
        return savedPreferences.getOrderID();
    }

    /**
     * Sets a new order ID to be saved in the device preferences.
     *
     * @param orderId The order ID to be saved
     * @see SavedPreferences#setOrderID(String)
     */
    public synchronized void setOrderID(String orderId)
    {
        savedPreferences.setOrderID(orderId);
    }

    /**
     * Gets the stored database entries.
     *
     * @return The stored ArrayList containing database entries.
     * @see DatabaseAdapter#getPrintJobs()
     */
    public ArrayList<DatabasePrintJob> getPrintJobs()
    {
        return database.getPrintJobs();
    }

    /**
     * Adds a print job to the database.
     *
     * @param printJob The job to add to the database
     * @return True if print job was successfully added, otherwise false
     * @see DatabaseAdapter#addPrintJob(DatabasePrintJob)
     */
    public boolean addPrintJob(DatabasePrintJob printJob)
    {
        return database.addPrintJob(printJob);
    }

    /**
     * Update a print job entry in the database.
     *
     * @param transactionId The ID of the transaction to be updated. Used to lookup the entry instead of the
     *                      entire database entry object.
     * @param processed Whether or not the database entry has been processed.
     * @param success Whether or not the database entry has been successfully processed.
     * @param status The status text of the database entry.
     * @return True if print job was successfully updated, otherwise false
     * @see DatabaseAdapter#updatePrintJob(String, boolean, boolean, String)
     */
    public boolean updatePrintJob(String transactionId, boolean processed, boolean success, String status)
    {
        return database.updatePrintJob(transactionId, processed, success, status);
    }

    /**
     * Deletes a print job entry in the database.
     *
     * @param transactionId The ID of the transaction to delete. Used to lookup the entry instead of the
     *                      entire database entry object.
     * @return Whether or not print job was successfully deleted from the database.
     * @see DatabaseAdapter#deletePrintJob(String)
     */
    public boolean deletePrintJob(String transactionId)
    {
        return database.deletePrintJob(transactionId);
    }

    /**
     * The timeout is stored as text exactly as given. No parsing or validation happens here.
     */
    public void setCookieTimeout(String timeout)
    {
        savedPreferences.setCookieTimeout(timeout);
    }

    public String getCookieTimeout()
    {
        return savedPreferences.getCookieTimeout();
    }
}
