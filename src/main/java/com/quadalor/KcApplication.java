/*
 * Stores the Application instance and its application Context in statics during onCreate, so other
 * classes reach them through static getters; both return null before that. It also keeps a list of
 * activities that register themselves, and exit finishes every listed one and empties the list.
 */
package com.quadalor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序入口：保存全局Context，并管理打开的activity，以便统一关闭
 */
public class KcApplication extends Application {
	private static KcApplication instance;
	private static Context mContext;
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = getApplicationContext();
	}

	public static KcApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return mContext;
	}

	public void addActivity(Activity activity) {
		// Duplicates are skipped, so an activity added twice is finished only once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public int getActivitySize() {
		return activityList.size();
	}

	public List<Activity> getActivitys() {
		return activityList;
	}

	/** 关闭所有登记过的activity */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
