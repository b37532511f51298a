package com.sun.paiban;

/**
 * One typed segment of a parsed entry. type is the segment code, dataSub its display text, and
 * start and end (exclusive) its offsets in AllData.allData.
 */
public class DataWord {

	public String type;

	public String dataSub;

	public int start;

	public int end;

}
