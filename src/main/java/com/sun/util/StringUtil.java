/*
 * Declares a public utility class that has no fields or methods.
 */
package com.sun.util;

public class StringUtil {

}
