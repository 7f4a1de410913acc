/*
 * Manages one TCP session to a server picked from comma-separated host and port lists kept in user
 * config. connection() connects on a background thread, opens the streams and starts a
 * KcPacketWriter and a KcPacketReader, which share this object's streams and timestamps, then
 * queues a login packet. shutdown stops both threads and closes the streams and socket. It sets
 * those fields to null so a later connection() can start again. checkSendPackage compares the
 * static send and read timestamps and drops a connection that has stopped receiving.
 */
package com.quadalor.msg;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.quadalor.KcApplication;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 *         处理socket连接 ，断开，重连,检测网络
 */
public class KcTcpConnection
{

	private static final String TAG = "ConnectionService";

	protected KcPacketWriter packetWriter;

	protected KcPacketReader packetReader;
	/*重发消息的时间*/
	public final static long MAX_WORKUPALARM_TIME = 1000 * 60 * 5;
	/*心跳的时间*/
	public final static long MAX_PINGT_TIME = 1000 * 60 * 2;
	/*服务器最大的发送时间*/
	public final static long MAX_READPACK_TIME = 1000 * 60 * 6;
	/**
	 * 读取设备发过来的数据
	 */
	protected InputStream reader;

	/**
	 * 发送数据途径
	 */
	protected OutputStream writer;
	private Socket socket;

	/**** 当前是否处于正在连接的过程 ****/
	private  boolean isInconnect = false;

	/**
	 * Static, so every instance shares them. tryConnection sets both on connect; after that the
	 * writer sets the send stamp on each loop pass and the reader sets the read stamp on each
	 * packet.
	 */
	public static long SENDTCPPACKAGETIME = 0, READTCPPACKAGETIME = 0;
	/**
	 * 依次尝试配置的host和端口，返回第一个连接成功的socket
	 * */
	private Socket tryConnection(String ip, String port) {
		Socket tmpSocket = null;
		if (ip == null || ip.length() == 0 || port == null
				|| port.length() == 0) {
			return tmpSocket;
		} else {
			try {
				String[] tcpHostArry = ip.split(",");
				String[] tcpPortArry = port.split(",");
				// Hosts are the outer loop and each is tried with every port in order, with a
				// 10-second connect timeout per try; the first pair that connects wins.
				for (int i = 0; i < tcpHostArry.length; i++) {
					for (int j = 0; j < tcpPortArry.length; j++) {
						try {
							socket = new Socket();
							socket.connect(new InetSocketAddress(tcpHostArry[i],
									Integer.parseInt(tcpPortArry[j])), 10000);
							if (socket.isConnected()) {
								CustomLog.i(TAG, "host[i]=" + tcpHostArry[i]
										+ "port[j]=" + Integer.parseInt(tcpPortArry[j]));
								setNewHostList(i,tcpHostArry,tcpPortArry,j);
								SENDTCPPACKAGETIME = System.currentTimeMillis();
								READTCPPACKAGETIME = System.currentTimeMillis();
								tmpSocket =socket;
								break;
							}
						} catch (Exception e) {
							CustomLog.i("DataPack","tcp 连接异常" + e.toString());
							e.printStackTrace();
						}
					}
					if(tmpSocket != null){
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tmpSocket;
	}
	/**
	 * 将连接成功的tcp地址和端口放到列表最前面
	 */
	public void setNewHostList(int hostIndex ,String[] tcpHostArry ,String[] tcpPortArry,int portIndex){
		// Moves the chosen entry to the front and keeps the rest in order: hosts a,b,c with
		// hostIndex 2 give c,a and then c,a,b. An index of 0 writes nothing because that entry is
		// already first.
		String newHostList ="";
		String newPortList="";
		CustomLog.i("DataPack","当前连接的tcp.host"+hostIndex+",port="+portIndex);
		if(hostIndex != 0){
			for (int k = 0; k < tcpHostArry.length; k++) {
				if(hostIndex != k){
					//如果之前没有进行重新排序列表
					if(newHostList.length() > 1 ){
						newHostList = newHostList+","+tcpHostArry[k];
					}else {
						newHostList = tcpHostArry[hostIndex]+","+tcpHostArry[0];
					}
				}
			}
			CustomLog.i("DataPack","newHostList="+newHostList);
			KcUserConfig.setData(KcApplication.getContext(), "jkey_tcp_host",
					newHostList);
		}

		if(portIndex != 0){
			for (int k = 0; k < tcpPortArry.length; k++) {
				if(portIndex != k){
					//如果之前没有进行重新排序列表
					if(newPortList.length() > 1 ){
						newPortList = newPortList+","+tcpPortArry[k];
					}else {
						newPortList = tcpPortArry[portIndex]+","+tcpPortArry[0];
					}
				}
			}
			CustomLog.i("DataPack","newPortList="+newPortList);
			KcUserConfig.setData(KcApplication.getContext(), "jkey_tcp_port",
					newPortList);
		}
	}
	private static WifiManager.WifiLock mWifiLock = null;

	/**
	 * 初始化开启 socket连接
	 */
	public synchronized void connection() {
		// isInconnect blocks a second attempt while one is still running on its background thread;
		// finally clears it whatever the outcome.
		if ((socket != null && socket.isConnected()) || isInconnect)
			return;
		isInconnect = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CustomLog.i(TAG, "重新连接connect");
					String tcp_host = KcUserConfig.getDataString(KcApplication.getContext(),
							"jkey_tcp_host");
					String tcp_port = KcUserConfig.getDataString(KcApplication.getContext(),
							"jkey_tcp_port");
					// Null when no host and port pair connects; the failure is only logged.
					socket = tryConnection(tcp_host,tcp_port);
					if (socket != null) {
						if (KcNetWorkTools
								.getSelfNetworkType(KcApplication.getContext()) == 1) {
							lockWifi(KcApplication.getContext());
						}
						// A timeout of 0 makes reads block with no limit, so the reader thread
						// waits for data, end of stream or close.
						socket.setSoTimeout(0);
						socket.setTcpNoDelay(true);
						reader = socket.getInputStream();
						writer = socket.getOutputStream();
						// The writer must exist before sendLoginDataPack runs, because sendPacket
						// drops packets while packetWriter is null.
						packetWriter = new KcPacketWriter(KcTcpConnection.this);
						packetReader = new KcPacketReader(KcTcpConnection.this);
						// 开启读，写线程
						packetWriter.start();
						packetReader.start();
						// 连接成功后发送登录
						sendLoginDataPack();
					} else {
						CustomLog.i("DataPack","重新拉去配置信息");
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomLog.v(TAG, "TcpConnection  " + e.toString());
					shutdown("connect连接发生异常");
				}finally{
					isInconnect = false;
				}
			}
		}).start();
	}

	/**
	 * 发送登录
	 */
	public void sendLoginDataPack() {
		KcDataPack dataPack = KcDataPack.CreateDataPack(
				KcDataPack.LORD_FUNECTGION_ZERO,
				KcDataPack.TIME_FUNECTGION_LOGIN);
		sendPacket(dataPack);
	}

	/*
	 * 在wifi网络下获取wifi锁
	 */
	public static void lockWifi(Context context) {
		try {
			if (mWifiLock == null) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				mWifiLock = wifiManager.createWifiLock("kc");
				// The lock is reference counted, so each acquire in lockWifi needs its own
				// release.
				mWifiLock.setReferenceCounted(true);
			}
			mWifiLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放wifi锁
	 */
	public static void unLockWifi() {
		try {
			// Releases one reference per call, and only while the lock is held.
			if (mWifiLock != null && mWifiLock.isHeld()) {
				mWifiLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭socket连接
	 */
	public synchronized void shutdown(String msg) {
		CustomLog.i("DataPack", msg + "发生错误了。断开连接");
		unLockWifi();
		// Stops the reader and writer loops first, then closes the streams. Setting the fields to
		// null makes isConnection return false and lets connection() reconnect.
		if (packetReader != null) {
			packetReader.shutdown();
			packetReader = null;
		}
		if (packetWriter != null) {
			packetWriter.shutdown();
			packetWriter = null;
		}
		try {
			if (reader != null) {
				reader.close();
				reader = null;
			}
			if (writer != null) {
				writer.close();
				writer = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 释放reader,writer空间
			System.gc();
		}
	}

	/**
	 * 返回连接状态
	 */
	public boolean isConnection() {
		// After shutdown the socket is null, so this returns false. While the socket object
		// exists, isConnected stays true once it has connected.
		if (socket != null) {
			return socket.isConnected();
		}
		return false;
	}

	/**
	 * 发送数据包
	 * @param packet
	 */
	public void sendPacket(KcDataPack packet) {
		// Packets sent while no writer thread exists are dropped without notice.
		if (packetWriter != null) {
			CustomLog.i("DataPack", "packetWriter不为空");
			packetWriter.sendPacket(packet);
		}
	}

	public void checkSendPackage(Context context) {
		// Both stamps stay 0 until the first successful connection.
		if (SENDTCPPACKAGETIME == 0 || READTCPPACKAGETIME == 0) {
			return;
		}
		CustomLog.i("DataPack", "多久没接收到报文信息了="
				+ (SENDTCPPACKAGETIME - READTCPPACKAGETIME));
		// Shuts down once the send stamp is more than MAX_READPACK_TIME (360000 ms) past the read
		// stamp; for example, a gap of 400000 ms triggers it.
		if (isConnection() && SENDTCPPACKAGETIME - READTCPPACKAGETIME > MAX_READPACK_TIME) {
			// 证明已经6分钟socket都没有收到对方的数据了 断开服务连接
			shutdown("发送报文没相应");
		}
	}

}
