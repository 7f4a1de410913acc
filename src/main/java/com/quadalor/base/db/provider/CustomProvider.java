/*
 * Backs three app tables (frequent contacts, recommended apps, saved call log) in one SQLite file
 * behind a content provider. Each query, insert, delete and update takes its table name from the
 * first path segment of the uri and passes the selection and arguments straight to SQLiteDatabase.
 * onCreate only builds the helper, and the database file is opened and created on the first read
 * or write.
 */
package com.quadalor.base.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.quadalor.util.KcCallLogManagement;

/**
 * 应用自己的数据表(常用联系人、更多应用、通话记录)，授权 DfineAction.projectAUTHORITY，
 * uri 第一段即表名
 */
public class CustomProvider extends ContentProvider {

	/**
	 * Set in onCreate; its nested onCreate runs only when the database file does not exist yet.
	 */
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// Schema version 1 with an empty onUpgrade, so raising the version number leaves existing
		// tables exactly as they are.
		mHelper = new SQLiteOpenHelper(getContext(), "kc2011.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// A plain INTEGER PRIMARY KEY lets SQLite reuse the largest rowid after it is
				// deleted, while the other two tables use AUTOINCREMENT, which never reuses one.
				db.execSQL("CREATE TABLE " + KcCommonContactHistory.TABLE_NAME + " (_id INTEGER PRIMARY KEY,"
						+ text(KcCommonContactHistory.COMMON_CONTACT_NAME, KcCommonContactHistory.COMMON_CONTACT_NUMBERS,
								KcCommonContactHistory.COMMON_CONTACT_BELONGTOS, KcCommonContactHistory.COMMON_CONTACT_PINYIN,
								KcCommonContactHistory.COMMON_CONTACT_PINYINTONUMBER, KcCommonContactHistory.COMMON_CONTACT_FIRSTUPPER,
								KcCommonContactHistory.COMMON_CONTACT_FIRSTUPPERTONUMBER, KcCommonContactHistory.COMMON_CONTACT_FIRSTLETTER) + ")");
				db.execSQL("CREATE TABLE " + KcMoreApp.TABLE_NAME_MORE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ text(KcMoreApp.MORE_LIST_TYPE_NAME, KcMoreApp.MORE_LIST_TYPE_IMAGE, KcMoreApp.MORE_LIST_IS_RECOMMEND,
								KcMoreApp.MORE_APP_NAME, KcMoreApp.MORE_APP_TYPE, KcMoreApp.MORE_APP_DES, KcMoreApp.MORE_APP_DOWN_URL,
								KcMoreApp.MORE_APP_ICON, KcMoreApp.MORE_APP_TARGET, KcMoreApp.MORE_APP_PKG_VERSION, KcMoreApp.MORE_APP_TIPS,
								KcMoreApp.MORE_APP_IS_SHOWIMG, KcMoreApp.MORE_APP_SHOWIMG_TYPE) + ")");
				// The direct-call flag and timestamp are INTEGER columns, so ordering by timestamp
				// is numeric; every other column comes from text().
				db.execSQL("CREATE TABLE " + KcCallLogManagement.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ KcCallLogManagement.PHONECALLHISTORY_DIRECTCALL + " INTEGER," + KcCallLogManagement.CALLTIMESTAMP + " INTEGER,"
						+ text(KcCallLogManagement.CALLTYPE, KcCallLogManagement.CALLLNUMBER, KcCallLogManagement.CALLNAME,
								KcCallLogManagement.CALLTIMELLENGTH, KcCallLogManagement.CALLDISTINCTNUM,
								KcCallLogManagement.PHONECALLHISTORY_LOCAL) + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * Joins column names into a column list, e.g. text("x", "y") gives "x TEXT,y TEXT"; no comma
	 * is added before the first entry because callers append the result after "PRIMARY KEY,".
	 */
	private static String text(String... columns) {
		StringBuilder sb = new StringBuilder();
		for (String c : columns) {
			sb.append(sb.length() > 0 ? "," : "").append(c).append(" TEXT");
		}
		return sb.toString();
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, which maps to null; otherwise the row id is
		// appended, so .../kccallrecord becomes .../kccallrecord/7.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row in the table, which delAllCallLog relies on.
		return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Gives a directory type of the form MIME_DIR_PREFIX + "/vnd.kc." + table name for every
		// uri, including ones that end in a row id.
		return KcMoreApp.MIME_DIR_PREFIX + "/vnd.kc." + table(uri);
	}
}
