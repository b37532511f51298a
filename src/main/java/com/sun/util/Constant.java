package com.sun.util;

/**
 * Holds the URL that AppParamsUtil.updateAppParams fetches.
 */
public class Constant {

	/** Remote app config with per-channel release switches. */
	public final static String AppControl = "http://config.example/app_control.json";
}
