/*
 * Reads an HTML page line by line and builds a list of up to 16 WordDaily entries. A line with a
 * dailyword link that is not a pronunciation line starts a new entry and sets its image and detail
 * URL. A later line with the word anchor fills in the word text and audio URL, then adds the
 * entry. Any exception stops the parse and returns the entries collected so far.
 */
package com.sun.util;

import android.util.Log;

import com.sun.model.WordDaily;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

public class WordDailyParser extends BasePageParser {

	String start = "wordList cl";
	String end = "<!-- Baidu Button START -->";

	@Override
	public List<WordDaily> onParsePage(BufferedReader reader) {
		List<WordDaily> ls = new ArrayList<WordDaily>();
		try {
			String line = "";
			WordDaily wordDaily = null;
			while (true) {

				if ((line = reader.readLine()) != null) {
					if (line.contains("./dailyword_") && !line.contains("pronunciation")) {
						wordDaily = new WordDaily();
						wordDaily.img_src = line.substring(line.indexOf("<img src=\"")
								+ "<img src=\"".length(), line.lastIndexOf("\" /></a>"));
						wordDaily.detailUrl = "http://news.iciba.com/dailyword_"
								+ line.substring(line.indexOf("wid=\"") + "wid=\"".length(),
										line.lastIndexOf("\"><img"));
					} else if (line.contains("<a id=\"word\"")) {
						// A word line that comes before any image line throws here, and the outer
						// catch ends the parse.
						wordDaily.word = HtmlUtil.filterHtml(line).trim();
						try {
							// If the asplay('…mp3 pattern is missing, substring throws and ttsUrl
							// stays null, but the entry is still added.
							wordDaily.ttsUrl = line.substring(
									line.lastIndexOf("asplay('") + "asplay('".length(),
									line.lastIndexOf(".mp3") + ".mp3".length());
						} catch (Exception e) {
							wordDaily.ttsUrl = null;
						}
						ls.add(wordDaily);
					}
					if (ls.size() >= 16) {
						break;
					}
				} else {
					break;
				}

			}
		} catch (Exception e) {
			Log.e("onParsePage", "Exception:" + e.getMessage());
		}
		return ls;

	}

}
