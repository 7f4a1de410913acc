/*
 * Reads every phone row from the system contacts provider, sorted by display name with localized
 * collation, into KcContactItem objects. A contact with several numbers yields several items
 * sharing one mContactId, and an empty result gives null, not an empty list.
 */
package com.quadalor.activity.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quadalor.item.KcContactItem;

import java.util.ArrayList;
import java.util.List;

public class KcSystemContactService {
	
	public static List<KcContactItem> readSystemContactDatas(
			Context context) {
		Uri uri = Uri.parse("content://com.android.contacts/" + "data/phones");
		// The column order here fixes the cursor indexes 0 to 3 read below.
		String[] projection = { 
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.Data.PHOTO_ID
		};	
		String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
		List<KcContactItem> conList = null;
		// When there are no rows, moveToFirst fails, conList stays null and only the cursor is
		// closed.
		if (cursor.moveToFirst()) {
			conList = new ArrayList<KcContactItem>();
			do {
				KcContactItem item = new KcContactItem();
				item.mContactId = cursor.getString(0);
				item.mContactName = cursor.getString(1);
				item.mContactPhoneNumber = cursor.getString(2);	
				item.mContactPhotoId = cursor.getString(3);
				if (null != item) {
					conList.add(item);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return conList;
	}
}
