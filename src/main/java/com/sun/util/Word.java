package com.sun.util;

/**
 * A word of a word list; keyword starts null.
 */
public class Word {

	public String keyword;

}
