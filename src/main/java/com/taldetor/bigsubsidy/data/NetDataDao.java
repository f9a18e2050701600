/*
 * SQLite cache of JSON strings in the netjsondata table, one row per m key, opened writable on
 * construction and released by close. Callers use exists to choose between insert and update, and
 * getData reads the stored text back.
 */
package com.taldetor.bigsubsidy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldetor.bigsubsidy.util.LogUtils;

public class NetDataDao {
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public NetDataDao(Context context) {
        this.dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    public void close(){
        database.close();
        dbHelper.close();
    }

    public long insert(int m,String data) {

        long rowId = database.insert("netjsondata", "data", toContentValues(m, data));
        LogUtils.info("NetDataHelper","insert data"+rowId);
        return rowId;
    }

    public int update(int m, String data) {
        // Replaces the data of every row with this m; returns 0 when no row exists, in which case
        // insert is needed instead.
        int rowCount = database.update("netjsondata", toContentValues(m,data), "m=?", new String[]{""+m});
        LogUtils.info("NetDataHelper","update data"+rowCount);
        return rowCount;
    }

    public boolean exists(String m) {
        Cursor cursor = database.query("netjsondata", null, "m=?", new String[]{m}, null, null, null);
        boolean ok = cursor.moveToFirst();
        cursor.close();
        return ok;
    }

    /**
     * 按 m 查询缓存的 JSON 数据
     * @param m  数据标识
     * @return 找不到时为空字符串
     */
    public String getData(String m) {
        Cursor cursor = database.query("netjsondata", null, "m=?", new String[]{m}, null, null, null);
        boolean ok = cursor.moveToFirst();
        String jsonData="";
        // Runs at most once because of the break, reading column 2 of the first matching row; no
        // match leaves the empty string.
        while (ok) {
                jsonData = cursor.getString(2);
                break;
        }
        cursor.close();
        return jsonData;
    }

    private ContentValues toContentValues(int m,String data) {
        ContentValues values = new ContentValues();
        // Stored as an int here, while exists and getData pass the key as a string.
        values.put("m", m);
        values.put("data", data);
        return values;
    }
}
