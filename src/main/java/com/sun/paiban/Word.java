package com.sun.paiban;

/**
 * One laid-out character of MyTypesettingView: the char, its drawing position (x, and y as the
 * text baseline) and its width and height in pixels.
 */
public class Word {

	public char ch;

	public int x;

	public int y;

	public int width;

	public int height;

}
