/*
 * Small static view helpers: screen size in pixels, a view's natural size, its on-screen position,
 * and a pair that loads and frees large image resources.
 */
package com.quadalor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

public class ViewUtil {

	/** 屏幕宽高(px) */
	public static int[] getScreenWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 测量view（未布局时也可）的宽高 */
	public static int[] getViewWh(View view) {
		// UNSPECIFIED used as a whole spec means no limit on either side, so the view reports its
		// natural size.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}

	/** view在屏幕上的x、y */
	public static int[] getViewLocationOnScreen(View view) {
		int[] location = new int[2];
		// getLocationOnScreen fills index 0 with x and index 1 with y.
		view.getLocationOnScreen(location);
		return location;
	}

	/** 以省内存的方式解码大图并显示 */
	public static void setBigImage(Context context, ImageView view, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four, and the purgeable flags let the system
		// reclaim the decoded pixels.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opts);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			// If decoding gives no bitmap, the view falls back to loading the resource normally.
			view.setImageResource(resId);
		}
	}

	/** 释放setBigImage设置的图片 */
	public static void destroyBigImage(ImageView view) {
		Drawable d = view.getDrawable();
		// The drawable is detached before its bitmap is recycled, so the view never draws a
		// recycled bitmap.
		view.setImageDrawable(null);
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			((BitmapDrawable) d).getBitmap().recycle();
		}
	}
}
