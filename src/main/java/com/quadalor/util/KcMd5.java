/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex digits, or "" if
 * hashing fails.
 */
package com.quadalor.util;

import java.security.MessageDigest;

public class KcMd5 {

	/** 字符串(UTF-8)的md5，32位小写十六进制 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing 0x100 always gives three hex digits, so substring(1) keeps two with a
				// leading zero, e.g. 0x0a gives "10a" and then "0a".
				sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
