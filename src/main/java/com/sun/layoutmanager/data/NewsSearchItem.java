/*
 * Plain holder for one parsed news search result, filled field by field from the search response
 * JSON.
 */
package com.sun.layoutmanager.data;

import java.io.Serializable;
import java.util.List;

public class NewsSearchItem implements Serializable {
	public String title;
	public String url;
	public String summary;
	public String pubDateStr;
	public String plainText;
	public List<String> thumbnails;
}
