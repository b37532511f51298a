package com.sun.util;

import java.io.BufferedReader;
import java.util.List;

/**
 * to parse the html content
 */

public abstract class BasePageParser {
	/**
	 * DataClient passes the saved page here and returns the result unchanged.
	 */
	@SuppressWarnings("rawtypes")
	public abstract List onParsePage(BufferedReader reader);

}
