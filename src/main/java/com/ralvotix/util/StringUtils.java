package com.ralvotix.util;

import java.text.DecimalFormat;

public class StringUtils {

	private static final long T = 1099511627776L;//字节
	private static final long G = 1073741824;
	private static final long M = 1048576;
	private static final long K = 1024;
	
	/**
	 * Uses the largest unit not above size, with up to two decimals: 1536 gives "1.5 KB", and any
	 * size below 1 gives "0 B".
	 */
	public static String bytesToHuman(long size){
		long []dw = new long[]{T,G,M,K,1};
		String[]units = new String[]{"TB","GB","MB","KB","B"};
		if(size<1){
			return "0 "+units[units.length-1];
		}
		String result = null;
		for(int i=0;i<dw.length;i++){
		    long ddw = dw[i];
			if(size>=ddw){
				result = format(size,ddw,units[i]);
				break;
			}
		}
		return result;
	}
	
	private static String format(long major,long ch,String unit){
		double d = major;
		if(ch>1){
			d = (double)(major*1.0/ch);
		}
		return new DecimalFormat("#.##").format(d)+" "+unit;
	}
	
}
