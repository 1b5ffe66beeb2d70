/*
 * Collects column values for an insert or update, letting callers name columns by schema keys that
 * are translated into real column names through the shared schema map. Each put overload looks up
 * the key and stores the value in one wrapped ContentValues, which asContentValues hands back
 * directly rather than as a copy.
 */
package velvenia.velvenia.memoryManagement.databaseHelpers;

import android.content.ContentValues;

import java.util.Map;

public class CustomContentValues
{
    private final ContentValues values = new ContentValues();
    private final Map<String, DatabaseColumnDefinition> tableSchema;

    public CustomContentValues(Map<String, DatabaseColumnDefinition> tableSchema)
    {
        this.tableSchema = tableSchema;
    }

    public void put(String key, String value)
    {
        values.put(getColumnName(key), value);
    }

    public void put(String key, int value)
    {
        values.put(getColumnName(key), value);
    }

    public void put(String key, long value)
    {
        values.put(getColumnName(key), value);
    }

    public void put(String key, float value)
    {
        values.put(getColumnName(key), value);
    }

    public void put(String key, double value)
    {
        values.put(getColumnName(key), value);
    }

    public void put(String key, boolean value)
    {
        values.put(getColumnName(key), value);
    }

    public ContentValues asContentValues()
    {
        return values;
    }

    private String getColumnName(String key)
    {
        // A key absent from the schema makes get return null, so name() throws a
        // NullPointerException before anything is stored.
        return tableSchema.get(key).name();
    }
}
