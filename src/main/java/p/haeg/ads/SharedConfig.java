/*
 * Keeps the SDK's local SQLite database "ah_db" at schema version 4, with a shared instance from
 * getInstance. Each data method takes a StoreQuery supplying table, projection, selection,
 * arguments, values, sort and limit. Under the static lock, each method opens the database, probes
 * for matching rows, acts, then closes the database. insertOrUpdate updates on a match and inserts
 * otherwise, while update and delete act only on a match. findOne maps the first row and findAll
 * maps every row. A SQLiteException is logged and swallowed, leaving the default result: ERROR,
 * null, an empty list or -1.
 */
package p.haeg.ads;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SharedConfig extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop and recreate every table on devices with an older
     * database, losing stored rows.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "ah_db";
    /**
     * Static, so every instance and getInstance share one monitor and database calls run one at a
     * time.
     */
    public static final Object lock = new Object();
    public static SharedConfig instance;

    /**
     * The first call creates the instance; later calls return it and ignore their context.
     */
    public static SharedConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                instance = new SharedConfig(context);
            }
        }
        return instance;
    }

    public SharedConfig(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * name, factory and version are not used; the helper always opens DATABASE_NAME at
     * DATABASE_VERSION with the default cursor factory.
     */
    public SharedConfig(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Logger2.debug("Local DataBase constructor", true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.debug("Creating new tables", true);
        synchronized (lock) {
            createTables(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a database stored at version 3 has all tables dropped and recreated empty.
        if (oldVersion < DATABASE_VERSION) {
            synchronized (lock) {
                dropTables(db);
                createTables(db);
            }
        }
    }

    public UpsertResult insertOrUpdate(@NonNull StoreQuery storeQuery) {
        // Stays ERROR for a null query or a SQLiteException.
        UpsertResult result = UpsertResult.ERROR;

        if (storeQuery != null) {
            try {
                synchronized (lock) {
                    SQLiteDatabase db = this.getWritableDatabase();
                    // Probe query: only its row count is used, to choose between update and
                    // insert.
                    Cursor cursor = db.query(
                            storeQuery.getTableName(),
                            storeQuery.getProjection(),
                            storeQuery.getSelection(),
                            storeQuery.getSelectionArgs(),
                            null,
                            null,
                            null
                    );
                    if (cursor != null && cursor.getCount() >= 1) {
                        Logger2.debug("Update COLUMN to DB", true);
                        // Every row matching the selection is updated; the affected count is not
                        // read, so the result is UPDATED.
                        db.update(storeQuery.getTableName(), storeQuery.getValues(), storeQuery.getSelection(), storeQuery.getSelectionArgs());
                        result = UpsertResult.UPDATED;
                    } else {
                        Logger2.debug("Insert new COLUMN to DB", true);
                        // The row id returned by insert is not read; this branch always yields
                        // INSERTED.
                        db.insert(storeQuery.getTableName(), null, storeQuery.getValues());
                        result = UpsertResult.INSERTED;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Closed after each call; the next call reopens it through getWritableDatabase
                    // or getReadableDatabase.
                    db.close();
                }
            } catch (SQLiteException e) {
                Logger2.error("Error while create - In Table: " + storeQuery.getTableName() + ", with Query: " + storeQuery.getSelection() + "\n" + e.getMessage(), true);
                Logger2.logException(e);
            }
        }
        return result;
    }

    @Nullable
    public <E, T extends BaseRowMapper<E>> E findOne(StoreQuery storeQuery, T rowMapper) {
        // Null when the query is null, no row matches, or SQLite fails; with several matches, the
        // first in sort order is mapped.
        E object = null;

        if (storeQuery != null) {
            try {
                synchronized (lock) {
                    SQLiteDatabase db = this.getReadableDatabase();
                    Cursor cursor = db.query(
                            storeQuery.getTableName(),
                            storeQuery.getProjection(),
                            storeQuery.getSelection(),
                            storeQuery.getSelectionArgs(),
                            null,
                            null,
                            storeQuery.getSortClause()
                    );
                    if (cursor != null) {
                        if (cursor.getCount() < 1) {
                            Logger2.error("No Such Object In DB", true);
                        } else {
                            // Moves to the first row before mapping, since a fresh cursor sits
                            // before it.
                            cursor.moveToFirst();
                            object = rowMapper.parseCursor(cursor);
                        }
                        cursor.close();
                    } else {
                        Logger2.error("No Such Object In DB", true);
                    }
                    db.close();
                }
            } catch (SQLiteException e) {
                Logger2.error("Error while Read - In Table: " + storeQuery.getTableName() + ", with Query: " + storeQuery.getSelection() + ", Error: ", true);
                Logger2.logException(e);
            }
        }
        return object;
    }

    @NonNull
    public <E, T extends BaseRowMapper<E>> List<E> findAll(StoreQuery storeQuery, T rowMapper) {
        // Empty, never null, when nothing matches or an error occurs.
        List<E> objects = new ArrayList<>();
        if (storeQuery != null) {
            try {
                synchronized (lock) {
                    SQLiteDatabase db = this.getReadableDatabase();
                    Cursor cursor = db.query(
                            storeQuery.getTableName(),
                            storeQuery.getProjection(),
                            storeQuery.getSelection(),
                            storeQuery.getSelectionArgs(),
                            null,
                            null,
                            storeQuery.getSortClause(),
                            storeQuery.getLimit()
                    );
                    if (cursor != null) {
                        if (cursor.getCount() >= 1) {
                            cursor.moveToFirst();
                            // Rows come in sort order up to the limit; rows the mapper turns into
                            // null are skipped, so 3 matching rows with one null mapping give a
                            // list of 2.
                            while (!cursor.isAfterLast()) {
                                E object = rowMapper.parseCursor(cursor);
                                if (object != null) {
                                    objects.add(object);
                                }
                                cursor.moveToNext();
                            }
                            Logger2.debug("Return number of objects: " + objects.size(), true);
                        } else {
                            Logger2.error("No Such Object In DB", true);
                        }
                        cursor.close();
                    } else {
                        Logger2.error("No Such Object In DB", true);
                    }
                    db.close();
                }
            } catch (SQLiteException e) {
                Logger2.error("Error while Get List - In Table: " + storeQuery.getTableName() + ", with Query: " + storeQuery.getSelection() + "\n" + e.getMessage(), true);
                Logger2.logException(e);
            }
        }
        return objects;
    }

    public long update(StoreQuery storeQuery) {
        // -1 means no match, a null query or a SQLite error; otherwise this is the count returned
        // by db.update.
        long result = -1;
        if (storeQuery != null) {
            try {
                synchronized (lock) {
                    SQLiteDatabase db = this.getWritableDatabase();
                    // Sort and limit shape the probe, but the update that follows is bounded only
                    // by selection and arguments.
                    Cursor cursor = db.query(
                            storeQuery.getTableName(),
                            storeQuery.getProjection(),
                            storeQuery.getSelection(),
                            storeQuery.getSelectionArgs(),
                            null,
                            null,
                            storeQuery.getSortClause(),
                            storeQuery.getLimit()
                    );
                    if (cursor != null && cursor.getCount() >= 1) {
                        result = db.update(storeQuery.getTableName(), storeQuery.getValues(), storeQuery.getSelection(), storeQuery.getSelectionArgs());
                    } else {
                        Logger2.error("No Such Object In DB For Updating", true);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
            } catch (SQLiteException e) {
                Logger2.error("Error while Update - In Table: " + storeQuery.getTableName() + ", with Query: " + storeQuery.getSelection() + "\n" + e.getMessage(), true);
                Logger2.logException(e);
            }
        }
        return result;
    }

    /**
     * Deletes every row matching the selection when at least one exists, and reports nothing back.
     */
    public void delete(StoreQuery storeQuery) {
        if (storeQuery != null) {
            try {
                synchronized (lock) {
                    SQLiteDatabase db = this.getWritableDatabase();
                    Cursor cursor = db.query(
                            storeQuery.getTableName(),
                            storeQuery.getProjection(),
                            storeQuery.getSelection(),
                            storeQuery.getSelectionArgs(),
                            null,
                            null,
                            null
                    );
                    if (cursor != null && cursor.getCount() >= 1) {
                        Logger2.debug("Delete Object From DB", true);
                        db.delete(storeQuery.getTableName(), storeQuery.getSelection(), storeQuery.getSelectionArgs());
                    } else {
                        Logger2.error("No Such Objec In DB - Can Not Delete", true);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
            } catch (SQLiteException e) {
                Logger2.error("Error while Delete - In Table: " + storeQuery.getTableName() + ", with Query: " + storeQuery.getSelection() + "\n" + e.getMessage(), true);
                Logger2.logException(e);
            }
        }
    }

    public final void createTables(SQLiteDatabase db) {
        // Foreign-key enforcement is switched on only when the database is writable.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
        List<String> queries = AbnormalTables.getCreateStatements();

        // The statements run inside one transaction, committed by setTransactionSuccessful and
        // endTransaction.
        db.beginTransaction();
        for (String query : queries) {
            Logger2.debug("Create - '" + query + "'", true);
            db.execSQL(query);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final void dropTables(SQLiteDatabase db) {
        List<String> tableNames = AbnormalTables.getTableNames();
        for (String tableName : tableNames) {
            Logger2.debug("Drop data from table - " + tableName, true);
            // IF EXISTS lets the drop pass over tables that were never created.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }
}
