/*
 * Implements the RC4 stream cipher. Encrypting and decrypting are the same XOR with the keystream,
 * so rc4 serves both directions. The string entry points convert text through UTF-8 and ciphertext
 * through lowercase hex, two digits per byte. Caught failures come back as null.
 */
package com.quadalor.util;

/**
 * RC4加解密：密钥取UTF-8字节，文本为UTF-8，字符串形式的密文为小写十六进制
 */
public class KcRc4 {

	/**
	 * An empty key makes i % k.length throw, and the public wrappers turn that into null.
	 */
	private static byte[] rc4(byte[] data, String key) throws Exception {
		byte[] k = key.getBytes("UTF-8");
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// Key scheduling permutes s using the key bytes repeated cyclically.
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		// The permutation s is local, so every call starts from a fresh keystream; each output
		// byte is its input XORed with the next keystream byte.
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
		}
		return out;
	}

	public static byte[] encry_RC4_byte(String data, String key) {
		try {
			return data == null ? null : rc4(data.getBytes("UTF-8"), key);
		} catch (Exception e) {
			return null;
		}
	}

	public static String encry_RC4_string(String data, String key) {
		byte[] b = encry_RC4_byte(data, key);
		if (b == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Same padding trick as elsewhere: 0x100 forces three hex digits, and substring(1)
			// keeps two.
			sb.append(Integer.toHexString((x & 0xFF) | 0x100).substring(1));
		}
		return sb.toString();
	}

	public static String decry_RC4(byte[] data, String key) {
		try {
			return data == null ? null : new String(rc4(data, key), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** 十六进制密文解密 */
	public static String decry_RC4(String data, String key) {
		if (data == null) {
			return null;
		}
		// A trailing odd character is ignored. A non-hex pair makes parseInt throw out of this
		// method rather than return null.
		byte[] b = new byte[data.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		return decry_RC4(b, key);
	}
}
