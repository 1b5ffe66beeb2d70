package velvenia.velvenia.memoryManagement;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import velvenia.velvenia.R;
import velvenia.velvenia.memoryManagement.databaseHelpers.CustomContentValues;
import velvenia.velvenia.memoryManagement.databaseHelpers.CustomCursor;
import velvenia.velvenia.memoryManagement.databaseHelpers.DatabaseColumnDefinition;
import velvenia.velvenia.memoryManagement.databaseHelpers.OrderBy;
import velvenia.velvenia.model.DatabasePrintJob;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaHostData;
import velvenia.velvenia.model.VelveniaTransaction;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.tools.Utils;

/**
 * A class that contains tools to manage the querying of the SQLite database
 * stored on the device which contains all necessary print job information.
 */
class DatabaseAdapter
{
    private static final String DATABASE_NAME = "velvenia.db";
    private static final String TABLE_VELVENIA = "tableVelvenia";
    /**
     * Raising this number makes onUpgrade drop the table and every stored print job. Columns added
     * to the schema file alone are added by updateSchemaIfNecessary instead, keeping existing
     * rows.
     */
    private static final int DATABASE_VERSION = 2;

    private final DatabaseOpenHelper helper;
    /**
     * Maps logical keys such as "KEY_TRANSACTION_ID" to the real column definitions read from the
     * raw resource. All queries go through these keys.
     */
    private final Map<String, DatabaseColumnDefinition> columnSchema;

    /**
     * Constructs a DatabaseAdapter instance.
     *
     * @param context The {@link Context}
     * @see Context
     */
    public DatabaseAdapter(Context context)
    {
        // The schema must be built before the helper, because the helper creates and extends the
        // table from it.
        this.columnSchema = getColumnSchema(context);
        helper = new DatabaseOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION, columnSchema);
    }

    /**
     * Returns an empty map if the resource cannot be read. An entry lacking "name" or "type" is
     * skipped without notice.
     */
    private Map<String, DatabaseColumnDefinition> getColumnSchema(Context context)
    {
        JSONObject columnJson = Utils.readJsonFile(context, R.raw.database_columns);
        // A HashMap does not keep the file's order, so the column order in CREATE TABLE follows
        // hash order.
        Map<String, DatabaseColumnDefinition> schema = new HashMap<>();

        if (columnJson == null)
            return schema;

        columnJson.keys().forEachRemaining(key -> {
            try {
                JSONObject definition = columnJson.getJSONObject(key);
                schema.put(key, new DatabaseColumnDefinition(definition.getString("name"), definition.getString("type")));
            } catch (JSONException ignored) { }
        });

        return schema;
    }

    /**
     * Opens the database for queries/writes.
     *
     * @see SQLiteDatabase
     */
    private synchronized SQLiteDatabase open() {
        // The helper reruns the missing-column check on every open.
        return helper.getWritableDatabase();
    }

    /**
     * Adds a new print job database entry to the database.
     *
     * @param printJob The database entry to add.
     * @return false if the transaction ID of printJob already exists in the database or the insert fails,
     *         otherwise true
     * @see DatabasePrintJob
     */
    public synchronized boolean addPrintJob(DatabasePrintJob printJob)
    {
        // The database is closed when each call ends, so every public method opens it again
        // through open().
        try (SQLiteDatabase db = open()) {
            String transactionId = printJob.getTransaction().getTransactionId();
            // Transaction IDs act as the unique key. The duplicate check runs before the insert,
            // inside the same synchronized call.
            if (printJobExists(transactionId, db))
                return false;

            long id = db.insert(TABLE_VELVENIA, null, printJob.getDatabaseContentValues(columnSchema));

            return id != -1;
        }
    }

    /**
     * Deletes a print job entry in the database.
     *
     * @param transactionID The ID of the transaction to delete. Used to lookup the entry instead of the
     *                      entire database entry object.
     * @return Whether or not print job was successfully deleted from the database.
     */
    public synchronized boolean deletePrintJob(String transactionID)
    {
        try(SQLiteDatabase db = open()) {
            if (!printJobExists(transactionID, db))
                return false;

            int rows = db.delete(TABLE_VELVENIA, getPrimaryKeyName() + " = ?", new String[]{transactionID});

            return rows > -1;
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Update a print job entry in the database.
     *
     * @param transactionId The ID of the transaction to be updated. Used to lookup the entry instead of the
     *                      entire database entry object.
     * @param processed Whether or not the database entry has been processed.
     * @param success Whether or not the database entry has been successfully processed.
     * @param status The status text of the database entry.
     * @return False if the database entry does not exist or no row was updated, otherwise true
     */
    public synchronized boolean updatePrintJob(String transactionId, boolean processed, boolean success, String status)
    {
        try (SQLiteDatabase db = open()) {
            // Returning early separates "no such job" from a failed update, although both report
            // false.
            if (!printJobExists(transactionId, db))
                return false;

            CustomContentValues contentValues = new CustomContentValues(columnSchema);
            // Booleans are stored as 1 or 0. getPrintJobs reads them back by comparing with 1.
            contentValues.put("KEY_TABLE_PROCESSED", processed ? 1 : 0);
            contentValues.put("KEY_TABLE_SUCCESS", success ? 1 : 0);
            contentValues.put("KEY_TABLE_STATUS", status);
            String[] args = new String[]{transactionId};

            int rows = db.update(TABLE_VELVENIA, contentValues.asContentValues(), getPrimaryKeyName() + "=?", args);
            return rows > 0;
        }
    }

    /**
     * The schema must contain "KEY_TRANSACTION_ID". Otherwise get returns null and this throws a
     * NullPointerException.
     */
    private String getPrimaryKeyName()
    {
        return columnSchema.get("KEY_TRANSACTION_ID").name();
    }

    private boolean printJobExists(String primaryKey, SQLiteDatabase db)
    {
        try (CustomCursor cursor = new CustomCursor.Builder(db, TABLE_VELVENIA, columnSchema)
                .selection(getPrimaryKeyName() + "=?", primaryKey)
                .build()) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * Retrieves all entries in the database.
     *
     * @return An ArrayList containing all database entries.
     * @see ArrayList
     * @see DatabasePrintJob
     */
    public synchronized ArrayList<DatabasePrintJob> getPrintJobs()
    {
        ArrayList<DatabasePrintJob> result = new ArrayList<>();

        try (SQLiteDatabase db = open()) {

            try (CustomCursor cursor = new CustomCursor.Builder(db, TABLE_VELVENIA, columnSchema)
                    .orderBy(OrderBy.DESC("KEY_TRANSACTION_TIME"))
                    .build()) {

                // An empty table skips the loop and returns an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        result.add(new DatabasePrintJob(
                                VelveniaDocument.fromDBCursor(cursor),
                                PrinterData.fromDBCursor(cursor),
                                VelveniaTransaction.fromDBCursor(cursor),
                                VelveniaHostData.fromDBCursor(cursor),
                                cursor.getInt("KEY_TABLE_PROCESSED") == 1,
                                cursor.getInt("KEY_TABLE_SUCCESS") == 1,
                                cursor.getString("KEY_TABLE_STATUS"),
                                cursor.getString("KEY_TABLE_PRINT_JOB_GCPID")));
                    } while (cursor.moveToNext());
                }

                return result;
            }
        }
    }

    /**
     * This helper class enables us to easily interface with
     * our SQLite database.
     */
    private static class DatabaseOpenHelper extends SQLiteOpenHelper
    {
        private final Map<String, DatabaseColumnDefinition> schema;

        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Map<String, DatabaseColumnDefinition> schema)
        {
            super(context, name, factory, version);
            this.schema = schema;
        }

        /**
         * Example: columns ("id", "TEXT") and ("done", "INTEGER") give "CREATE TABLE tableVelvenia
         * (id TEXT, done INTEGER);".
         */
        private String createTableQuery()
        {
            StringBuilder colDefs = new StringBuilder();
            Iterator<DatabaseColumnDefinition> iterator = schema.values().iterator();
            while (iterator.hasNext()) {
                colDefs.append(iterator.next().getColLine());
                if (iterator.hasNext())
                    colDefs.append(", ");
            }

            return String.format("CREATE TABLE %s (%s);", TABLE_VELVENIA, colDefs);
        }

        /**
         * Only schema columns absent from the live table produce an ALTER statement. On an
         * up-to-date table the list is empty.
         */
        private List<String> alterTableQueries(SQLiteDatabase db)
        {
            List<String> queries = new ArrayList<>();

            schema.forEach((key, def) -> {
                if (columnExists(def.name(), db))
                    return;

                queries.add(String.format("ALTER TABLE %s ADD %s;", TABLE_VELVENIA, def.getColLine()));
            });

            return queries;
        }

        private boolean columnExists(String columnName, SQLiteDatabase db)
        {
            String query = "PRAGMA table_info(" + TABLE_VELVENIA + ")";

            try (Cursor cursor = db.rawQuery(query, null)) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(Math.max(cursor.getColumnIndex("name"), 0));
                    if (columnName.equals(name))
                        return true;
                }
            }

            return false;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase)
        {
            sqLiteDatabase.execSQL(createTableQuery());
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
        {
            // This drops all stored rows. Nothing is migrated between versions.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_VELVENIA);
            onCreate(sqLiteDatabase);
        }

        @Override
        public SQLiteDatabase getWritableDatabase()
        {
            SQLiteDatabase db = super.getWritableDatabase();
            updateSchemaIfNecessary();
            return db;
        }

        // Adds any schema columns missing from the existing table
        private void updateSchemaIfNecessary() {
            // Even a readable open makes a writable request here, since ALTER TABLE needs write
            // access.
            SQLiteDatabase db = super.getWritableDatabase();
            for (String q : alterTableQueries(db)) {
                try {
                    // A failing ALTER is ignored, so one bad column definition does not stop the
                    // others from being added or the database from opening.
                    db.execSQL(q);
                } catch (Exception ignored) { }
            }
        }

        @Override
        public SQLiteDatabase getReadableDatabase()
        {
            SQLiteDatabase db = super.getReadableDatabase();
            updateSchemaIfNecessary();
            return db;
        }
    }
}
