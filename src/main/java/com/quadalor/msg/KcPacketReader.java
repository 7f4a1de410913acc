/*
 * Runs a thread that reads framed packets from the connection's input stream, decodes each 8-byte
 * header and its body, and hands the result to HandleDataPack. The body goes through
 * KcRc4.decry_RC4 when its log id equals LOG_ID_SOCKET; otherwise it is read as plain text. Each
 * handled packet updates the connection's shared READTCPPACKAGETIME, which checkSendPackage
 * compares with the send time. End of stream, or any error other than a read timeout, shuts the
 * whole connection down and ends the loop.
 */
package com.quadalor.msg;

import com.quadalor.KcApplication;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcRc4;

import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 *         读取设备传过来的数据包，用RC4解析数据
 */

public class KcPacketReader extends Thread{

	/**
	 * 读取socket里面的数据包
	 */
	private KcTcpConnection connection;

	/**
	 * Checked only at the top of each loop pass, so a thread blocked in read stops only when that
	 * read returns or fails.
	 */
	protected boolean done = false;

	private static final String TAG = "DataPack";

	public KcPacketReader(KcTcpConnection tcpConnection) {
		this.connection = tcpConnection;
	}

	/**
	 * 循环读取8字节包头和包体，直到断开
	 */
	@Override
	public void run() {
		CustomLog.v(TAG, "--------------START READER THREAD-----------------");
		while (!done) {
			try {
				InputStream reader = connection.reader;
				byte[] readByteArray = new byte[8];
				// A result of -1 means the peer closed the stream and leads to the shutdown branch
				// below.
				int length = reader.read(readByteArray);
				if (length != -1) {
					// 包头可能分几段到达，读满8字节
					for (int n; length < 8 && (n = reader.read(readByteArray, length, 8 - length)) != -1;) {
						length += n;
					}
					// Reached only when the stream ended partway through the header; the next read
					// then returns -1 and the connection is shut down.
					if (length < 8) {
						CustomLog.v(TAG, "reader.read length = " + length);
						continue;
					}
					// A wrong version byte means the stream is out of step, so all bytes already
					// buffered are dropped in the hope that a later header lines up.
					if (readByteArray[0] != KcDataPack.VER_SOCKET) {
						reader.skip(reader.available());
						continue;
					}
					KcDataPack cbPack = new KcDataPack();
					cbPack.ver = readByteArray[0];
					cbPack.logId = readByteArray[1];

					byte temp = readByteArray[2];
					byte lord = (byte) (temp >> 6);
					// The low 6 bits of byte 2 give the function group; 0xC6 gives 0x06.
					cbPack.lordFunction = (byte) (temp & 0x3F);
					cbPack.timeFunction = readByteArray[3];
					// Big-endian 16-bit value: bytes 0x12 and 0x34 give 0x1200 + 0x34 = 4660.
					// Masking the low byte stops its sign from being subtracted.
					short serialId = (short) ((short) (readByteArray[4] << 8) + (short) (readByteArray[5] & 0xFF));
					cbPack.serialId = serialId;
					// Uses the same decoding. A length whose high byte is 0x80 or more comes out
					// negative, so no body is read and the packet goes on without one.
					short bodyLength = (short) ((short) (readByteArray[6] << 8) + (short) (readByteArray[7] & 0xFF));
					cbPack.length = bodyLength;
					if (cbPack.length > 0) {
						byte[] b = new byte[cbPack.length];
						int readLength = 0;
						for (int n; readLength < b.length && (n = reader.read(b, readLength, b.length - readLength)) != -1;) {
							readLength += n;
						}
						// A short read means the stream ended inside the body, so the partial
						// packet is dropped.
						if (readLength != cbPack.length) {
							reader.skip(reader.available());
							continue;
						}
						try {
							if (cbPack.logId == KcDataPack.LOG_ID_SOCKET) {
								cbPack.body = KcRc4.decry_RC4(b, "RC4_KEY_PLACEHOLDER");
							} else {
								cbPack.body = new String(b);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CustomLog.v(TAG, "PacketReader RC4 解析:" + e.toString());
						}
					}
					CustomLog.v(TAG, "READ_BODY:" + cbPack.body);
					HandleDataPack(cbPack);
					connection.READTCPPACKAGETIME = System
							.currentTimeMillis();
					sleep(10);
				} else {
					connection.shutdown("服务端断开");
					break;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				CustomLog.v(TAG, "PacketReader  消息操作有异常:" + e.toString());
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				// 如果发现出错了 后面要做处理直接断开连接
				connection.shutdown("read");
				CustomLog.v(TAG, "PacketReader  消息操作有异常:" + e.toString());
				break;
			}
		}
	}
	
	
	/**
	 * 对方发来的数据包消息解析 
	 * @param dataPack
	 */
	private void HandleDataPack(KcDataPack dataPack) {
		// Packets with no body have no JSON to parse and are ignored.
		if(dataPack.body == null || dataPack.body.length() == 0){
			return;
		}
		  try {
			  // A parse failure, or a missing "result" key thrown by getString, falls to the outer
			  // catch and the packet is dropped.
			  JSONObject obj = new JSONObject(dataPack.body);
			  if (dataPack.lordFunction == KcDataPack.LORD_FUNECTGION_ZERO) {//职责功能（0：系统服务包）
				  if (dataPack.timeFunction == KcDataPack.TIME_FUNECTGION_LOGIN) {//1：登入服务处理
					  if (obj.getString("result").equals("0")) {//如果返回 = 0通过验证。
						  try {
							  String sid=obj.getString("sid");
							  if (sid!= null) {//得到登陆成功后对应的sid 牌子
								  KcUserConfig.setData(KcApplication.getContext(), "tcpsid", sid);
							  }
						  } catch (Exception e) {
						  }
					  }
				  }else if (dataPack.timeFunction == KcDataPack.TIME_FUNECTGION_THREE) {//3 ： 踢出登入中
					  connection.shutdown("服务端kick out");
					  KcUserConfig.setData(KcApplication.getContext(),"jkey_iskickout",false);
				  }else if (dataPack.timeFunction == KcDataPack.TIME_FUNECTGION_TWO) {//2：系统错误包
					  if (obj.getString("result").equals("5")) {
						  connection.shutdown("服务器达到最大连接数");
					  }
				  }
			  } else if (dataPack.lordFunction == KcDataPack.LORD_FUNECTGION_SIX) {//客服消息通知（6：消息推送）
				  CustomLog.v(TAG,"--------------dataPack.lordFunction == KcDataPack.LORD_FUNECTGION_SIX-----------------");
				  KcCoreService.requstServiceMethod(KcApplication.getContext(), "statistic/pull_msg2", null, "action_pull_msg", "uid");
			  }
		  } catch (Exception e) {
		     e.printStackTrace();
		  }
	}

	/**
	 * 设置是否断开
	 */
	public void shutdown(){
		done = true;
	}

}
