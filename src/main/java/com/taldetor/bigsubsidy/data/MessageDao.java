/*
 * SQLite store of system messages in the message table, opened writable on construction; close
 * releases it. Rows map to SysMsg through toContentValues for writes and through fixed column
 * indexes in queryPage for reads. Every query is scoped to the current user's id from
 * LazyguestApplication plus rows whose userid is 0, which show up for every user.
 */
package com.taldetor.bigsubsidy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.bean.SysMsg;
import com.taldetor.bigsubsidy.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public MessageDao(Context context) {
        this.dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the database before the helper; the DAO cannot be used afterwards.
     */
    public void close(){
        database.close();
        dbHelper.close();
    }

    public long insert(SysMsg sysMsg) {
        // "data" is passed as the null-column hack; returns the new row id, or -1 when the insert
        // fails.
        long rowId = database.insert("message", "data", toContentValues(sysMsg));
        LogUtils.info("MessageHelper","insert data"+rowId);
        return rowId;
    }

    public int update(SysMsg sysMsg) {
        // Matches on createtime, so every row with the same timestamp is overwritten; returns the
        // number of rows changed.
        int rowCount = database.update("message", toContentValues(sysMsg), "createtime=?", new String[]{""+sysMsg.getCreatetime()});
        LogUtils.info("MessageHelper","update data"+rowCount);
        return rowCount;
    }

    /**
     * 查询未读的系统消息数量
     * @return
     */
    public int countUnread() {
        Cursor cursor;
        // With no user id only unread rows for userid 0 are counted; otherwise the user's own
        // unread rows are included too.
        if(TextUtils.isEmpty(LazyguestApplication.getInstance().getUserId())) {
           cursor = database.query("message", null, "status=? and (userid=?)", new String[]{"0","0"}, null, null, "createtime desc");
        } else {
           cursor = database.query("message", null, "status=? and (userid=? or userid=?)", new String[]{"0", LazyguestApplication.getInstance().getUserId(), "0"}, null, null, "createtime desc");
        }
        // moveToFirst is false on an empty result, leaving total at 0.
        boolean ok = cursor.moveToFirst();
        int total = 0;
        if (ok) {
            total = cursor.getCount();
        }
        cursor.close();
        return total;
    }

    /**
     * 查询分页总数
     * @param pageSize
     * @return
     */
    public int countPages(int pageSize) {

        StringBuffer sql = new StringBuffer("select count(*) from ").append("message");
        // Counts the user's rows and the userid 0 rows regardless of status, unlike countUnread.
        sql.append(" where ").append("userid=?").append(" or userid=0" );
        Cursor cursor = database.rawQuery(sql.toString(), new String[]{LazyguestApplication.getInstance().getUserId()});
        cursor.moveToLast();
        long count = cursor.getLong(0);
        cursor.close();
        // Ceiling division: 25 rows with pageSize 10 gives (25+9)/10 = 3 pages, and 0 rows gives
        // 0; pageSize must be positive, since 0 throws ArithmeticException.
        return (int) ((count+pageSize - 1) / pageSize);
    }

    /**
     * 分页查询
     * @param currentPage
     * @param lineSize
     * @return
     */
    public List<SysMsg> queryPage(int currentPage, int lineSize) {
      List<SysMsg> sysMsgs=new ArrayList<SysMsg>();
        // Pages are 1-based: page 3 with lineSize 10 skips 20 rows and returns rows 21 to 30,
        // newest first.
        int firstResult = (currentPage - 1) * lineSize;
        StringBuffer sql = new StringBuffer("select * from ").append("message");
        sql.append(" where ").append("userid=?").append(" or userid=0" );
        sql.append(" order by createtime desc ");
        sql.append(" limit ?,?");
        Cursor cursor = database.rawQuery(sql.toString(),
                new String[]{LazyguestApplication.getInstance().getUserId(), String.valueOf(firstResult), String.valueOf(lineSize)});
        cursor.moveToFirst();
        // Reading stops at the first row whose userid column is null, even if later rows remain.
        while (!cursor.isAfterLast() && cursor.getString(1) != null) {

            SysMsg msg = new SysMsg();
            // Indexes assume the table order id, userid, createtime, status, type, androidurl,
            // title, txt, image; reordering the table breaks this mapping.
            msg.setId(cursor.getLong(0));
            msg.setUserid(cursor.getString(1));
            msg.setCreatetime(cursor.getLong(2));
            msg.setStatus(cursor.getInt(3));
            msg.setType(cursor.getInt(4));
            msg.setAndroidurl(cursor.getString(5));
            msg.setTitle(cursor.getString(6));
            msg.setTxt(cursor.getString(7));
            msg.setImage(cursor.getString(8));
            sysMsgs.add(msg);
            cursor.moveToNext();
        }
        cursor.close();
        return sysMsgs;
    }

    private ContentValues toContentValues(SysMsg msg) {
        // The id is not written, so inserts leave it to the database and updates keep the existing
        // one.
        ContentValues values = new ContentValues();
        values.put("userid", msg.getUserid());
        values.put("createtime", msg.getCreatetime());
        values.put("status", msg.getStatus());
        values.put("type", msg.getType());
        values.put("androidurl", msg.getAndroidurl());
        values.put("title", msg.getTitle());
        values.put("txt", msg.getTxt());
        values.put("image", msg.getImage());
        return values;
    }
}
