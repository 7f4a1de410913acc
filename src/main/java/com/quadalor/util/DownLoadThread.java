/*
 * Downloads one file over HTTP on its own thread while a Timer reports progress to a Handler every
 * second. run() first schedules the TimerTask and then calls Download, so both threads share the
 * volatile dlsize and maxsize counters and the static KcCoreService.SavePath. Download streams
 * bytes into temp.tmp and renames it to the final name only when the received count matches the
 * expected length. On the next tick after that, the timer cancels itself and posts a success
 * message with the file path. HTTP status 400 or above, or an IOException, cancels the timer and
 * posts a failure message instead. If the target file already exists, no request is made and
 * success is posted at once.
 */
package com.quadalor.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quadalor.KcApplication;
import com.quadalor.base.CustomLog;
import com.quadalor.service.KcCoreService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class DownLoadThread extends Thread
{
	/**
	 * Values for Message.what; these char constants widen to int when assigned.
	 */
	public final static char MSG_ID_SET_FAILURE = 'f';
	public final static char MSG_ID_SET_SUCCEED = 'e';
	public final static char MSG_ID_SET_PROGRESS = 'd';
	
	private Timer timer = null;
	
	private Handler handler = null;
	
	private String url;
	
	/**
	 * Default target name; Download replaces it with the last path segment of the URL.
	 */
	private String SaveFileName = "kc2011.apk";
	
	/**
	 * Written by the download thread and read by the timer thread each second, hence volatile.
	 * maxsize stays 0 until headers are read, which keeps the timer from reporting success too
	 * early.
	 */
	private volatile int dlsize = 0, maxsize = 0;

	public DownLoadThread(String surl, Handler h)
	{
		url = surl;
		handler = h;
		timer = new Timer();
	}

	@Override
	public void run()
	{
		super.run();
		// Delay 0 and period 1000 ms, so a first progress message (0 of 0) goes out before any
		// bytes arrive.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				// Example: maxsize 5000 and dlsize 5000 gives success; maxsize 0 means the length
				// is unknown or not yet set, so progress keeps being reported.
				if (maxsize != 0 && dlsize >= maxsize)
				{
					timer.cancel();
					// Built from the same SavePath and SaveFileName that Download assigns, so the
					// handler receives the renamed file's full path.
					bundle.putString("filePath", KcCoreService.SavePath + SaveFileName);
					message.setData(bundle);
					message.what = MSG_ID_SET_SUCCEED;
				}
				else
				{
					bundle.putInt("dlsize", dlsize);
					bundle.putInt("maxsize", maxsize);
					message.setData(bundle);
					message.what = MSG_ID_SET_PROGRESS;
				}
				handler.sendMessage(message);
			}
		}, 0, 1000);
		Download(url);
	}

	/**
	 * A URL that is null or shorter than two characters makes this return without sending any
	 * message.
	 */
	public synchronized void Download(String surl)
	{

		if (surl == null || surl.length() < 2)
			return;
		/** 获取文件的保存路径和名字 **/
		int Findex = surl.lastIndexOf("/");
		if (Findex >= 0 && Findex != surl.length())
			SaveFileName = surl.substring(Findex + 1);
		// The chosen directory is stored in the shared static, so other code and the timer read
		// the same location.
		if (KcUpdateAPK.IsCanUseSdCard())
		{
			KcCoreService.SavePath = KcCoreService.mWldhFilePath;
		}
		else
		{
			KcCoreService.SavePath = KcApplication.getContext().getFilesDir().getPath() + File.separator;
		}
		File saveDir = new File(KcCoreService.SavePath);
		if (!saveDir.exists())
		{
			saveDir.mkdir();
		}
		if (! (KcCoreService.SavePath == null || "" == KcCoreService.SavePath))
		{
			File file = new File(KcCoreService.SavePath + SaveFileName);
			// An existing file with this name counts as already downloaded, and no network request
			// is made.
			if (!file.exists())
			{
				// Bytes go to a temp file first, so a partial download never appears under the
				// final name.
				File tempfile = new File(KcCoreService.SavePath + "temp.tmp");
				try
				{
					URL url = new URL(surl);
					HttpURLConnection conn = null;
					InputStream is = null;
					FileOutputStream fos = null;
					try
					{
						conn = (HttpURLConnection) url.openConnection();
						is = conn.getInputStream();
						fos = new FileOutputStream(tempfile);
						int len = conn.getContentLength();
						int total = 0;
						byte[] buf = new byte[2048];
						conn.connect();
						if (conn.getResponseCode() >= 400)
						{
							timer.cancel();
							handler.sendEmptyMessage(MSG_ID_SET_FAILURE);
						}
						else
						{
							String contentLength = conn.getHeaderField("Content-Length");
							// With a Content-Length, maxsize is known up front and the timer can
							// detect completion by dlsize alone.
							maxsize = contentLength == null ? 0 : Integer.valueOf(contentLength);// 分块传输时没有长度，读到结尾为止
							while (true)
							{
								int numread = is.read(buf);
								if (numread == -1)
								{
									break;
								}
								// Updated on every read so the timer thread sees live progress;
								// total tracks the same count locally for the completeness check.
								this.dlsize += numread;
								fos.write(buf, 0, numread);
								total += numread;
							}
							// getContentLength returns -1 when no length is sent, so total stands
							// in for len and the check below passes after a full chunked read.
							if (contentLength == null)
							{
								len = total;
							}
						}
						// Example: len 204800 and total 204800, so the file is renamed and maxsize
						// is set to total. For chunked transfers this is the first point where
						// maxsize becomes nonzero, so the timer's next tick reports success.
						if (total == len)
						{
							tempfile.renameTo(file);
							maxsize = total;
						}
						conn.disconnect();
						fos.flush();
						fos.close();
						is.close();
					}
					catch (IOException e)
					{
						timer.cancel();
						handler.sendEmptyMessage(MSG_ID_SET_FAILURE);
						e.printStackTrace();
					}
					finally
					{
						// Runs on every path, including after an IOException, so the streams and
						// the connection are released.
						try
						{
							if (is != null)
								is.close();
							if (fos != null)
								fos.close();
						}
						catch (IOException e)
						{
						}
						if (conn != null)
							conn.disconnect();
					}
				}
				catch (MalformedURLException e)
				{
					// A malformed URL is only logged; no message is sent to the handler.
					e.printStackTrace();
				}
			}
			else
			{
				// This success message carries no bundle, unlike the timer's success message, so a
				// receiver gets no filePath here.
				timer.cancel();
				handler.sendEmptyMessage(MSG_ID_SET_SUCCEED);
			}
		}
		else
		{CustomLog.i("DownLoadThread", "无法取得保存apk的路径!");
		}
	}
}
