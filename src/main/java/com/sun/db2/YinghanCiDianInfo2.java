package com.sun.db2;

/**
 * A word as saved in the word book: keyword, keyvalue, the entry data blob and the dictionary it
 * came from.
 */
public class YinghanCiDianInfo2 {

	public String keyword;

	public String keyValue;

	public byte[] data;

	public String dict;

}
