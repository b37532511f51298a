/*
 * Prepares the bundled dictionary database and decodes dictionary text bytes. checkCidianDb makes
 * sure the target directory exists and, if the database file is absent, has moveDb copy it from
 * assets on a background thread. The caller's Handler learns the database is ready through an
 * initComplete message. getString picks the charset from MainLayoutManager.currentDic, and a
 * SharedPreferences flag records whether the database has been refreshed.
 */
package com.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sun.hanyingdb.DBConnecter;
import com.sun.layoutmanager.MainLayoutManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DictionaryDataUtil {

	/**
	 * Asset name that moveDb reads; the copy is written to DBConnecter.getDbPath().
	 */
	public static String cidianName = "cald-new.db";

	/**
	 * Message what-code sent to the caller's Handler once the database file is ready or setup has
	 * given up.
	 */
	public static final int initComplete=10;

	public static String getString(byte[] buff) {
		String string = "";
		// Ids 1, 2 and 10 to 15 are decoded with the platform default charset.
		if (MainLayoutManager.currentDic == 1
				|| MainLayoutManager.currentDic == 15
				|| MainLayoutManager.currentDic == 2
				|| MainLayoutManager.currentDic == 10
				|| MainLayoutManager.currentDic == 11
				|| MainLayoutManager.currentDic == 12
				|| MainLayoutManager.currentDic == 13
				|| MainLayoutManager.currentDic == 14) {
			string = new String(buff);
			return string;
		}
		// Any other id, e.g. 3, is decoded as GB2312. For id 6 every ? then becomes a bullet, and
		// a decoding failure falls back to the default charset.
		try {
			string = new String(buff, "gb2312");
			if (MainLayoutManager.currentDic == 6)
				string = string.replaceAll("\\?", "•");
		} catch (Exception e) {
			string = new String(buff);
		}
		return string;
	}

	public static void checkCidianDb(final Context context,
			final Handler mHandler) {
		try {
			File file = new File(DBConnecter.DB_BASE_PATH);

			if (!file.exists() || !file.isDirectory()) {
				// 创建目录
				file.mkdir();

			}
			String dbPath = DBConnecter.getDbPath();
			File dbFile = new File(dbPath);

			// An existing file is used as is. Only a missing one starts the copy, whose thread
			// sends initComplete when it ends.
			if (!dbFile.exists()) {
				moveDb(context, mHandler);
			} else
				mHandler.sendEmptyMessage(initComplete);
		} catch (Exception e) {
			// Setup errors still send initComplete so the caller is not left waiting.
			mHandler.sendEmptyMessage(initComplete);
		}
	}

	public static boolean isDBRefresh(Context context) {
		SharedPreferences sp = context.getSharedPreferences("DBDATA",
				Context.MODE_PRIVATE);
		return sp.getBoolean("isDBRefresh", false);
	}

	public static void saveDBRefresh(Context context){
		SharedPreferences sp = context.getSharedPreferences("DBDATA",
				Context.MODE_PRIVATE);
		// Only ever sets the flag to true. apply writes asynchronously.
		sp.edit().putBoolean("isDBRefresh", true).apply();
	}
	
	/**
	 * Copies the asset in 4 KB chunks on a background thread. An IOException deletes the partly
	 * copied file and sends initComplete as well.
	 */
	public static void moveDb(final Context ctx, final Handler mHandler) {
		new Thread() {
			public void run() {
				// Gives this worker thread its own Looper, but initComplete is still delivered on
				// mHandler's thread.
				Looper.prepare();
				InputStream input = null;
				FileOutputStream out = null;
				try {
					input = ctx.getAssets().open(cidianName);

					String dbPath = DBConnecter.getDbPath();
					File dbFile = new File(dbPath);
					dbFile.createNewFile();
					out = new FileOutputStream(dbFile);
					byte[] buff = new byte[1024 * 4];
					int len;
					// read returns -1 at the end of the stream, which ends the loop.
					while (0 < (len = input.read(buff))) {
						out.write(buff, 0, len);
					}
					out.flush();
					out.close();
					input.close();
					mHandler.sendEmptyMessage(initComplete);
				} catch (IOException e) {
					e.printStackTrace();
					new File(DBConnecter.getDbPath()).delete();
					mHandler.sendEmptyMessage(initComplete);
				} finally {
					try {
						if (out != null)
							out.close();
						if (input != null)
							input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

}
