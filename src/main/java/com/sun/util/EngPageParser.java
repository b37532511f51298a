/*
 * Scans a page line by line for daily sentence entries: an image tag line opens an entry, and a
 * later line containing c_l_m_en fills its text, links and audio URL, with the following line read
 * as the translation. It stops at 8 entries, and on any exception logs it and returns whatever
 * entries were collected.
 */
package com.sun.util;

import android.util.Log;

import com.sun.model.EngData;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 英语词霸每日一句<br>
 * to parse the html content
 */

public class EngPageParser extends BasePageParser {
	String start = "<div class=\"fl dailyEtext\">";
	String end = "<!-- Baidu Button START -->";
	String imgUrlString = "http://cdn.iciba.com/news/word/big_";

	@Override
	@SuppressWarnings("rawtypes")
	public List<EngData> onParsePage(BufferedReader reader) {
		
		List<EngData> datas = new ArrayList<EngData>();
		EngData data = null;
		boolean entryStarted = false;
		try {
			while (true) {
				String tempLine = reader.readLine();
				if (tempLine == null)
					break;
				if (tempLine.contains("<img alt=\"词霸每日一句\"")) {
					data = new EngData();
					data.imgUrl = tempLine.substring(tempLine.indexOf("src=\"")
							+ "src=\"".length(), tempLine.lastIndexOf("\"></a>"));
					entryStarted = true;
				}
				if (entryStarted&& tempLine.contains("c_l_m_en")) {
					data.engdata = HtmlUtil.filterHtml(tempLine).trim();

					data.detailUrl = tempLine.substring(tempLine.indexOf(
							"<a href=\"")
							+ "<a href=\"".length(),
							tempLine.indexOf("\" target"));
					data.ttsUrl = tempLine.substring(tempLine
							.indexOf("iciba_common_top_onSecondDelay('")
							+ "iciba_common_top_onSecondDelay('".length(),
							tempLine.indexOf(".mp3'"))
							+ ".mp3";
					data.chndata = HtmlUtil.filterHtml(reader.readLine()).trim();

					// The date is the image file name without its extension, so .../abc.jpg gives
					// abc, and the image URL is rebuilt as imgUrlString + abc + b.jpg.
					data.date = data.imgUrl.substring(data.imgUrl.lastIndexOf("/") + 1, data.imgUrl.indexOf(".jpg"));
					data.imgUrl=imgUrlString+data.date+"b.jpg";
					
					datas.add(data);
					
					entryStarted = false;
				}
				if(datas.size()>=8){
					break;
				}

			}

			return datas;
		} catch (Exception e) {
			Log.e("onParsePage", "Exception:" + e.getMessage());
		}
		return datas;
	}

}
