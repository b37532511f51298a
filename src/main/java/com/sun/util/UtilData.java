/*
 * Converts int values to 4-byte big-endian arrays and back.
 */
package com.sun.util;

public class UtilData {
	// int转byte[]
	public static byte[] intToByteArray(int num) {
		byte[] byteNum = new byte[4];
		for (int ix = 0; ix < 4; ++ix) {
			// The offsets are 24, 16, 8 and 0, so element 0 holds the most significant byte;
			// 0x01020304 becomes {1,2,3,4}.
			int offset = 32 - (ix + 1) * 8;
			byteNum[ix] = (byte) ((num >> offset) & 0xff);
		}
		return byteNum;
	}

	public static int toInteger(byte[] dst) {
		// Masking with 0xFF undoes sign extension. The array needs at least four elements.
		return ((0xFF & dst[0]) << 24) | ((0xFF & dst[1]) << 16)
				| ((0xFF & dst[2]) << 8) | (0xFF & dst[3]);
	}

	public static int bytes2int(byte[] src) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value = value << 8;
			value |= src[i] & 0xff;
		}
		return value;
	}

	public static byte[] int2bytes(int b) {
		byte[] res = new byte[4];
		for (int i = 0; i < 4; i++) {
			res[i] = (byte) (b >>> (24 - i * 8));
		}
		return res;
	}

	/**
	 * Rotates the caller's array in place before decoding, so {1,2,3,4} becomes {4,1,2,3} and
	 * returns 0x04010203.
	 */
	public static int getIntfromByte(byte[] b) {
		byte t;
		t = b[3];
		b[3] = b[2];
		b[2] = b[1];
		b[1] = b[0];
		b[0] = t;
		return bytes2int(b);
	}

}
