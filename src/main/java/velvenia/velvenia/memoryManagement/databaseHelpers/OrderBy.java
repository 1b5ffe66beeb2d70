/*
 * Holds a schema key and a sort direction and renders them as an ORDER BY clause using the key's
 * real column name, e.g. DESC("KEY_TRANSACTION_TIME") gives "<column name> DESC".
 */
package velvenia.velvenia.memoryManagement.databaseHelpers;

import java.util.Map;

public class OrderBy
{
    private final String key;
    private final String direction;

    private OrderBy(String key, String direction)
    {
        this.key = key;
        this.direction = direction;
    }

    public String getString(Map<String, DatabaseColumnDefinition> schema)
    {
        // NULL() leaves both fields null, so this returns null, which SQLiteDatabase.query treats
        // as no ordering.
        return key != null && direction != null
                ? schema.get(key).name() + " " + direction
                : null;
    }

    public static OrderBy DESC(String key)
    {
        return new OrderBy(key, "DESC");
    }

    public static OrderBy ASC(String key)
    {
        return new OrderBy(key, "ASC");
    }

    public static OrderBy NULL()
    {
        return new OrderBy(null, null);
    }
}
