package com.sun.searchhistorydb;

/**
 * One searched word of the history table.
 */
public class SearchHisInfo {

	public String keyword;

}
