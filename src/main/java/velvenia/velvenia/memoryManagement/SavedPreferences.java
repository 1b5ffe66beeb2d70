package velvenia.velvenia.memoryManagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * A helper class that makes the retrieval and setting of Shared Preferences simpler.
 */
class SavedPreferences
{
    private static final String SAVED_PREF_QUALIFIER = "velvenia.velvenia";
    /**
     * Keys are prefixed with the package qualifier, e.g. "velvenia.velvenia.SAVED_PREF_UUID". Renaming
     * them loses previously saved values.
     */
    public static final String SAVED_PREF_UUID = SAVED_PREF_QUALIFIER + ".SAVED_PREF_UUID";
    public static final String SAVED_PREF_ORDER_ID = SAVED_PREF_QUALIFIER + ".SAVED_PREF_ORDER_ID";
    public static final String SAVED_PREF_COOKIE_TIMEOUT = SAVED_PREF_QUALIFIER + ".SAVED_PREF_COOKIE_TIMEOUT";
    /**
     * Unlike the others, this key has no qualifier prefix.
     */
    public final static String SAVED_PREF_PAYMENT_TYPES = "paymentTypesAccepted";

    private final SharedPreferences sharedPref;

    /**
     * Constructs a SavedPreferences instance.
     *
     * @param context The {@link Context}
     * @see Context
     */
    public SavedPreferences(Context context)
    {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores a pair of Strings in the device's saved preferences.
     *
     * @param name The name or key of the value to save.
     * @param value The value to be saved.
     */
    public synchronized void savePreference(String name, String value)
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(name, value);
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following read sees the new value.
        editor.apply();
    }

    /**
     * Retrieves the device UUID from saved preferences. If not found, a new UUID is
     * generated and saved.
     *
     * @return The device's UUID
     * @see UUID
     */
    public final synchronized String getUUID()
    {
        // "-1" marks "not stored yet". A stored value of "-1" would also be replaced by a new
        // UUID.
        String uuid = sharedPref.getString(SAVED_PREF_UUID, "-1");
        if (uuid.equals("-1")) {
            uuid = generateUUID();
        }
        return uuid;
    }

    private String generateUUID()
    {
        String uniqueId = UUID.randomUUID().toString();
        savePreference(SAVED_PREF_UUID, uniqueId);
        return uniqueId;
    }

    /**
     * Stores an order ID in the device's saved preferences.
     *
     * @param orderId The order ID to be saved.
     */
    public synchronized void setOrderID(String orderId)
    {
        savePreference(SAVED_PREF_ORDER_ID, orderId);
    }

    /**
     * Retrieves the order ID from saved preferences.
     *
     * @return The current order ID
     */
    public final String getOrderID()
    {
        // Returns null until an order ID has been set.
        return sharedPref.getString(SAVED_PREF_ORDER_ID, null);
    }

    public synchronized void setCookieTimeout(String timeout)
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(SAVED_PREF_COOKIE_TIMEOUT, timeout);
        editor.apply();
    }

    public String getCookieTimeout()
    {
        return sharedPref.getString(SAVED_PREF_COOKIE_TIMEOUT, null);
    }
}
