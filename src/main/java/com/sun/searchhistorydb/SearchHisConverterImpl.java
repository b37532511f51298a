/*
 * Static text helpers: mapDataToDb re-decodes each line's bytes with the "Unicode" charset and
 * only logs the result.
 */
package com.sun.searchhistorydb;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SearchHisConverterImpl {

	public static void mapDataToDb(String filePath) throws IOException {

		String line = null;
		File f = new File(filePath);
		FileReader fileReader = new FileReader(f);
		BufferedReader br = new BufferedReader(fileReader);
		try {
			while ((line = br.readLine()) != null) {
				String temp = new String(line.getBytes(),"Unicode");
				Log.e("temp",temp);
			}
		} finally {
			br.close();
		}
	}

	/**
	 * Returns the text between the first key1 and the first key2. For example, getItem("<a>x</a>",
	 * "<a>", "</a>") gives "x". A missing key2 makes substring throw.
	 */
	public static String getItem(String line, String key1, String key2) {
		return line.substring(line.indexOf(key1) + key1.length(),
				line.indexOf(key2));
	}

}
