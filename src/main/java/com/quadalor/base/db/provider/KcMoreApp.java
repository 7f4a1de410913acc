/*
 * Stores the catalogue of additional apps as one flat row per app in a content-provider table and
 * rebuilds it in memory as groups keyed by type name. insertMoreApp replaces the whole table from
 * grouped items, copying each group's name, image and recommend flag into its apps' rows.
 * selectMoreApp reverses this into KcMoreAppList with the help of findInMyMoreAppList. The per-app
 * new-label column holds "y" or "n": updateMoreApp turns it off for one install target,
 * getUserTarget collects the turned-off targets with their versions, and showNewMoreApp checks
 * whether any are still on.
 */
package com.quadalor.base.db.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.base.CustomLog;
import com.quadalor.item.KcMoreAppItem;
import com.quadalor.item.KcMoreAppItemList;
import com.quadalor.util.KcUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 更多应用表（数据库）
 *
 */
public class KcMoreApp {

	public static final String TABLE_NAME_MORE = "more_app";

	public static final String PATH_MULTIPLE = TABLE_NAME_MORE;
	/**
	 * The "/#" suffix is the content-URI matcher form for a single row addressed by numeric id,
	 * while PATH_MULTIPLE addresses the whole table.
	 */
	public static final String PATH_SINGLE = TABLE_NAME_MORE + "/#";

	public static final String MEME_TYPE_MULTIPLE = "MIME_DIR_PREFIX/vnd.skype.more_app";
	public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
	public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";
	public static final String MIME_ITEM = "vnd.skype.more_app";
	/**
	 * Evaluates to the item prefix, a slash and MIME_ITEM.
	 */
	public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/"
			+ MIME_ITEM;

	public static final String ID = "_id";
	public static final String MORE_LIST_TYPE_NAME = "moretypename"; // 类型名称
	public static final String MORE_LIST_TYPE_IMAGE = "moretypeimage";// 图片
	public static final String MORE_LIST_IS_RECOMMEND = "moretipsrecommend";// 是否推荐

	public static final String MORE_APP_NAME = "moreappname";// 应用名称
	public static final String MORE_APP_TYPE = "moreapptype";// 应用类型
	public static final String MORE_APP_DES = "moreappdes"; // 应用描述
	public static final String MORE_APP_DOWN_URL = "moreappdownurl"; // 应用下载地址
	public static final String MORE_APP_ICON = "moreappicon"; // 应用图标
	public static final String MORE_APP_TARGET = "moreapptarget"; //安装包名
	public static final String MORE_APP_PKG_VERSION = "moreapppkgversion"; // 应用版本号
	public static final String MORE_APP_TIPS = "moreapptips"; // 是否显示新提示
	public static final String MORE_APP_IS_SHOWIMG = "moreappisshowimg"; //是否显示new标签（"y" 显示，"n" 不显示）
	public static final String MORE_APP_SHOWIMG_TYPE = "moreappshowimgtype";// 状态标签类型
	
	public static final String[] userAppList = { "3034", "3002", "2000",
			"3003", "3001", "3008","3010" };
	
	/**
	 * Filled only by getUserTarget: it maps install target to package version for apps whose new
	 * label was switched off.
	 */
	public static final HashMap<String, String> userTargetList = new HashMap<String, String>();
	
	public static void insertMoreApp(ArrayList<KcMoreAppItemList> list,Context ctx) {
		// The table is cleared before the null check, so passing a null list still empties it.
		deleteMoreApp(ctx);		
		if (list == null || ctx == null)
			return;
		try {
			int count = 0;
			Uri contacturl = Uri.parse("content://"
					+ DfineAction.projectAUTHORITY + "/" + PATH_MULTIPLE);
			// One ContentValues is reused for every row. Each iteration puts all group and app
			// keys again, so no value from an earlier app is left behind.
			ContentValues cv = new ContentValues();
			for (KcMoreAppItemList listitem : list) {
				cv.put(MORE_LIST_TYPE_IMAGE, listitem.getImg());
				cv.put(MORE_LIST_TYPE_NAME, listitem.getName());
				cv.put(MORE_LIST_IS_RECOMMEND, listitem.getReCommend());
				for (KcMoreAppItem kcAppItem : listitem.getApp_list()) {
					cv.put(MORE_APP_NAME, kcAppItem.getTitle());
					cv.put(MORE_APP_DOWN_URL, kcAppItem.getDown_url());
					cv.put(MORE_APP_ICON, kcAppItem.getImgurl());
					cv.put(MORE_APP_PKG_VERSION, kcAppItem.getPkg_version());
					cv.put(MORE_APP_TIPS, kcAppItem.getTips());
					cv.put(MORE_APP_DES, kcAppItem.getDes());
					cv.put(MORE_APP_TYPE, kcAppItem.getApp_type());
					cv.put(MORE_APP_TARGET, kcAppItem.getTarget());
					cv.put(MORE_APP_IS_SHOWIMG, kcAppItem.getTipsImage());
					cv.put(MORE_APP_SHOWIMG_TYPE, kcAppItem.getTipsImageType());
					ctx.getContentResolver().insert(contacturl, cv);
					count++;
				}
			}
		} catch (Exception e) {
			CustomLog.i("GDK", e.toString());
		}
		// Sent after every call that gets past the null check, even when inserting failed, and
		// through the application context rather than ctx.
		Intent intent = new Intent("com.eliao.action.moreappinfo");
		KcApplication.getContext().sendBroadcast(intent);
	}

	public static void deleteMoreApp(Context ctx) {
		Uri contacturl = Uri.parse("content://" + DfineAction.projectAUTHORITY
				+ "/" + PATH_MULTIPLE);
		ctx.getContentResolver().delete(contacturl, null, null);
	}
	
	// 将指定应用的new标签状态置为不显示
	public static void updateMoreApp(final Context context, final String target) {
		  // The update runs on a new thread so the caller does not wait on the provider; the
		  // broadcast is the only sign that it finished.
		  new Thread(new Runnable() {
		   @Override
		   public void run() { 
				Uri noticeurl = Uri.parse("content://"+ DfineAction.projectAUTHORITY + "/" + PATH_MULTIPLE);
				// With a null context nothing is updated and no broadcast is sent.
				if (context != null) {
					ContentValues args = new ContentValues();
					args.put(MORE_APP_IS_SHOWIMG, "n");
					context.getContentResolver().update(noticeurl, args,MORE_APP_TARGET+ "=?",new String[] { target });
					Intent intent = new Intent("com.eliao.action.moreappinfo");
					KcApplication.getContext().sendBroadcast(intent);
			 }
		  }
		 }).start();
	}

	/**
	 * Grouped view rebuilt by selectMoreApp; findInMyMoreAppList searches it during that rebuild.
	 */
	public static ArrayList<KcMoreAppItemList> KcMoreAppList = new ArrayList<KcMoreAppItemList>();

	public static void selectMoreApp(Context context) {
		Uri contacturl = Uri.parse("content://" + DfineAction.projectAUTHORITY
				+ "/" + PATH_MULTIPLE);
		Cursor mCursor = context.getContentResolver().query(contacturl, null,
				null, null, null);
		// Each flat row yields one group candidate and one app, and the app either joins an
		// existing group of the same name or starts a new one. Rows (A, app1), (B, app2), (A,
		// app3) give [A: app1, app3; B: app2], with groups in first-seen order and each group's
		// image and recommend flag taken from its first row.
		if (mCursor != null) {
			KcMoreAppList.clear();
			mCursor.moveToFirst();
			for (; !mCursor.isAfterLast(); mCursor.moveToNext()) {
				KcMoreAppItemList listitem = new KcMoreAppItemList();
				listitem.setName(mCursor.getString(mCursor
						.getColumnIndex(MORE_LIST_TYPE_NAME)));
				listitem.setImg(mCursor.getString(mCursor
						.getColumnIndex(MORE_LIST_TYPE_IMAGE)));
				listitem.setReCommend(mCursor.getString(mCursor
						.getColumnIndex(MORE_LIST_IS_RECOMMEND)));
				KcMoreAppItem moreApp = new KcMoreAppItem();
				moreApp.setTitle(mCursor.getString(mCursor
						.getColumnIndex(MORE_APP_NAME)));
				moreApp.setApp_type(mCursor.getString(mCursor
						.getColumnIndex(MORE_APP_TYPE)));
				moreApp.setDes(mCursor.getString(mCursor
						.getColumnIndex(MORE_APP_DES)));
				moreApp.setDown_url(mCursor.getString(mCursor
						.getColumnIndex(MORE_APP_DOWN_URL)));
				moreApp.setImgurl(mCursor.getString(mCursor
						.getColumnIndex(MORE_APP_ICON)));
				moreApp.setTarget(mCursor.getString(mCursor
						.getColumnIndex(MORE_APP_TARGET)));
				moreApp.setPkg_version(mCursor.getString(mCursor
						.getColumnIndex(MORE_APP_PKG_VERSION)));
				moreApp.setTips(mCursor.getString(mCursor
						.getColumnIndex(MORE_APP_TIPS)));
				moreApp.setTipsImage(mCursor.getString(mCursor.getColumnIndex(MORE_APP_IS_SHOWIMG)));
				moreApp.setTipsImageType(mCursor.getString(mCursor.getColumnIndex(MORE_APP_SHOWIMG_TYPE)));
				KcMoreAppItemList existing = findInMyMoreAppList(listitem.getName());
				if (existing != null) {
					existing.getApp_list().add(moreApp);
				} else {
					listitem.getApp_list().add(moreApp);
					KcMoreAppList.add(listitem);
				}
			}
			mCursor.close();
		}
	}

	public static void getUserTarget(Context context) {
		Uri contacturl = Uri.parse("content://" + DfineAction.projectAUTHORITY
				+ "/" + PATH_MULTIPLE);
		Cursor mCursor = context.getContentResolver().query(contacturl, null,
				MORE_APP_IS_SHOWIMG+"=?", new String[] {"n"}, null);
		if (mCursor != null) {
			userTargetList.clear();
			mCursor.moveToFirst();
			for (; !mCursor.isAfterLast(); mCursor.moveToNext()) {
				// A target appearing in several rows keeps the version of the last row read, since
				// put overwrites.
				userTargetList.put(mCursor.getString(mCursor.getColumnIndex(MORE_APP_TARGET)), mCursor.getString(mCursor.getColumnIndex(MORE_APP_PKG_VERSION)));
				}
			mCursor.close();
			}
		}
	
	/**
	 * Linear scan that returns the first group with a non-null app list whose name equals key, or
	 * null when none matches.
	 */
	public static KcMoreAppItemList findInMyMoreAppList(String key) {
		KcMoreAppItemList listitem = null;
		for(Iterator<KcMoreAppItemList> i=KcMoreAppList.iterator();i.hasNext();){
			  listitem = i.next();
			  if(listitem.getApp_list() != null){
				   if(listitem.getName().equals(key)){
					 return listitem;
			    }
			}
		}
	  return null;
	}
	
	public static int showNewMoreApp(Context context) {
		int showNum = 0;// 不显示通知,1显示底部导航栏,2显示,消息盒子
		Uri contacturl = Uri.parse("content://" + DfineAction.projectAUTHORITY
				+ "/" + PATH_MULTIPLE);
		Cursor mCursor = context.getContentResolver().query(contacturl, null,
				MORE_APP_IS_SHOWIMG + "=?", new String[] { "y" }, null);
		// Any row with the new label "y" gives 1. Only otherwise are notices checked, and any
		// notice whose messagetype is "0" gives 2, so a result of 0 means neither applied.
		if (mCursor != null && mCursor.getCount() > 0) {
			showNum = 1;
		} else {
			if (KcUtil.noticeViewList != null) {
				int noticeLen = KcUtil.noticeViewList.size();
				for (int i = 0; i < noticeLen; i++) {
					if (KcUtil.noticeViewList.get(i).messagetype.equals("0"))
						showNum = 2;

				}
			}
		}
		// Closed here for both branches, since the cursor can be non-null with zero rows.
		if (mCursor != null) {
			mCursor.close();
		}	
		return showNum;
	}
}
