/*
 * Formats a byte count as a readable size using 1024-based units and at most two decimals.
 */
package com.ralvotix.util;

import java.text.DecimalFormat;

public class StringUtils {

	private static final long T = 1099511627776L;//字节
	private static final long G = 1073741824;
	private static final long M = 1048576;
	private static final long K = 1024;
	
	public static String bytesToHuman(long size){
		long []unitSizes = new long[]{T,G,M,K,1};
		String[]units = new String[]{"TB","GB","MB","KB","B"};
		// Zero and negative sizes both give "0 B".
		if(size<1){
			return "0 "+units[units.length-1];
		}
		String result = null;
		// Units run largest first, so the first one not above size wins: 1536 skips TB, GB and MB
		// and matches KB, giving "1.5 KB". Since size is at least 1 here, the last unit always
		// matches, so result is never null.
		for(int i=0;i<unitSizes.length;i++){
		    long unitSize = unitSizes[i];
			if(size>=unitSize){
				result = format(size,unitSize,units[i]);
				break;
			}
		}
		return result;
	}
	
	private static String format(long size,long unitSize,String unit){
		double d = size;
		if(unitSize>1){
			d = size*1.0/unitSize;
		}
		// The pattern "#.##" drops trailing zeros, so 2048 bytes prints as "2 KB".
		return new DecimalFormat("#.##").format(d)+" "+unit;
	}
	
}
