/*
 * Holds the database version, database name and table name, plus column-name constants for that
 * table's keyword and data fields.
 */
package com.sun.db2;

import android.provider.BaseColumns;

public class DBInfoProvider2 {
    public static int DATABASE_VERSION = 1;
    public static String DATABASE_NAME = "YINGHAN_DB";
    public static String RECODETABLE = "hanyingcidian";

    public static class YingHanColumns implements BaseColumns {
        public static String keyword = "keyword";
        public static String data = "data";
    }
}
