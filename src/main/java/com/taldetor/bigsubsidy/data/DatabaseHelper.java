/*
 * Creates the app's SQLite file "bigsubsidy.db" with two tables on first open: message, whose
 * columns mirror SysMsg, and netjsondata, holding an id, an integer m and text data.
 */
package com.taldetor.bigsubsidy.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database. Column order matters: MessageDao and NetDataDao read cursors by index.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 1 with an empty onUpgrade; onCreate runs only when the database file does not
        // yet exist.
        super(context, "bigsubsidy.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table message (id integer primary key autoincrement, userid text, createtime integer,"
                + " status integer, type integer, androidurl text, title text, txt text, image text)");
        db.execSQL("create table netjsondata (id integer primary key, m integer, data text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
