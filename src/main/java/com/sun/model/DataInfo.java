/*
 * Holds a title, content, image URL, data URL and read string.
 */
package com.sun.model;

public class DataInfo {
	
	public String title ;
	
	public String content;
	
	public String imgUrl ;
	
	public String dataurl;
	
	public String read;

}
