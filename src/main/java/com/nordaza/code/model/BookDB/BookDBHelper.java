/*
 * Shared SQLiteOpenHelper for the app database at version 1; callers pass their CREATE TABLE
 * statement to getDatabase, which is why onCreate and onUpgrade do nothing.
 */
package com.nordaza.code.model.BookDB;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;

/**
 * 本地数据库 book.db; 每个表由使用它的类在打开时建立
 */
public class BookDBHelper extends SQLiteOpenHelper {
    private static BookDBHelper instance = null;
    private final KutingshuoLibrary app;

    private BookDBHelper(KutingshuoLibrary app) {
        super(app, AppConstants.DATABASE_NAME, null, 1);
        this.app = app;
    }

    /** The database, with the given table created if it is missing. */
    public static synchronized SQLiteDatabase getDatabase(String createTableSql) {
        // Rebuilt when the application instance is not the one the helper was made with.
        if (instance == null || instance.app != KutingshuoLibrary.getInstance()) {
            instance = new BookDBHelper(KutingshuoLibrary.getInstance());
        }
        SQLiteDatabase db = instance.getWritableDatabase();
        // Runs on every call, so the statement must tolerate an existing table, e.g. CREATE TABLE
        // IF NOT EXISTS.
        db.execSQL(createTableSql);
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
