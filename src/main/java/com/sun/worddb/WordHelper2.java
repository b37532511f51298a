/*
 * Opens the WORD_DB database at WordProvider2's version and builds the single history table in it.
 * A version change drops and rebuilds that table, so stored history does not survive an upgrade.
 * checkVersionCreate applies the same create-or-upgrade step by hand on a given connection.
 */
package com.sun.worddb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sun.worddb.WordProvider2.WordColumns;

public class WordHelper2 extends SQLiteOpenHelper {

	public WordHelper2(Context context) {
		super(context, WordProvider2.DATABASE_NAME, null, WordProvider2.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "
				+ WordProvider2.RECODETABLE
				+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ WordColumns.keyword + " TEXT,"
				+ WordColumns.keywordValue + " TEXT,"
				+ WordColumns.dict + " TEXT," + WordColumns.data + " blob );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("drop table if exists " + WordProvider2.RECODETABLE + ";");
		onCreate(db);

	}

	/**
	 * Does nothing when the versions match, and version 0 means a new file. Without
	 * setTransactionSuccessful, endTransaction rolls back, so a failure keeps the old version.
	 */
	public void checkVersionCreate(SQLiteDatabase db, int version) {
		int oldVersion = db.getVersion();

		if (oldVersion != version) {
			db.beginTransaction();
			try {
				if (oldVersion == 0) {
					// 新建表
					onCreate(db);
				} else {
					// 升级表
					onUpgrade(db, oldVersion, version);
				}
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

	}

	/**
	 * 连接数据库．
	 */
	public SQLiteDatabase getDatabase(SQLiteDatabase dbConn, Context context,
			String dbName, SQLiteDatabase.CursorFactory factory) {

		// 如果没有连接则创建
		if (dbConn == null || !dbConn.isOpen() || dbConn.isReadOnly()) {
			if (dbName == null) {
				dbConn = SQLiteDatabase.create(null);
			} else {
				dbConn = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, factory);
			}

		}
		// dbConn is a parameter, so the caller must use this return value. A null dbName gives an
		// in-memory database.
		return dbConn;
	}

}
