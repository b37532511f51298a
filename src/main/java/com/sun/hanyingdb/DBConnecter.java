/*
 * Opens a SQLite dictionary file on external storage and reads its dict table, whose rows carry an
 * _id, a keyword, a keyvalue and a data blob. Every query finds the file through getDbPath, which
 * reads the static MainLayoutManager.cidianName at call time, so changing that value switches
 * which dictionary all methods read. Most methods open the database, query, copy out what they
 * need and close both cursor and database, while getDBCursor hands back a live cursor instead.
 * Query failures mostly come back as null or false rather than as thrown exceptions.
 */
package com.sun.hanyingdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.sun.hanyingcidian.CidianItem;
import com.sun.layoutmanager.MainLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBConnecter {
    /**
     * Root folder on external storage; each path constant below and getDbPath build on it.
     */
    public static final String DB_BASE_PATH = Environment.getExternalStorageDirectory() + File.separator + "cidian";

    public final static String DB_HANYING_PATH = DB_BASE_PATH + File.separator + "hanyingcidian.db";

    public final static String DB_YINGHAN_PATH = DB_BASE_PATH + File.separator + "yinghandacidian.db";

    public final static String DB_LANGWEN_PATH = DB_BASE_PATH + File.separator + "langwencidian.db";

    public final static String DB_TONGYIFANYI_PATH = DB_BASE_PATH + File.separator + "tongyifanyicidian.db";

    public final static String DB_XIANDAIHANYU_PATH = DB_BASE_PATH + File.separator + "xiandaihanyucidian.db";

    public final static String DB_ZHONGHUACHENGYU_PATH = DB_BASE_PATH + File.separator + "zhonghuachengyucidian.db";

    public final static String DB_GUHANYU_PATH = DB_BASE_PATH + File.separator + "guhanyucidian.db";

    public final static String YINGHAN_MEDIA_PATH = DB_BASE_PATH + File.separator + MainLayoutManager.MediaName;
    public final static String YINGHAN_MEDIA_FILE = DB_BASE_PATH + File.separator + MainLayoutManager.MediaName;

    /**
     * Resolved on every call rather than cached, so it follows the current value of
     * MainLayoutManager.cidianName.
     */
    public static String getDbPath() {

        return DB_BASE_PATH + File.separator + MainLayoutManager.cidianName;
    }

    /**
     * Substring search over dict: a null or blank keyword returns every row, otherwise any keyword
     * containing the text, so "ab" matches "cab". Returns null when the file is missing or the
     * query throws. The database stays open behind the returned cursor, so closing the cursor is
     * left to the caller.
     */
    public static Cursor getDBCursor(String keyword, int open_flag) {
        String dataBasePath = getDbPath();
        File file = new File(dataBasePath);
        if (!file.exists()) {
            Log.e("file", "null");
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dataBasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        Cursor cursor = null;
        try {
            if (keyword == null || keyword.trim().equals("")) {
                String sql = String.format("select * from dict");
                cursor = db.rawQuery(sql, null);
            } else {
                String sql = "select * from dict where keyword like ?";
                cursor = db.rawQuery(sql, new String[]{"%" + keyword + "%"});
            }

            return cursor;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Exact, case-folded lookup: the key is lowercased before the equality match, so "Apple" finds
     * a row stored as "apple" but not one stored as "Apple". Only the first matching row is read
     * into the item, and null comes back for a null key, a missing file, no match or any error.
     */
    public static CidianItem getCidianItem(String keyWord) {
        if (keyWord == null) {
            return null;
        }
        CidianItem item = new CidianItem();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String dataBasePath = getDbPath();
            File file = new File(dataBasePath);
            if (!file.exists()) {
                Log.e("file", "null");
                return null;
            }
            db = SQLiteDatabase.openDatabase(dataBasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            String sql = "select * from dict where keyword = ?";

            try {
                cursor = db.rawQuery(sql, new String[]{keyWord.toLowerCase()});
            } catch (Exception e) {
                return null;
            }

            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();

            // Columns are read by name, so the table needs _id, keyword, keyvalue and data
            // columns.
            item.id = cursor.getInt(cursor.getColumnIndex("_id"));

            item.keyword = cursor.getString(cursor.getColumnIndex("keyword"));
            item.keyvalue = cursor.getString(cursor.getColumnIndex("keyvalue"));
            item.data = cursor.getBlob(cursor.getColumnIndex("data"));

        } catch (Exception e) {
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Prefix match returning ids and keywords only. start_row is the starting row, though 1 also
     * starts at row 0. For example, pages_size 20 with start_row 40 gives limit 60 and returns rows 40
     * to 59. Returns null, never an empty list, when nothing is found or anything fails.
     */
    public static List<CidianItem> loadCidianData(int open_flag, Context ctx, int pages_size, int start_row, String keyword) {

        List<CidianItem> CidianItemList = null;
        try {
            CidianItemList = new ArrayList<CidianItem>();
            String dataBasePath = getDbPath();
            File file = new File(dataBasePath);
            if (!file.exists()) {
                Log.e("file", "null");
                return null;
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dataBasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // With pages_size -1 and start_row 0 the limit stays -1, which SQLite reads as no limit,
            // and the loop's -1 check then lets every row through.
            int pages_request = pages_size + start_row;
            String sql = "";
            // The condition holds whenever start_row is positive, so the SQL limit becomes
            // start_row plus the page size; the rows before start_row are fetched and then skipped
            // by the cursor move below.
            if (pages_size < pages_request) {
                pages_size = pages_request;
            }
            Cursor cursor = null;
            try {
                if (keyword == null || keyword.trim().equals("")) {
                    sql = String.format("select _id,keyword from dict limit " + pages_size);
                    cursor = db.rawQuery(sql, null);
                } else {
                    sql = "select _id,keyword from dict where keyword like ? limit " + pages_size;
                    // Prefix match here, unlike getDBCursor: "ab" matches "abc" but not "cab".
                    cursor = db.rawQuery(sql, new String[]{keyword + "%"});
                }
            } catch (Exception e) {
                db.close();
                return null;
            }

            // An empty result gives null rather than an empty list, after both handles are closed.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
                return null;
            }

            int i = 0;
            if (start_row == 1) {
                cursor.moveToFirst();
            } else {
                // Asking past the last fetched row, for example start_row 40 when only 30 keywords
                // match, also yields null.
                if (start_row >= cursor.getCount()) {
                    cursor.close();
                    db.close();
                    return null;
                }
                cursor.moveToPosition(start_row);
            }

            do {
                i++;
                CidianItem cidianItem = new CidianItem();
                cidianItem.id = cursor.getInt(cursor.getColumnIndex("_id"));
                cidianItem.keyword = cursor.getString(cursor.getColumnIndex("keyword"));

                CidianItemList.add(cidianItem);

                // Because pages_size was raised to pages_size + start_row, this stop can only be
                // reached when reading starts at row 0 (start_row 0 or 1); from any later row the
                // loop ends when the cursor, already capped by the SQL limit, runs out of rows.
                if (pages_size != -1 && i == pages_size) {
                    cursor.close();
                    db.close();
                    return CidianItemList;
                }
            } while (cursor.moveToNext());

            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            return null;
        }

        return CidianItemList;

    }

    /**
     * Fetches the data blob of the first row whose _id equals docid, or null for a missing file,
     * no row or an error. The byte array is taken from the cursor before the finally block closes
     * the database and cursor.
     */
    public static byte[] getCidianDataById(int open_flag, int docid) {

        String dataBasePath = getDbPath();
        File file = new File(dataBasePath);
        if (!file.exists()) {
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dataBasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        Cursor cursor = null;
        try {
            String sql = "select data from dict where _id =" + docid;
            cursor = db.rawQuery(sql, null);

            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                return cursor.getBlob(cursor.getColumnIndex("data"));
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns true only when exactly one row's keyword equals the text as passed, with no
     * lowercasing, so zero matches and two or more matches both give false. openDatabase and
     * rawQuery run before the try, so an exception from them reaches the caller instead of
     * becoming false.
     */
    public static boolean isWordExists(String keyword, int open_flag) {
        String dataBasePath = getDbPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dataBasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String sql = "select * from dict where keyword = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{keyword});

        try {
            if (cursor != null && cursor.getCount() == 1) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
