/*
 * Holds one access point's ping result: a name, loss percentage, average time and a "host:port"
 * address. Two static helpers run the system ping command, one for a yes/no reachability check and
 * one for raw output.
 */
package com.quadalor.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 多点接入中一个地址的ping结果
 */
public class PingData {
	private String url_name;
	private int loss_chance;
	private float avg_time;
	private String url_and_port;

	public PingData(String url_name, int loss_chance, float avg_time, String url_and_port) {
		this.url_name = url_name;
		this.loss_chance = loss_chance;
		this.avg_time = avg_time;
		this.url_and_port = url_and_port;
	}

	/** 主机能否ping通 */
	public static boolean pingHost(String host) {
		try {
			// Sends one echo with a 3-second deadline; ping exits with 0 only when a reply
			// arrived, and any failure to run it gives false.
			return Runtime.getRuntime().exec(new String[] { "ping", "-c", "1", "-w", "3", host }).waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** ping 3次的输出（含丢包率和 min/avg/max/mdev），失败返回null */
	public static String ping(String host) {
		try {
			// Output is read to the end before waitFor, so the process cannot stall on a full
			// pipe. The text is returned only when the exit code is 0.
			Process p = Runtime.getRuntime().exec(new String[] { "ping", "-c", "3", "-w", "5", host });
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			StringBuilder sb = new StringBuilder();
			for (String line; (line = reader.readLine()) != null;) {
				sb.append(line).append('\n');
			}
			reader.close();
			return p.waitFor() == 0 ? sb.toString() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public int getLoss_chance() {
		return loss_chance;
	}

	public float getAvg_time() {
		return avg_time;
	}

	public String getUrl_name() {
		return url_name;
	}

	/** 端口：地址中最后一个冒号之后的部分 */
	public String getUrl_port() {
		return url_and_port.substring(url_and_port.lastIndexOf(':') + 1);
	}

	public String getUrl_and_port() {
		return url_and_port;
	}
}
