/*
 * Looks up a keyword in the SQLite media database and copies the first matching row's UK and US
 * offsets, lengths and file names into a CaldSoundFile. The keyword is lowercased and retried with
 * "ed" appended when it has no match. Null is returned for a missing database file, a null or
 * blank keyword, no match, or any exception.
 */
package com.sun.media;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.hanyingdb.DBConnecter;
import com.sun.layoutmanager.MainLayoutManager;

import java.io.File;

public class MediaProvider {

	
    public static final String  MEDIA_PATH = DBConnecter.DB_BASE_PATH 
    		+ File.separator + "dancimp3";
	
	
	
    public  static CaldSoundFile getMediaItem(String keyword) {

        SQLiteDatabase db = null;

        Cursor cursor = null;

        CaldSoundFile sound = new CaldSoundFile();

 
    	File mediafile = new File(DBConnecter.YINGHAN_MEDIA_PATH);
    	
        // Returns before openDatabase, so no database handle is opened for a missing file.
        if (!mediafile.exists()) {

            return null;

        }
    	
        // Opened without localized collators, so the file needs no android_metadata locale table.
        db = SQLiteDatabase.openDatabase(DBConnecter.YINGHAN_MEDIA_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        if (keyword != null) {

            try {

                if (keyword.trim().equals("")) {

                    return null;

                }

            	
                // The bound argument is lowercased, so stored keywords must be lowercase to match.
                String sql = "select * from " + MainLayoutManager.MED_TABLE_NAME + " where keyword = ?";

                cursor = db.rawQuery(sql, new String[] { keyword.toLowerCase() });

                // fall back to the past-tense form of the word
                if (cursor == null || cursor.getCount() == 0) {

                    if (cursor != null) {

                        cursor.close();

                    }

                    // For example, if "walk" finds no row, "walked" is queried next.
                    cursor = db.rawQuery(sql, new String[] { keyword.toLowerCase() + "ed" });

                }

                // When several rows match, only the first one is read.
                if (cursor != null && cursor.moveToFirst()) {

                    sound.keyword = cursor.getString(cursor.getColumnIndex("keyword"));

                    sound.ukoffset = cursor.getLong(cursor.getColumnIndex("ukoffset"));

                    sound.uklength = cursor.getLong(cursor.getColumnIndex("uklength"));

                    sound.uslength = cursor.getLong(cursor.getColumnIndex("uslength"));

                    sound.usoffset = cursor.getLong(cursor.getColumnIndex("usoffset"));

                    sound.usFile = cursor.getString(cursor.getColumnIndex("usfile"));

                    sound.ukFile = cursor.getString(cursor.getColumnIndex("ukfile"));

                    cursor.close();

                    return sound;

                }

                cursor.close();

                return null;

            } catch (Exception e) {

                return null;

            } finally {

                // Also closes db on the blank-keyword and exception returns.
                db.close();

            }

        }


        // Reached only for a null keyword.
        db.close();

        return null;

    }

	
	
}
