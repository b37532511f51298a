/*
 * Stores and queries a per-user history of looked-up words in one SQLite table, through a
 * WordHelper2 that every instance shares. Lookup methods close their cursors before returning,
 * except getDataCursor, whose open cursor the caller must close. Write methods close the database,
 * or the whole helper, after each statement, and the helper opens it again on the next get call.
 */
package com.sun.worddb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sun.db2.YinghanCiDianInfo2;
import com.sun.worddb.WordProvider2.WordColumns;

public class WordActionProvider2 {

	/**
	 * Static, yet assigned in every constructor, so the newest instance's helper replaces the one
	 * all earlier instances use.
	 */
	private static WordHelper2 databaseHelper;
	private Context context;

	public WordActionProvider2(Context context) {
		this.context = context;
		databaseHelper = new WordHelper2(context);
	}

	/**
	 * 根据传入局部单词串的一部分,来找出数据库中具有相似关键字的词典信息
	 */
	public Cursor getDataCursor(String keywordStr) {

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql;
		// Stays null for the unfiltered query, which has no placeholders.
		String[] args = null;
		// 查询记录
		if (null == keywordStr || keywordStr.trim().equals(""))
			sql = String.format("select * from " + WordProvider2.RECODETABLE
					+ " order by _id desc");
		else {
			sql = "select * from " + WordProvider2.RECODETABLE + " where "
					+ WordColumns.keyword + " like ? order by _id desc";
			// Prefix match: "app" becomes "app%" and finds "apple". The text is not trimmed, and
			// any % or _ in it also act as LIKE wildcards.
			args = new String[] { keywordStr + "%" };
		}

		Log.e("sql", "sql:" + sql + "");
		return db.rawQuery(sql, args);
	}

	/**
	 * 将搜索到的单词信息插入到记录表表中
	 */
	public void insertToRecordeTable(YinghanCiDianInfo2 searchInfo) {

		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		String strSql = String
				.format("insert into " + WordProvider2.RECODETABLE
						+ " (%s,%s,%s,%s) values(?,?,?,?)",
						WordColumns.keyword, WordColumns.keywordValue,
						WordColumns.data, WordColumns.dict);

		// Values are bound in the same order as the four column names above, so the data bytes go
		// to the blob column.
		db.execSQL(strSql, new Object[] { searchInfo.keyword,
				searchInfo.keyValue,
				searchInfo.data, searchInfo.dict });
		db.close();

	}

	/**
	 * 判断某个单词是否存在用户查询记录的表中
	 */
	public boolean isWordExists(String keywordString) {
		String sql = "select keyword from " + WordProvider2.RECODETABLE
				+ " where keyword = ?";
		Cursor cursor = null;
		try {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { keywordString });
			if (cursor == null) {
				return false;

			}
			// True only for exactly one matching row. No row, duplicate rows or any exception give
			// false.
			if (1 == cursor.getCount()) {
				if (cursor != null)
					cursor.close();
				return true;

			}

		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			return false;
		} finally {

			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * Deletes every history row. Errors are swallowed, and the finally block closes the helper so
	 * the next call opens a fresh connection.
	 */
	public void clearWord() {
		SQLiteDatabase db = null;
		try {
			String strSql = String
					.format("delete from " + WordProvider2.RECODETABLE);
			db = databaseHelper.getWritableDatabase();
			db.execSQL(strSql);

		} catch (Exception e) {
		} finally {
			databaseHelper.close();
			if (db != null) {
				db.close();
			}
		}
	}

	public void deleteWordById(int id) {
		SQLiteDatabase db = null;
		try {
			String strSql = String.format("delete from "
					+ WordProvider2.RECODETABLE + " where _id=" + id);
			db = databaseHelper.getWritableDatabase();
			db.execSQL(strSql);

		} catch (Exception e) {
		} finally {
			databaseHelper.close();
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Same insert as the YinghanCiDianInfo2 overload, but takes the four values directly.
	 */
	public void insertToRecordeTable(String keyword_str,
			String keywordValue_str, byte[] data_bytes, String dict_str) {

		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		String strSql = String
				.format("insert into " + WordProvider2.RECODETABLE
						+ " (%s,%s,%s,%s) values(?,?,?,?)",
						WordColumns.keyword, WordColumns.keywordValue,
						WordColumns.data, WordColumns.dict);

		db.execSQL(strSql, new Object[] { keyword_str, keywordValue_str,
				data_bytes, dict_str });
		db.close();
	}

	public int getCount() {
		Cursor cursor = null;
		String sql = String.format("select keyword from "
				+ WordProvider2.RECODETABLE);
		try {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor == null) {
				return -1;

			}
			return cursor.getCount();
		} catch (Exception e) {
			// -1 marks a failed query, which keeps it apart from 0, an empty table.
			return -1;
		} finally {

			if (cursor != null)
				cursor.close();
		}
	}
}
