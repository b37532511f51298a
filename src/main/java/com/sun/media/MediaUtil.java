package com.sun.media;

import com.sun.hanyingdb.DBConnecter;

import java.io.File;

public class MediaUtil {

	static long fullSize = 88898273 ;

	public static boolean isMediaExists(){
		File file = new File(DBConnecter.YINGHAN_MEDIA_FILE);
		return file.exists();
	}

	public static void deleteMediaFile(){
		File file = new File(DBConnecter.YINGHAN_MEDIA_FILE);
		// Deletes the media file only when it is smaller than fullSize bytes.
		if(file.exists() && file.length() < fullSize){
			file.delete();
		}
	}

}
