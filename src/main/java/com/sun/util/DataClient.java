/*
 * Fetches a page over HTTP into a local file under IConts.APP_HTML_FOLDER, then hands a reader
 * over that file to a BasePageParser and returns its list; parseSearchUrl builds a query URL from
 * a title and an optional artist.
 */
package com.sun.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

public class DataClient {

	public static List requestPageData(Context ctx, String urls, BasePageParser pageParser, String fileName) throws IOException {
		//创建文件夹
		File folder=new File(IConts.APP_HTML_FOLDER);
		if(!folder.exists()){
			folder.mkdirs();
		}
		File file=new File(IConts.APP_HTML_FOLDER+File.separator+fileName);
		// deleteOnExit only schedules removal when the JVM exits; createNewFile does nothing if
		// the file already exists, and the FileWriter below truncates it anyway.
		file.deleteOnExit();
		//创建文件
		file.createNewFile();
		
		
		HttpURLConnection conn = MyHttpClient.getRespInputStream(urls, null, 0);
		// A null connection returns null rather than throwing; IO errors from the connection or
		// the file still propagate to the caller.
		if(conn==null){//API容错处理
			return null;
		}
		InputStream in = conn.getInputStream();
		InputStreamReader isr = new InputStreamReader(in, "utf-8");
		// 解析HTML，
		FileWriter writer = new FileWriter(file);
		try {
			char[] buffer = new char[4096];

			int num = isr.read(buffer);

			while (num > 0) {
				writer.write(buffer, 0, num);
				writer.flush();
				num = isr.read(buffer);
			}
		} finally {
			writer.close();
			in.close();
			isr.close();
		}
		
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);

		try {
			// Parser exceptions are printed and turn into a null result, the same as a failed
			// connection.
			return pageParser.onParsePage(br);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			br.close();
		}
		return null;
	}
	public static final String XMLURL = "http://box.zhangmen.baidu.com/x?op=12&count=1&title=";
	public static String parseSearchUrl(String title, String artist, String charSet)
			throws UnsupportedEncodingException {// 道歉+$$+道歉+$$+$
		StringBuilder mp3Url = new StringBuilder();
		mp3Url.append(XMLURL);
		// Example: title " a b ", artist null, charSet null gives XMLURL + "a b$$$$$$". With a
		// charSet, the title uses that encoding but the artist is always encoded as UTF-8.
		if (charSet == null) {
			if (artist != null) {
				mp3Url.append(title.trim()).append("$$").append(artist.trim()).append("$$$$");
			} else {
				mp3Url.append(title.trim()).append("$$$$$$");
			}
			return mp3Url.toString();
		}
		if (artist != null) {
			mp3Url.append(URLEncoder.encode(title.trim(), charSet)).append("$$")
					.append(URLEncoder.encode(artist.trim(), "utf-8")).append("$$$$");
		} else {
			mp3Url.append(URLEncoder.encode(title.trim(), charSet)).append("$$$$$$");
		}
		return mp3Url.toString();
	}
}
