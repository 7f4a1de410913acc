/*
 * Static helpers for the binary wire format. Shorts are written high byte first. Strings are UTF-8
 * bytes prefixed by a 1-, 2- or 4-byte length, and null is written as a zero length. The readers
 * undo the 8- and 16-bit string forms and return an empty string for length 0. SplitStr breaks
 * delimited text into trimmed, non-empty pieces.
 */
package com.quadalor.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class KcIOUtil {
	public static final String CHARSET = "utf-8";
	public static final String PHONE_SPLIT_MARK = "|";

	public static void writeByte(OutputStream os, byte data) throws IOException {
		os.write(data);
	}

	public static void writeShort(OutputStream os, short data)
			throws IOException {
		// Big-endian: 0x1234 is sent as 0x12 then 0x34, which matches DataInputStream.readShort on
		// the reading side.
		byte b0 = (byte) ((data >> 8) & 0xff);
		byte b1 = (byte) (data & 0xff);
		os.write(b0);
		os.write(b1);
	}

	public static void writeInt(DataOutputStream os, int data)
			throws IOException {
		os.writeInt(data);
	}

	public static void writeLong(DataOutputStream os, long data)
			throws IOException {
		os.writeLong(data);
	}

	public static void writeStr8(DataOutputStream os, String data)
			throws IOException {
		if (data != null) {
			byte[] buf = data.getBytes(CHARSET);
			// The length is cast to a byte, so only its low 8 bits are written; readStr8 reads it
			// back as 0 to 255.
			writeByte(os, (byte) buf.length);
			os.write(buf);
		} else {
			writeByte(os, (byte) 0);
		}
	}

	public static void writeStr16(DataOutputStream os, String data)
			throws IOException {
		if (data != null) {
			byte[] buf = data.getBytes(CHARSET);
			writeShort(os, (short) buf.length);
			os.write(buf);
		} else {
			writeShort(os, (short) 0);
		}
	}

	public static void writeStr32(DataOutputStream os, String data)
			throws IOException {
		if (data != null) {
			byte[] buf = data.getBytes(CHARSET);
			writeInt(os, buf.length);
			os.write(buf);
		} else {
			writeInt(os, 0);
		}
	}

	public static byte readByte(DataInputStream is) throws IOException {
		return is.readByte();
	}

	public static short readShort(DataInputStream is) throws IOException {
		return is.readShort();
	}

	public static long readLong(DataInputStream is) throws IOException {
		return is.readLong();
	}

	public static String readStr8(DataInputStream is) throws IOException {
		String s;
		// Masking makes the length unsigned: a byte of 0xC8 becomes 200, not -56.
		int len = 0xFF & is.readByte();
		if (len > 0) {
			byte[] buf = new byte[len];
			is.readFully(buf);
			s = new String(buf, CHARSET);
		} else {
			s = "";
		}
		return s;
	}

	public static String readStr16(DataInputStream is) throws IOException {
		String s;
		// The same unsigned masking gives lengths from 0 to 65535.
		int len = 0xFFFF & is.readShort();
		if (len > 0) {
			byte[] buf = new byte[len];
			is.readFully(buf);
			s = new String(buf, CHARSET);
		} else {
			s = "";
		}
		return s;
	}

	/**
	 * 按分隔符分割字符串，去掉各段首尾空白，忽略空段
	 */
	public static void SplitStr(String src, String mark,
			ArrayList<String> strList) {
		if (src == null || strList == null || mark == null
				|| mark.length() == 0) {
			return;
		}

		// Trace with src " a | |b" and mark "|": " a " yields "a", the blank middle piece is
		// skipped, and the tail yields "b". A trailing mark ends the loop with start equal to the
		// length, so no empty last piece is tried.
		StringBuffer sb = new StringBuffer(src);
		int start = 0;
		do {
			int pos = sb.indexOf(mark, start);
			if (pos == -1) {
				String last = sb.substring(start);
				if (last != null) {
					last = last.trim();
					if (last.length() > 0) {
						strList.add(last);
					}
				}
				break;
			} else {
				String sub = sb.substring(start, pos);
				start = pos + mark.length();

				if (sub != null) {
					sub = sub.trim();
					if (sub.length() > 0) {
						strList.add(sub);
					}
				}
			}

		} while (start < sb.length());
	}
}
