/*
 * Reads and writes a simple binary framing on streams: an int as exactly four bytes, laid out by
 * UtilData, and a string as its raw bytes.
 */
package com.sun.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil
{

	public static void writeInt(OutputStream o_output, int i_value) throws IOException
	{
		byte[] bufferToWrite = UtilData.int2bytes(i_value);
		o_output.write(bufferToWrite, 0, 4);
		o_output.flush();
	}

	public static void writeString(OutputStream o_output, String i_value) throws IOException
	{
		// No length prefix is written and the platform default charset is used, so the reader must
		// already know the byte count and encoding to pass to readString.
		o_output.write(i_value.getBytes(), 0, i_value.getBytes().length);
	}

	public static int readInt(InputStream o_input) throws IOException
	{
		byte[] bufferToRead = new byte[4];
		// Reads until all 4 bytes are in; an end of stream before that throws EOFException.
		new DataInputStream(o_input).readFully(bufferToRead, 0, 4);
		return UtilData.bytes2int(bufferToRead);
	}

	public static String readString(InputStream o_input, int i_length, String encoding)
			throws IOException
	{
		byte[] bufferToRead = new byte[i_length];
		new DataInputStream(o_input).readFully(bufferToRead, 0, i_length);
		return new String(bufferToRead, encoding);
	}

}
