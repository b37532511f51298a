/*
 * Reads and writes the search-history table through SearchHisHelper, with SQL built from
 * SearchHisProvider's table and column names. Lookups take an optional keyword: null or blank
 * means every row, and anything else is a prefix match through LIKE with a trailing %. Most write
 * and delete methods open the writable database per call and close it, or the helper, afterwards,
 * so each call stands alone. The helper field is static, so every instance uses the one made by
 * the latest constructor call.
 */
package com.sun.searchhistorydb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

public class SearchHisActionProvider {

	private Context context;
	private static SearchHisHelper databaseHelper;

	public SearchHisActionProvider(Context context) {
		this.context = context;
		this.databaseHelper = new SearchHisHelper(this.context);
	}

	
	
	/**
	 * Returns an open cursor that the caller must close. Example: keyword "ap" binds "ap%", which
	 * matches "apple" and "apply".
	 */
	public Cursor getDataCursor(String keyword) { // 取得全部的记录
		String sql = "";
		String[] args = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		if (keyword == null || keyword.trim().equals("")) {
			sql = String.format("select * from "+SearchHisProvider.RECODETABLE);
		} else {
			sql = "select * from "+ SearchHisProvider.RECODETABLE+" where keyword like ?";
			args = new String[] { keyword + "%" };
		}
		Log.e("sql", "sql:" + sql);
		return db.rawQuery(sql, args);
	}

		
	/**
	 * 查询
	 * @return
	 */
	public String[] searchKeywords(String keyword)
	{
		// Stays null, not an empty array, when no row matches or the query throws; otherwise it
		// gets one entry per row in cursor order.
		String[] keywords = null;
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String sql;
			String[] args = null;
			if (keyword == null || keyword.trim().equals("")) {
				sql = String.format("select keyword from "+SearchHisProvider.RECODETABLE);
			} else {
				
				sql = "select keyword from "+ SearchHisProvider.RECODETABLE+" where keyword like ?";
				args = new String[] { keyword + "%" };
				
			}
			cursor = db.rawQuery(sql, args);
			if (cursor != null && cursor.getCount() > 0) 
			{
				// The array is sized from getCount, so the do-while fills exactly that many slots,
				// starting from the first row.
				keywords = new String[cursor.getCount()];
				int i = 0 ;
				cursor.moveToFirst();
				do {
			keywords[i] = cursor.getString(cursor.getColumnIndex("keyword"));
			i++;
					
				} while (cursor.moveToNext());
				
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return keywords;
	}

	public void insertToRecordeTable(SearchHisInfo word) {
		// Closes the database right after inserting, so the next call reopens it through the
		// helper.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String sql = String
				.format("insert into "+SearchHisProvider.RECODETABLE+" (%s) values(?)",
						SearchHisProvider.WordColumns.keyword);
		db.execSQL(sql, new Object[] { word.keyword});
		db.close();
	}

	/**
	 * 批量插入用户的查词记录
	 * 
	 * @param words
	 */
	public void insert(List<SearchHisInfo> words) {
		// All rows go in one transaction. If any insert throws, endTransaction runs without
		// setTransactionSuccessful and rolls back every row from this call.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			int size = words.size();
			for (int i = 0; i < size; i++) {
				String sql = String.format(
						"insert into " +SearchHisProvider.RECODETABLE+ " (%s) values(?)",
						SearchHisProvider.WordColumns.keyword);
				db.execSQL(sql, new Object[] { words.get(i).keyword});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * 判断单词是否存在
	 * 
	 * @param word
	 * @return
	 */
	public boolean isWordExists(String word)
	{
		Cursor cursor = null;
		boolean exists = false;
		try
		{
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			final String sql = "select * from "+SearchHisProvider.RECODETABLE+" where keyword = ?";
			cursor = db.rawQuery(sql, new String[] { word });
			// True for one row or more. The keyword column has no unique constraint, so a
			// keyword may be saved twice.
			if (cursor != null && cursor.getCount() > 0) exists = true;
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return exists;
	}

	
	/**
	 * Errors are swallowed, and the finally block still closes the helper and the database handle.
	 */
	public void clearWord() {
		SQLiteDatabase db = null;
		try {
			String sql = String.format("delete from "+SearchHisProvider.RECODETABLE);
			db = databaseHelper.getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			return;
		} finally {
			databaseHelper.close();
			if (null != db)
				db.close();
		}
	}
	
	public void deleteWordById(int id) {
		SQLiteDatabase db = null;
		try {
			// Deletes at most one row, since _id is the autoincrement primary key; deleteById
			// below does the same.
			String sql = String.format("delete from "+SearchHisProvider.RECODETABLE+" where _id="+id);
			db = databaseHelper.getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			return;
		} finally {
			databaseHelper.close();
			if (null != db)
				db.close();
		}
	}
	
	
	public void insertToRecordeTable(String word) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String sql = String
				.format("insert into "+SearchHisProvider.RECODETABLE+" (%s) values(?)",
						SearchHisProvider.WordColumns.keyword);
		db.execSQL(sql, new Object[] { word});
		db.close();
	}
	
	/**
	 * 历史查词数
	 * 
	 * @return
	 */
	public int getCount() {
		// Returns the row count, or -1 if the query throws; the cursor is closed before returning
		// in both cases.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			String sql = String.format("select * from "+SearchHisProvider.RECODETABLE
					);
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				return cursor.getCount();
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return -1;
	}
	
	public void deleteById(int id) {
		SQLiteDatabase db = null;
		try {
			String sql = String.format("delete from "+SearchHisProvider.RECODETABLE+" where _id="+id);
			db = databaseHelper.getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			return;
		} finally {
			databaseHelper.close();
			if (null != db)
				db.close();
		}
	}
	
	/**
	 * 返回查询记录总数
	 * @return
	 */
	public int getRecordCount() {
		// Unlike getCount, the query runs outside the try, so a failure there propagates; the
		// database is closed afterwards.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String sql = String.format("select * from "+ SearchHisProvider.RECODETABLE);
		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor != null) {
				return cursor.getCount();
			}
		} catch (Exception e) {

		} finally {
			if (null != db)
				db.close();
			cursor.close();
		}
		return 0;
	}

}
