/*
 * Keeps a textbook's unit list in the netunit table of book.db, merging server data with local
 * download and reading state. saveUnits writes the server fields name, is_free and version for
 * each unit. It inserts a row with empty oldversion and zero isdownload and lastpage only when no
 * row for that book and unit id exists, so an existing unit's local state survives a refresh.
 * getUnits reads the rows back ordered by id, and save() on one of them writes only the
 * local-state columns. Every access goes through getDatabase(), which passes CREATE_TABLE to
 * BookDBHelper so the table exists before use.
 */
package com.nordaza.code.model.BookDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.XML.UnitXML;

import java.util.ArrayList;
import java.util.List;

/**
 * 课本的一个单元: book/unitlist 的列表项 (data 为列表), 存在 book.db 的 netunit 表.
 * isDownload、oldversion、lastPage 是本地的下载和阅读状态
 */
public class NetUnitModel extends BaseModel {
    private static final String TABLE = "netunit";
    /**
     * Rows are keyed by the pair (bookid, id), so the same unit id may appear under different
     * books; the update-then-insert in saveUnits relies on this pair to find an existing row.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS netunit (bookid TEXT, id INTEGER, name TEXT, "
            + "is_free TEXT, version TEXT, oldversion TEXT, isdownload INTEGER, lastpage INTEGER, PRIMARY KEY (bookid, id))";

    public int id;
    public String bookId = "";
    public String name = "";
    /** "1" 免费, "0" 收费 */
    public String is_free = "";
    /** 服务器上单元包的版本 */
    public String version = "";
    /** 已下载的单元包的版本 */
    public String oldversion = "";
    /** 1 已下载 */
    public int isDownload;
    /** 点读最后看到的页 */
    public int lastPage;
    /** 列表里是否展开 */
    public boolean isOpen;
    /**
     * Filled only when this object is the parsed unit-list reply; models built by getUnits leave
     * it unset.
     */
    public List<NetUnitModel> data;

    public int getId() {
        return id;
    }

    public String getIs_free() {
        return is_free;
    }

    public String getVersion() {
        return version;
    }

    public String getOldversion() {
        return oldversion;
    }

    public int getIsDownload() {
        return isDownload;
    }

    /** 单元的课, 读自已下载的单元包的 map.xml; 未下载时为空 */
    public List<UnitXML> getUnitXMLs() {
        // The path is built from getUnitDir(), so it depends on ApplicationConfig.curriculumId,
        // bookId and id as they are at call time.
        return UnitXML.getUnitXmlData(getUnitDir() + "map.xml");
    }

    /** 单元包解压的目录, 相对于 getUnZipPath() */
    public String getUnitDir() {
        // Example: curriculumId 3, bookId "12" and id 5 give "curriculum_3_book_12_unit_5/"; the
        // trailing slash lets callers append a file name directly.
        return "curriculum_" + ApplicationConfig.curriculumId + "_book_" + bookId + "_unit_" + id + "/";
    }

    private static SQLiteDatabase getDatabase() {
        return BookDBHelper.getDatabase(CREATE_TABLE);
    }

    /** 保存课本的单元列表; 已有的单元保留本地状态 */
    public static void saveUnits(String bookId, List<NetUnitModel> units) {
        SQLiteDatabase db = getDatabase();
        for (NetUnitModel unit : units) {
            ContentValues values = new ContentValues();
            values.put("name", unit.name);
            values.put("is_free", unit.is_free);
            values.put("version", unit.version);
            // update returns the number of rows changed; zero means this unit is new for the book,
            // so the insert adds the key columns and starts local state at empty or zero.
            if (db.update(TABLE, values, "bookid = ? AND id = ?", new String[] { bookId, String.valueOf(unit.id) }) == 0) {
                values.put("bookid", bookId);
                values.put("id", unit.id);
                values.put("oldversion", "");
                values.put("isdownload", 0);
                values.put("lastpage", 0);
                db.insert(TABLE, null, values);
            }
        }
    }

    /** 本地保存的课本单元, 按 id 排序 */
    public static List<NetUnitModel> getUnits(String bookId) {
        List<NetUnitModel> units = new ArrayList<NetUnitModel>();
        Cursor c = getDatabase().query(TABLE, null, "bookid = ?", new String[] { bookId }, null, null, "id");
        try {
            while (c.moveToNext()) {
                NetUnitModel unit = new NetUnitModel();
                unit.bookId = bookId;
                unit.id = c.getInt(c.getColumnIndex("id"));
                unit.name = c.getString(c.getColumnIndex("name"));
                unit.is_free = c.getString(c.getColumnIndex("is_free"));
                unit.version = c.getString(c.getColumnIndex("version"));
                unit.oldversion = c.getString(c.getColumnIndex("oldversion"));
                unit.isDownload = c.getInt(c.getColumnIndex("isdownload"));
                unit.lastPage = c.getInt(c.getColumnIndex("lastpage"));
                units.add(unit);
            }
        } finally {
            c.close();
        }
        return units;
    }

    /** 保存本单元的本地状态 (下载、已下载版本、最后一页) */
    public void save() {
        ContentValues values = new ContentValues();
        values.put("oldversion", oldversion);
        values.put("isdownload", isDownload);
        values.put("lastpage", lastPage);
        // Only the row matching both bookId and id is touched; a unit never stored by saveUnits
        // matches nothing, so nothing is written.
        getDatabase().update(TABLE, values, "bookid = ? AND id = ?", new String[] { bookId, String.valueOf(id) });
    }
}
