package com.sun.hanyingcidian;

/**
 * One row of a dictionary's dict table: _id, keyword, keyvalue and the entry data blob. List
 * queries fill only id and keyword.
 */
public class CidianItem {

	public int id;

	public String keyword;

	public String keyvalue;

	public byte[] data;

}
