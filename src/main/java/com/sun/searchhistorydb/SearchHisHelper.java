package com.sun.searchhistorydb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHisHelper extends SQLiteOpenHelper{

	public SearchHisHelper(Context context) {
		// 调用父类SQLiteOpenHelper的构造函数
		super(context, SearchHisProvider.DATABASE_NAME, null, SearchHisProvider.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 调用execSQL()方法执行SQL语句创建数据库
		
		// 查词记录
		db.execSQL("create table "+SearchHisProvider.RECODETABLE+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT"//编号,自动增长 
				+", "+SearchHisProvider.WordColumns.keyword + " TEXT" // 关键字
				
				
				+");");
		
	
	}

	/**
	 * Drops the table, so any version change deletes all search history.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除并重新创建表
		db.execSQL("drop table if exists "+SearchHisProvider.RECODETABLE+";");
		
		
		onCreate(db);
	}

	/**
	 * Version 0 means a new file. Creating or upgrading and stamping the version share one
	 * transaction, so a failure leaves the old version in place.
	 */
	public void checkVersionCreate(SQLiteDatabase db, int version) {
		// 判断数据库版本
		int curVersion = db.getVersion();
		if (curVersion == version)
			return; // 不用创建和升级
		db.beginTransaction();
		try {
			if (curVersion == 0)
				this.onCreate(db);
			else
				this.onUpgrade(db, curVersion, version);

			db.setVersion(version);
			db.setTransactionSuccessful();
		} finally { // 确保事务一定被关闭
			db.endTransaction();
		}
	}

	/**
	 * Reuses db only if it is open and writable. A null name gives an in-memory database. MODE_PRIVATE
	 * opens it private to the app.
	 */
	public SQLiteDatabase getDatabase(SQLiteDatabase db, Context context,
			String name, SQLiteDatabase.CursorFactory factory) {
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			// 如果参数db对象仍然可用,就不再重构
			return db; // The database is already open for business.
		}

		if (name == null) {
			// 创建数据库到内存中
			db = SQLiteDatabase.create(null);
		} else {
			// 打开或创建数据库
			db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, factory);
		}
		return db;
	}
}
