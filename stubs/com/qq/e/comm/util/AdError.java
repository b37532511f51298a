// Stand-in for the GDT ad SDK's error type, handed to onNoAD.
package com.qq.e.comm.util;

public class AdError {

	private final String errorMsg;

	public AdError(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
