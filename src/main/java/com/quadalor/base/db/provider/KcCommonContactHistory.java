/*
 * Keeps a content-provider table of frequently used contacts in step with the shared in-memory
 * list KcCoreService.COMMON_CONTACTLIST. insertContact writes each item as a row and appends it to
 * the list. deleteContact removes the row by id and then the first matching list entry.
 * selectContact clears the list and rebuilds it from every row. Successful inserts and deletes
 * send the refresh broadcast, and both report the outcome to an optional Handler through the
 * message ids below.
 */
package com.quadalor.base.db.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.quadalor.DfineAction;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;

import java.util.ArrayList;

public class KcCommonContactHistory {

    public static final String TABLE_NAME = "common_contact_table";
    /**
     * The item's own mContactId is written into this primary-key column, so the same id later
     * drives deleteContact's selection and its list lookup.
     */
    public static final String COMMON_CONTACT_ID = "_id";
    public static final String COMMON_CONTACT_NAME = "common_contact_name";
    public static final String COMMON_CONTACT_NUMBERS = "common_contact_numbers";
    public static final String COMMON_CONTACT_BELONGTOS = "common_contact_belongtos";
    public static final String COMMON_CONTACT_PINYIN = "common_contact_pinyin";
    public static final String COMMON_CONTACT_PINYINTONUMBER = "common_contact_pytonumber";
    public static final String COMMON_CONTACT_FIRSTUPPER = "common_contact_firstupper";
    public static final String COMMON_CONTACT_FIRSTUPPERTONUMBER = "common_contact_firstuppertonumber";
    public static final String COMMON_CONTACT_FIRSTLETTER = "common_contact_firstletter";

    /**
     * Message codes for the optional Handler; sendEmptyMessage widens these chars to their int
     * values, for example 100 for a successful insert.
     */
    public static final char MSG_ID_INSERTCONTACT_OK = 100;
    public static final char MSG_ID_INSERTCONTACT_ERROR = 110;
    public static final char MSG_ID_DELETECONTACT_OK = 200;
    public static final char MSG_ID_DELETECONTACT_ERROR = 210;

    // 把所有常用联系人保存如数据库的操作
    public static void insertContact(final ArrayList<KcContactItem> list, Handler mHandler,
            Context ctx) {
        // A null list or context returns at once, with no Handler message and no broadcast.
        if (list == null || ctx == null)
            return;
        int count = 0;
        // An exception ends the loop early, but rows already inserted and items already added to
        // the list stay, and count keeps how many got through.
        try {
            for (KcContactItem item : list) {
                Uri contacturl = Uri.parse("content://" + DfineAction.projectAUTHORITY + "/"
                        + TABLE_NAME);
                ContentValues cv = new ContentValues();
                cv.put(COMMON_CONTACT_ID, item.mContactId);
                cv.put(COMMON_CONTACT_NAME, item.mContactName);
                cv.put(COMMON_CONTACT_NUMBERS, item.mContactPhoneNumber);
                cv.put(COMMON_CONTACT_BELONGTOS, item.mContactBelongTo);
                cv.put(COMMON_CONTACT_PINYIN, item.mContactPY);
                cv.put(COMMON_CONTACT_PINYINTONUMBER, item.mContactPYToNumber);
                cv.put(COMMON_CONTACT_FIRSTUPPER, item.mContactFirstUpper);
                cv.put(COMMON_CONTACT_FIRSTUPPERTONUMBER, item.mContactFirstUpperToNumber);
                cv.put(COMMON_CONTACT_FIRSTLETTER, item.mContactFirstLetter);
                ctx.getContentResolver().insert(contacturl, cv);
                // The list is appended without checking for an existing entry with the same id.
                KcCoreService.COMMON_CONTACTLIST.add(item);
                count++;
            }
        } catch (Exception e) {
        }

        // Any partial success counts as OK: with three items where the second throws, count is 1
        // and the OK message goes out. An empty list leaves count at 0 and reports an error
        // without a broadcast.
        if (count > 0) {
            KcCoreService.sendSpecialBroadcast(ctx, DfineAction.REFERSHLISTACTION);
            if (mHandler != null)
                mHandler.sendEmptyMessage(MSG_ID_INSERTCONTACT_OK);
        } else {
            if (mHandler != null)
                mHandler.sendEmptyMessage(MSG_ID_INSERTCONTACT_ERROR);
        }

    }

    public static void deleteContact(String contactId, Handler mHandler, Context ctx) {
        if (contactId == null || ctx == null)
            return;

        Uri contacturl = Uri.parse("content://" + DfineAction.projectAUTHORITY + "/" + TABLE_NAME);

        // The delete count decides the outcome, and the in-memory list is only touched when at
        // least one row was removed.
        if (ctx.getContentResolver().delete(contacturl, COMMON_CONTACT_ID + "=?",
                new String[] { contactId }) > 0) {

            for (int i = 0; i < KcCoreService.COMMON_CONTACTLIST.size(); i++) {
                if (KcCoreService.COMMON_CONTACTLIST.get(i).mContactId.equals(contactId)) {
                    KcCoreService.COMMON_CONTACTLIST.remove(i);
                    // Stops after the first match, so at most one list entry is removed even if
                    // duplicates exist.
                    break;
                }
            }

            KcCoreService.sendSpecialBroadcast(ctx, DfineAction.REFERSHLISTACTION);
            if (mHandler != null)
                mHandler.sendEmptyMessage(MSG_ID_DELETECONTACT_OK);
        } else {
            if (mHandler != null)
                mHandler.sendEmptyMessage(MSG_ID_DELETECONTACT_ERROR);
        }
    }

    public static void selectContact(Context ctx) {
        Uri contacturl = Uri.parse("content://" + DfineAction.projectAUTHORITY + "/" + TABLE_NAME);
        // A null projection returns every column, which the getColumnIndex lookups below rely on.
        Cursor mCursor = ctx.getContentResolver().query(contacturl, null, null, null, null);

        // A null cursor leaves the current list untouched. Otherwise the list is cleared before
        // refilling, so an empty table yields an empty list, because isAfterLast is true at once
        // on a cursor with no rows.
        if (mCursor != null) {
            KcCoreService.COMMON_CONTACTLIST.clear();
            mCursor.moveToFirst();

            for (; !mCursor.isAfterLast(); mCursor.moveToNext()) {

                KcContactItem item = new KcContactItem();
                item.mContactId = mCursor.getString(mCursor
                        .getColumnIndex(COMMON_CONTACT_ID));
                item.mContactName = mCursor.getString(mCursor
                        .getColumnIndex(COMMON_CONTACT_NAME));
                item.mContactPhoneNumber = mCursor.getString(mCursor
                        .getColumnIndex(COMMON_CONTACT_NUMBERS));

                item.mContactBelongTo = mCursor.getString(mCursor
                        .getColumnIndex(COMMON_CONTACT_BELONGTOS));

                item.mContactPY = mCursor.getString(mCursor
                        .getColumnIndex(COMMON_CONTACT_PINYIN));
                item.mContactPYToNumber = mCursor
                        .getString(mCursor
                                .getColumnIndex(COMMON_CONTACT_PINYINTONUMBER));
                item.mContactFirstUpper = mCursor
                        .getString(mCursor
                                .getColumnIndex(COMMON_CONTACT_FIRSTUPPER));
                item.mContactFirstUpperToNumber = mCursor
                        .getString(mCursor
                                .getColumnIndex(COMMON_CONTACT_FIRSTUPPERTONUMBER));
                item.mContactFirstLetter = mCursor.getString(mCursor
                        .getColumnIndex(COMMON_CONTACT_FIRSTLETTER));

                KcCoreService.COMMON_CONTACTLIST.add(item);
            }
            mCursor.close();
        }
    }
}
