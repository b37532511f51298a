package com.sun.util;

/**
 * Turns HTML or tagged dictionary text into plain text.
 */
public class HtmlUtil {

	/**
	 * Drops every tag and decodes the common entities. "<b>go</b>&nbsp;on" gives "go on".
	 */
	public static String filterHtml(String html) {
		if (html == null) {
			return "";
		}
		return decode(html.replaceAll("<[^>]*>", ""));
	}

	/**
	 * Like filterHtml, but every closing tag and br ends a line, so a dictionary entry such as
	 * "<keyword>go</keyword><wordtype>v.</wordtype>" keeps one field per line: "go\nv.\n".
	 */
	public static String filterHtmlToLines(String html) {
		if (html == null) {
			return "";
		}
		String text = html.replaceAll("(?i)</[^>]*>|<br\\s*/?>", "\n");
		text = text.replaceAll("<[^>]*>", "");
		return decode(text).replaceAll("\n\\s*\n", "\n");
	}

	private static String decode(String text) {
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}
}
