/*
 * Reads a text file's first bytes to name its charset from a byte-order mark, and opens a reader
 * with that charset. getFileEncode returns an empty string when no mark is found or reading fails,
 * and getInputStreamReader turns that empty string into the platform default charset.
 * getFileEncodeOrGbk checks the marks in another order and falls back to GBK. getKeywordImgPath
 * looks up thumbnail files under a fixed external-storage folder.
 */
package com.sun.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class FileUtil {

    public final static String KEYWORD_IMG_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator + File.separator + "Newsmy/cidian" + File.separator
            + "cald" + File.separator + "images" + File.separator + "thumbnails";

    public static String getFileEncode(String filepath) throws IOException {
        RandomAccessFile file = null;
        String encode;
        try {
            file = new RandomAccessFile(filepath, "r");
            file.seek(0);
            int b1 = 0, b2 = 0, b3 = 0;
            // Files under two bytes leave all three values at zero, so getEncode gives an empty
            // string. A two-byte file keeps b3 at zero.
            if (file.length() >= 2) {
                b1 = file.readUnsignedByte();
                b2 = file.readUnsignedByte();
            }

            if (file.length() >= 3)
                b3 = file.readUnsignedByte();
            encode = getEncode(b1, b2, b3);
        } catch (Throwable e) {
            if (null != file)
                file.close();
            return "";
        }
        file.close();
        return encode;
    }

    public static String getKeywordImgPath(String keyword) {
        // Returns null when no "<keyword>.jpg" file exists in that folder.
        File keywordImg = new File(KEYWORD_IMG_PATH + File.separator + keyword + ".jpg");
        if (keywordImg.exists()) {
            return keywordImg.getAbsolutePath();
        }
        return null;
    }

    private static String getEncode(int b1, int b2, int b3) {
        String encode = "";
        if (b1 == 0xFF && b2 == 0xFE)
            encode = "Unicode";
        else if (b1 == 0xFE && b2 == 0xFF)
            encode = "UTF-16";
        else if (b1 == 0xEF && b2 == 0xBB && b3 == 0xBF)
            encode = "UTF-8";
        return encode;
    }

    public static String getFileEncodeOrGbk(String filepath) throws IOException {
        byte[] first3Bytes;
        // 将unicode字符文件读入文件输入流，
        RandomAccessFile bin = new RandomAccessFile(filepath, "r");
        try {
            // 读取文件字节流的前3个字节来判断文件是否是unicode文件
            first3Bytes = new byte[]{(byte) bin.readUnsignedByte(), (byte) bin.readUnsignedByte(),
                    (byte) bin.readUnsignedByte()};
        } finally {
            bin.close();
        }

        String encoding = "";

        // Both sides are bytes, so the signed compare still matches: 239 and 0xEF both become -17.
        if (first3Bytes[0] == (byte) 239 && first3Bytes[1] == (byte) 187
                && first3Bytes[2] == (byte) 191) {
            encoding = "utf-8";
        } else if (first3Bytes[0] == (byte) 0xFF
                && first3Bytes[1] == (byte) 0xFE) {
            encoding = "unicode";
        } else if (first3Bytes[0] == (byte) 0xFE
                && first3Bytes[1] == (byte) 0xFF) {
            encoding = "utf-16be";
        } else if (first3Bytes[0] == (byte) 0xFF
                && first3Bytes[1] == (byte) 0xFF) {
            encoding = "utf-16le";
        } else {
            encoding = "GBK";
        }

        return encoding;
    }

    public static InputStreamReader getInputStreamReader(String filepath) throws IOException {
        InputStreamReader inputreader = null;
        // A recognised mark is passed to InputStreamReader by name; otherwise the platform default
        // charset is used.
        String encode = getFileEncode(filepath);
        if(encode.equals("")){
            inputreader = new InputStreamReader(new FileInputStream(filepath));
        }else{
            inputreader = new InputStreamReader(new FileInputStream(filepath), encode);
        }
        return inputreader;
    }

    public static boolean isFileExits(String filepath){
        File file = new File(filepath);
        return file.exists();
    }
}
