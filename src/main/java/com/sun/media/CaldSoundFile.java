/*
 * Holds UK and US offset, length and file values for one keyword, filled by MediaProvider.
 */
package com.sun.media;

public class CaldSoundFile {
	
	public long    ukoffset;
	public long    uklength;

    public long    usoffset;
    public long     uslength;

    public String    keyword;

    public String ukFile;

    public String usFile;


}
