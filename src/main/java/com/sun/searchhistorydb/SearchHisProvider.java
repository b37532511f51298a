package com.sun.searchhistorydb;

import android.provider.BaseColumns;

/**
 * The search history database. Its name differs from the word book's WORD_DB, so the two keep
 * separate files.
 */
public class SearchHisProvider {

	public static String RECODETABLE = "searchhis";
	public static String DATABASE_NAME = "SEARCHHIS_DB";
	/**
	 * Changing this makes onUpgrade drop and recreate the history table.
	 */
	public static int DATABASE_VERSION = 1;

	public static class WordColumns implements BaseColumns {
		public static String keyword = "keyword";
	}

}
