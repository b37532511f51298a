package com.sun.paiban;

import java.util.List;

/**
 * A parsed entry: the plain text of all segments in order, the segments themselves, and the
 * entry's keyword (set only by TextViewPaiban).
 */
public class AllData {

	public StringBuffer allData = new StringBuffer();

	public List<DataWord> list;

	public String keyword;

}
