/*
 * Starts a DownLoadThread for an update package and drives one status-bar notification from its
 * messages, which are handled on the main looper. Each message builds a new notification under the
 * same id, so progress, completion and failure replace one another. On completion an install
 * intent is built for the downloaded file and can be launched at once. Every message is also
 * copied to an optional listener.
 */
package com.quadalor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadalor.DfineAction;
import com.quadalor.service.KcCoreService;

import java.io.File;

/**
 * 下载升级包（DownLoadThread），在通知栏显示进度，完成后可打开安装
 */
public class KcUpdateAPK {
	/**
	 * A fixed id makes each notify replace the previous notification instead of adding another.
	 */
	private static final int NOTIFY_ID = 0x7f0a;
	private Context mContext;

	public KcUpdateAPK(Context context) {
		// Only the application context is kept, so the handler and notifications do not hold on to
		// a calling activity.
		mContext = context.getApplicationContext();
	}

	/** sd卡是否可用 */
	public static boolean IsCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @param install  下载完成后是否打开安装
	 * @param listener 另外接收DownLoadThread消息（MSG_ID_SET_PROGRESS 进度dlsize/maxsize，MSG_ID_SET_SUCCEED 完成filePath，MSG_ID_SET_FAILURE 失败）的handler，可为null
	 */
	public void NotificationDowndload(final String url, final boolean install, final Handler listener) {
		final NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		final String title = DfineAction.product + "升级";
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (listener != null) {
					// A message being dispatched cannot be sent again, so an independent copy goes
					// to the listener.
					listener.sendMessage(Message.obtain(msg));
				}
				Notification n = new Notification(android.R.drawable.stat_sys_download, title, System.currentTimeMillis());
				// This blank intent serves as the required content intent while downloading and
				// after failure.
				Intent intent = new Intent();
				if (msg.what == DownLoadThread.MSG_ID_SET_PROGRESS) {
					int max = msg.getData().getInt("maxsize");
					n.flags |= Notification.FLAG_ONGOING_EVENT;
					// The long multiply avoids int overflow, e.g. 5,000,000 of 10,000,000 gives
					// 50. When max is 0 the text shows 0%.
					n.setLatestEventInfo(mContext, title, "正在下载 "
							+ (max > 0 ? msg.getData().getInt("dlsize") * 100L / max : 0) + "%", PendingIntent.getActivity(mContext, 0, intent, 0));
				} else if (msg.what == DownLoadThread.MSG_ID_SET_SUCCEED) {
					String path = msg.getData().getString("filePath");
					if (path == null) {
						// Falls back to SavePath plus the URL's last path segment, e.g.
						// ".../app.apk" becomes SavePath + "app.apk".
						path = KcCoreService.SavePath + url.substring(url.lastIndexOf('/') + 1);
					}
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
					// Starting an activity from the application context requires NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					n.icon = android.R.drawable.stat_sys_download_done;
					n.flags |= Notification.FLAG_AUTO_CANCEL;
					n.setLatestEventInfo(mContext, title, "下载完成，点击安装", PendingIntent.getActivity(mContext, 0, intent, 0));
					if (install) {
						mContext.startActivity(intent);
					}
				} else if (msg.what == DownLoadThread.MSG_ID_SET_FAILURE) {
					n.flags |= Notification.FLAG_AUTO_CANCEL;
					n.setLatestEventInfo(mContext, title, "下载失败", PendingIntent.getActivity(mContext, 0, intent, 0));
				}
				nm.notify(NOTIFY_ID, n);
			}
		};
		new DownLoadThread(url, handler).start();
	}
}
