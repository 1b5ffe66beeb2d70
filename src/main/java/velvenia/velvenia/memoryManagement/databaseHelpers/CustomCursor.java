/*
 * Runs a table query and reads its rows by schema key rather than by raw column name. The Builder
 * gathers an optional ordering and a WHERE clause with its arguments, and build runs the query at
 * once through SQLiteDatabase.query. Each getter maps the key to a column index via the schema
 * before reading the current row. Callers must first position the cursor with moveToFirst or
 * moveToNext, and must close it, as the adapter does with try-with-resources.
 */
package velvenia.velvenia.memoryManagement.databaseHelpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.util.Map;

public class CustomCursor implements Closeable
{
    private final Cursor cursor;
    private final Map<String, DatabaseColumnDefinition> schema;

    private CustomCursor(SQLiteDatabase db, String tableName, Map<String, DatabaseColumnDefinition> schema, OrderBy orderBy, String selection, String[] selectionArgs)
    {
        this.schema = schema;
        // A null column list selects every column; orderBy.getString returns null when no ordering
        // was set, which leaves the row order unspecified.
        cursor = db.query(tableName, null, selection, selectionArgs, null, null, orderBy.getString(schema));
    }

    public boolean moveToFirst()
    {
        return cursor.moveToFirst();
    }

    public boolean moveToNext()
    {
        return cursor.moveToNext();
    }

    @Override
    public void close()
    {
        cursor.close();
    }

    public String getString(String key)
    {
        return cursor.getString(getColumnIndex(key));
    }

    public int getInt(String key)
    {
        return cursor.getInt(getColumnIndex(key));
    }

    public long getLong(String key)
    {
        return cursor.getLong(getColumnIndex(key));
    }

    public float getFloat(String key)
    {
        return cursor.getFloat(getColumnIndex(key));
    }

    public double getDouble(String key)
    {
        return cursor.getDouble(getColumnIndex(key));
    }

    public int getCount()
    {
        return cursor.getCount();
    }

    private int getColumnIndex(String key)
    {
        // A key missing from the schema throws a NullPointerException; a schema column absent from
        // the result yields index -1.
        return cursor.getColumnIndex(schema.get(key).name());
    }

    public static class Builder
    {
        private final SQLiteDatabase db;
        private final String tableName;
        private final Map<String, DatabaseColumnDefinition> schema;
        /**
         * Defaulting to OrderBy.NULL means build never passes a null OrderBy, so the constructor's
         * getString call is always safe to make.
         */
        private OrderBy orderBy = OrderBy.NULL();
        private String selection = null;
        private String[] selectionArgs = null;

        public Builder(SQLiteDatabase db, String tableName, Map<String, DatabaseColumnDefinition> schema)
        {
            this.db = db;
            this.tableName = tableName;
            this.schema = schema;
        }

        public Builder orderBy(OrderBy orderBy)
        {
            this.orderBy = orderBy;
            return this;
        }

        /**
         * The args fill the "?" placeholders in order, e.g. selection "id=?" with one argument
         * binds that argument to the single placeholder.
         */
        public Builder selection(String selection, String... args)
        {
            this.selection = selection;
            this.selectionArgs = args;
            return this;
        }

        public CustomCursor build()
        {
            return new CustomCursor(db, tableName, schema, orderBy, selection, selectionArgs);
        }
    }
}
