package it.sauronsoftware.base64;

/** Stand-in for the outside it.sauronsoftware Base64 library: hands on to android.util.Base64. */
public class Base64 {
	public static String encode(String s) {
		return android.util.Base64.encodeToString(s.getBytes(), android.util.Base64.NO_WRAP);
	}
}
