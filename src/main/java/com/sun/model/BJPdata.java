/*
 * Plain data holder pairing a URL and description with an int drawable id.
 */
package com.sun.model;

public class BJPdata {
	
	public String url;
	
	public int drawableid;
	
	public String desp;

}
