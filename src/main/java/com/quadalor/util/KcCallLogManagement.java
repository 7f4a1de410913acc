/*
 * Static helpers for call-log display and contact lookup. copyStaticCallLogsToViewList rebuilds
 * the shared KcCoreService.callLogViewList from KcCoreService.callLogs, newest first. A contact
 * helper created when the class loads answers lookups of numbers by name. getPeople turns a phone
 * number into a contact display name through the platform PhoneLookup provider, and returns the
 * number itself when no name is found.
 */
package com.quadalor.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.quadalor.base.CustomLog;
import com.quadalor.base.GetContactStringAbstract;
import com.quadalor.item.KcCallLogListItem;
import com.quadalor.service.KcCoreService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class KcCallLogManagement
{
	private static final String TAG = "KcCallLogManagement";

	/**
	 * Assigned once in the static initializer; getContacNumberByContactName delegates to it.
	 */
	public static GetContactStringAbstract mgetContact = null;

	/**
	 * Build.VERSION.SDK is the string form of the API level, parsed to int when the class loads.
	 */
	public static int nSdkVersion = Integer.parseInt(Build.VERSION.SDK);

	public static final String PHONECALLHISTORY_DIRECTCALL = "directCall";
	public static final String CALLTYPE = "calltype";
	public static final String CALLLNUMBER = "callnumber";
	public static final String CALLNAME = "callname";
	public static final String CALLTIMELLENGTH = "calltimelength";
	public static final String CALLTIMESTAMP = "calltimestamp";
	public static final String CALLDISTINCTNUM = "calldistinctnum";
	public static final String PHONECALLHISTORY_LOCAL = "calllocal";

	public static final String TABLE_NAME = "kccallrecord";

	static
	{
		mgetContact = GetContactStringAbstract.InitialGetContact();
	}

	public static void copyStaticCallLogsToViewList()
	{
		// Sorting a copy leaves callLogs in its own order, and the view list is then replaced with
		// a single clear and addAll.
		ArrayList<KcCallLogListItem> tmpCallLogs = new ArrayList<KcCallLogListItem>();
		tmpCallLogs.addAll(KcCoreService.callLogs);
		Collections.sort(tmpCallLogs, new Comparator<KcCallLogListItem>()
		{
			@Override
			public int compare(KcCallLogListItem object1, KcCallLogListItem object2)
			{
				// Orders groups by the timestamp of each group's first child, larger first; for
				// example, 200 sorts before 100. Each item needs at least one child, or get(0)
				// throws.
				return (object1.getChilds().get(0).calltimestamp < object2.getChilds().get(0).calltimestamp) ? 1
					: (object1.getChilds().get(0).calltimestamp > object2.getChilds().get(0).calltimestamp) ? -1 : 0;
			}
		});
		KcCoreService.callLogViewList.clear();
		KcCoreService.callLogViewList.addAll(tmpCallLogs);
		CustomLog.i("KcCallLogManagement", "copyStaticCallLogsToViewList.size=" + tmpCallLogs.size());
	}

	public void sortAddChildCallLog()
	{}

	public static String[] getContacNumberByContactName(Context mcontext, String name)
	{
		// Passes the name straight through to the helper created at class load.
		return mgetContact.getContacNumberByContactId(mcontext, name);
	}

	public static String getPeople(Context context, String phoneNumber)
	{
		// Starts as the number itself, which is returned when no contact matches, the cursor is
		// null, or any exception is swallowed.
		String mCallPeople = phoneNumber;
		try
		{
			// Encoding keeps characters such as '+' or '#' intact inside the URI path segment.
			Uri uri = Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
				.encode(phoneNumber));
			Cursor cur = context.getContentResolver().query(uri,
				new String[]
				{ android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			// Only the first matching row's display name is used.
			if (cur != null && cur.moveToFirst())
			{
				int index = cur.getColumnIndex(android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME);
				mCallPeople = cur.getString(index);
			}
			if (cur != null)
			{
				cur.close();
			}
		}
		catch (Exception e)
		{}
		return mCallPeople;
	}
}
