/*
 * Fetches JSON over HTTP GET through one process-wide instance whose base address is set
 * beforehand; getInstance ignores its context argument.
 */
package com.quadalor.base;

import android.content.Context;

import com.quadalor.json.me.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http请求；不带http://的地址按所选接入点（setUrl_and_port，或setUri_prefix+setUri_port）补全
 */
public class KcHttpTools {
	private static KcHttpTools instance;
	private String url_and_port = "";
	private String uri_prefix = "";
	private String uri_port = "";

	public static synchronized KcHttpTools getInstance(Context context) {
		if (instance == null) {
			instance = new KcHttpTools();
		}
		return instance;
	}

	public void setUrl_and_port(String url_and_port) {
		this.url_and_port = url_and_port;
	}

	public void setUri_prefix(String uri_prefix) {
		this.uri_prefix = uri_prefix;
	}

	public void setUri_port(String uri_port) {
		this.uri_port = uri_port;
	}

	/** GET请求，返回回复的json；无网络或失败时返回null */
	public JSONObject doGetMethod(String url, boolean networkAvailable) {
		if (!networkAvailable) {
			return null;
		}
		if (!url.startsWith("http")) {
			String base = url_and_port.length() > 0 ? url_and_port : "http://" + uri_prefix + ":" + uri_port;
			url = base + "/" + url;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-200 status, a timeout (10 s to connect, 20 s to read) and a body that is not
			// JSON all end as null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new JSONObject(readText(conn.getInputStream()));
		} catch (Exception e) {
			CustomLog.i("KcHttpTools", url + " 请求失败:" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 读完输入流并关闭，按UTF-8返回文本 */
	public static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
		// across two 4096-byte reads stays intact.
		return new String(bytes.toByteArray(), "UTF-8");
	}
}
