/*
 * British offline pronunciation counts as usable only when the saved sound-type preference equals
 * "OFFLINE_SOUND_UK" and the "cald_uk_media" file under the database folder exists with at least
 * 216006656 bytes. A smaller file counts as not usable.
 */
package com.sun.util;

import android.content.Context;

import com.sun.hanyingdb.DBConnecter;

import java.io.File;

public class OfflineSoundFileUtil {

    /**
     * 判断英式离线发音是否已选用且文件可用
     * @param context
     * @return
     */
    public static boolean isUkOk(Context context)
    {
        if("OFFLINE_SOUND_UK".equals(SharePreferencesUtil2.getOFFLINE_SOUND_TYPE(context)) && isUkOfflineFileok(context)){
            return true;
        }else{
            return false;
        }
    }

    public static boolean isUkOfflineFileok(Context context){
        File file=new File(DBConnecter.DB_BASE_PATH + File.separator + "cald_uk_media");
        if(file.exists() && file.length()>=216006656L){
            return true;
        }else{
            return false;
        }
    }

}
