/*
 * Plain data holder for an app entry: display fields plus download status.
 */
package com.sun.model;

public class AppDATA {
	
	public String logo;
	public String url;
	public String desp;
	public String appname;
	public String pkgname;
	
	public boolean hasDownloaded;
	
	public String localfile;

}
