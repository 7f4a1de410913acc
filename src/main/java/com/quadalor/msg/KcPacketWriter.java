/*
 * Runs a daemon thread that takes outgoing packets off a queue, writes them to the connection's
 * output stream and flushes after each one. It updates the shared SENDTCPPACKAGETIME on every loop
 * pass. Other threads add packets through sendPacket, and a write error shuts the whole connection
 * down.
 */
package com.quadalor.msg;

import com.quadalor.base.CustomLog;

import java.net.SocketTimeoutException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 *         发送数据包给设备
 */
public class KcPacketWriter extends Thread {

	/**
	 * 发送消息给对方 线程
	 */
	private KcTcpConnection connection;

	/**
	 * 发送的数据包
	 */
	private Queue<KcDataPack> queue;
	
	
	protected boolean done = false;
	
	private static String TAG = "DataPack";
	/**
	 * 初始化写线程
	 * @param tcpConnection
	 */
	public KcPacketWriter(KcTcpConnection tcpConnection) {
		// A concurrent queue lets other threads call sendPacket while run polls the queue.
		queue = new ConcurrentLinkedQueue<KcDataPack>();
		this.connection = tcpConnection;
		done = false;
		setDaemon(true);
	}

	/**
	 * 循环发送队列中的数据包
	 */
	@Override
	public void run() {
		while (!done) {
			try {
				
				KcDataPack packet = queue.poll();
				if (packet != null) {
					packet.writePack(connection.writer);
					connection.writer.flush();
				} else {
					sleep(10);
				}
				// Set even when the queue was empty, so the send time keeps moving forward while
				// the thread runs.
				connection.SENDTCPPACKAGETIME = System.currentTimeMillis();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				CustomLog.v(TAG, "PacketReader  消息操作有异常:" + e.toString());
				continue;
			}catch (Exception e) {
				CustomLog.i(TAG, "写入发生异常" + e.toString());
				e.printStackTrace();
				connection.shutdown("write");
			}
		}
		
	}

	
	/**
	 * 发送数据包给设备
	 * @param dataPack  填充好的数据包
	 */
	public void sendPacket(KcDataPack dataPack)  {
		if(dataPack == null )
			CustomLog.i("DataPack", "sendPacket packet为空");
		else
			queue.add(dataPack);
	}
	
	/**
	 * 设置是否断开
	 */
	public void shutdown(){
		done = true;
	}

}
