/*
 * Holds the database name, schema version and table and column names that WordHelper2 and
 * WordActionProvider2 build their SQL from.
 */
package com.sun.worddb;

import android.provider.BaseColumns;

public class WordProvider2 {

	public static String RECODETABLE = "word";
	public static String DATABASE_NAME = "WORD_DB";
	public static int DATABASE_VERSION = 2;

	public static class WordColumns implements BaseColumns {
		public static String keyword = "keyword";
		public static String keywordValue = "keyvalue";
		public static String data = "data";
		public static String dict = "dict";
	}

}
