/*
 * Builds and serializes request packets. CreateDataPack picks a packet class from the main- and
 * sub-function bytes, stores both bytes on it and assigns the next number from a shared static
 * counter. writePack turns toJSON's text into a body, passing it through KcRc4 when logId is
 * LOG_ID_SOCKET, and writes an 8-byte header followed by the body. toJSON here returns an empty
 * string.
 */
package com.quadalor.msg;

import com.quadalor.base.CustomLog;
import com.quadalor.util.KcRc4;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

/**
 * 数据包类
 * 包头：版本（1）+登录标志（1）+主功能（1）+子功能（1）+流水号（2）+报文长度（2）。
 * 流水号2个字节，每创建一个包递增。
 * 报文长度两个字节，报文长度为正文所占的字节数。
 */
public class KcDataPack {
	/**
	 * Shared by all packets and incremented before use, so the first packet gets 1; being a short,
	 * it wraps from 32767 to -32768.
	 */
	public static short SERIAL_ID = 0;

	private String TAG = "DataPack";
	// 版本
	public byte ver = 0x20;
	// 登录标志
	public byte logId = LOG_ID_SOCKET;
	public final static byte LOG_ID_SOCKET = 0x01;

	public byte lordFunction;
	public final static byte LORD_FUNECTGION_ZERO = 0x00;
	public final static byte LORD_FUNECTGION_SIX = 0x06;

	public byte timeFunction;
	public final static byte TIME_FUNECTGION_LOGIN = 0x01;
	public final static byte TIME_FUNECTGION_TWO = 0x02;
	public final static byte TIME_FUNECTGION_THREE = 0x03;
	public final static byte TIME_FUNECTGION_FOUR = 0x04;

	public final static byte VER_SOCKET = 0x20;// 协议版本

	public final static byte LOGIN_PV_THREE = 0x03;
	public static byte LOGIN_BRAND_THREE = 0x00;

	/**
	 * 时间格式
	 */
	public final static SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * 报文长度
	 */
	public short length;

	public short serialId;

	/** 收到的报文正文 */
	public String body;

	public byte getLordFunction() {
		return lordFunction;
	}

	public void setLordFunction(byte lordFunction) {
		this.lordFunction = lordFunction;
	}

	public byte getTimeFunction() {
		return timeFunction;
	}

	public void setTimeFunction(byte timeFunction) {
		this.timeFunction = timeFunction;
	}

	public byte getLogId() {
		return logId;
	}

	public void setLogId(byte mLogId) {
		this.logId = mLogId;
	}

	public static KcDataPack CreateDataPack(byte lordVer, byte timeVer) {
		KcDataPack dataPack = null;
		// Only main-function bytes with the top two bits clear reach the inner switch: 0x06 & 0xC0
		// is 0, but 0x46 gives 0x40 and the result is null.
		switch (lordVer & 0xC0) {
		case 0x00:
			switch (lordVer) {
			case LORD_FUNECTGION_ZERO:
				switch (timeVer) {
				case TIME_FUNECTGION_LOGIN:
					dataPack = new KcLoginPacket();
					break;
				case TIME_FUNECTGION_THREE:
					break;
				case TIME_FUNECTGION_TWO:
				case TIME_FUNECTGION_FOUR:
					dataPack = new KcDataPack();
					break;
				default:
					break;
				}
				break;
			case LORD_FUNECTGION_SIX:
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// Any unmatched combination, sub-function 0x03 included, returns null and leaves the
		// counter unchanged.
		if (dataPack != null) {
			dataPack.setLordFunction(lordVer);
			dataPack.setTimeFunction(timeVer);
			SERIAL_ID++;
			dataPack.serialId = SERIAL_ID;
		} 
		return dataPack;
	}

	public String toJSON() {
		return "";
	}

	public void writePack(OutputStream os) throws IOException {
		String strBody = toJSON();
		byte[] body = null;
		if (strBody != null) {
			if (getLogId() == LOG_ID_SOCKET) {
				body = KcRc4.encry_RC4_byte(strBody,
						"YOUR_RC4_KEY");
			} else {
				body = strBody.getBytes();
			}
		}

		// Falls back to an empty body so the length field becomes 0 instead of failing on a null
		// array.
		if (body == null) {
			body = new byte[0];
		}
		this.setLength((short) body.length);

		os.write(ver);
		os.write(logId);
		os.write(getLordFunction());
		os.write(getTimeFunction());

		// Serial and length go out big-endian, completing the header ver, logId, main, sub,
		// serial(2), length(2).
		KcIOUtil.writeShort(os, serialId);
		KcIOUtil.writeShort(os, length);
		// 发送请求体
		os.write(body);
		CustomLog.v(TAG, "SerialId = " + serialId);
		CustomLog.v(TAG, "SEND_BODY:" + strBody);
	}

	public short getLength() {
		return length;
	}

	public void setLength(short length) {
		this.length = length;
	}
}
