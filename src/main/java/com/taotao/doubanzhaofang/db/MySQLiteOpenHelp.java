/*
 * Defines and opens the favorites database file through a lazily created singleton helper bound to
 * the application context. onCreate builds the favorite table, keyed by a text id, with a JSON
 * text column and an insertion timestamp. onUpgrade discards that table and rebuilds it.
 */
package com.taotao.doubanzhaofang.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taotao.doubanzhaofang.MyApplication;
import com.taotao.logger.Logger;

public class MySQLiteOpenHelp extends SQLiteOpenHelper {

    public static final String DB_NAME = "doubanzf.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created at a lower
     * version.
     */
    public static final int DB_VERSION = 2;
    public static final String ID = "_id";
    public static final String C_TIMESTAMP = "ts";
    private static MySQLiteOpenHelp instance;

    private MySQLiteOpenHelp(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private MySQLiteOpenHelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public static MySQLiteOpenHelp getInstance() {
        if (instance == null) {
            instance = new MySQLiteOpenHelp(MyApplication.getContext(), DB_NAME, null, DB_VERSION);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.e("onCreate() called with: db = [" + db + "], name = [" + DB_NAME + "], version = [" + DB_VERSION + "]");

        // SQLite fills the ts column itself, so inserts that omit it get the current time, which
        // the ts ordering in TableFavorite queries relies on.
        db.execSQL("create table if not exists " + TableFavorite.TABLE_FAVORITE
                + "(" + ID + " text primary key not null, "
                + TableFavorite.C_HOUSING + " text not null, "
                + C_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.e("onUpgrade() called with: db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
        // Dropping before recreating means every stored favorite is lost on an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TableFavorite.TABLE_FAVORITE);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
