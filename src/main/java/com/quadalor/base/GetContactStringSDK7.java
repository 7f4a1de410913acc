/*
 * Reads contacts through ContactsContract for platform levels above 6. onGetContacts returns every
 * row of the contacts table. For the row that cursor points at, onGetSelectName reads the display
 * name and onGetSelectNumber queries the phone data table by that contact's id, keeping numbers
 * that pass ChooseRule. getContacNumberByContactId instead queries the phone table directly by
 * display name and returns the numbers unfiltered.
 */
package com.quadalor.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * getContacNumberByContactId matches the phone table by display name, so contacts sharing a name
 * return each other's numbers; onGetSelectNumber matches by contact id.
 */
public class GetContactStringSDK7 extends GetContactStringAbstract {

	@Override
	public Uri getContactUri() {
		return ContactsContract.Contacts.CONTENT_URI;
	}

	@Override
	public String getDisplayName() {
		return ContactsContract.Contacts.DISPLAY_NAME;
	}

	@Override
	public String getContactId() {
		return ContactsContract.Contacts._ID;
	}

	@Override
	public Uri getContentUri() {
		return Phone.CONTENT_URI;
	}

	@Override
	public String getContacId() {
		return Phone.CONTACT_ID;
	}

	@Override
	public String getContacNumber() {
		return Phone.NUMBER;
	}

	
	//好友列表批量搜索
	public String getLookupName() {
		return ContactsContract.Contacts.DISPLAY_NAME;
	}
	
	//获取Cursor
	@Override
	public Cursor onGetContacts(Context myContext) {
		ContentResolver contentResolver = myContext.getContentResolver();
		Uri myUri=getContactUri();
		
		String sortOrder =null;//默认是没有顺序的
		String []SelectionArgs=null;
		
		// No projection, selection or sort, so the cursor carries all columns, including the
		// HAS_PHONE_NUMBER column that onGetSelectNumber reads.
		return contentResolver.query(
				myUri,null,	null,SelectionArgs,sortOrder);
	}

	@Override
	public String onGetSelectName(Cursor myCursor) {
		String mName = null;
		// A null cursor gives null, and so does a missing column, because the exception from
		// getColumnIndexOrThrow is caught.
		if (myCursor == null)
			return mName;
		else {
			try {
				int FieldName = myCursor.getColumnIndexOrThrow(getDisplayName());
				mName = myCursor.getString(FieldName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mName;
	}

	@Override
	public String[] onGetSelectNumber(Context myContext, Cursor myCursor,String username) {
		String[] mNumber = null;
		if (myCursor == null)
			return mNumber;
		else {
			// HAS_PHONE_NUMBER is checked first, so contacts without numbers skip the phone query
			// and return null rather than an empty array.
			int hasPhoneNumber = myCursor.getInt(myCursor
					.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); // 是否有电话号码

			boolean isRequestUser = (hasPhoneNumber > 0);//判断是否有号码
			
			if (isRequestUser) {//拥有电话号码
				ContentResolver myContentResolver = myContext.getContentResolver();
				Uri myContentUri=getContentUri();
				String contactId = myCursor
						.getString(myCursor
								.getColumnIndex(getContactId()));
				String []selectNames={contactId};//等于某个值
				StringBuilder strBuilder=new StringBuilder();
				// The contact id is bound as a selection argument instead of being spliced into
				// the selection text.
				strBuilder.append(getContacId()+"=?");
				
				//按联系人id获取电话号码Cursor
				Cursor phonesCursor = myContentResolver.query(myContentUri, null, strBuilder.toString(), selectNames	, null);
				
				// Duplicates collapse in the set: once stripped, "010-1234" and "0101234" count as
				// one entry.
				Set<String> myset = new HashSet<String>();//创建集合
				int mCount=0;
				//对电话号码进行操作
				
				while (phonesCursor.moveToNext()) {
					// 号码处理
					String phoneNumber = phonesCursor
							.getString(phonesCursor
									.getColumnIndex(getContacNumber()));
					String phoneTemp;//缓冲
					if((phoneTemp=ChooseRule(phoneNumber))!=null)
					{
						myset.add(phoneTemp);
						mCount++;
					}
				}
				phonesCursor.close();
				return myset.toArray(new String[0]);
			}
		}
		return mNumber;
	}

	//根据用户名称-获取一个联系人的电话号码
	@Override
	public String[] getContacNumberByContactId(Context myContext, String username) {
		// Stays null if any step throws, since the array is assigned only after the cursor has
		// been read to the end.
		String[] phoneNumbers = null;
		List<String> phoneNumbersList = new ArrayList<String>();
		try {
			//逻辑同上
			Uri contactUri=getContentUri();
			String []address={Phone.NUMBER};
			StringBuilder strBuilder=new StringBuilder();
			strBuilder.append(ContactsContract.Contacts.DISPLAY_NAME+"=?");
			String []contactID={username};
			ContentResolver ContactContent = myContext.getContentResolver();
			Cursor phonesCursor = ContactContent.query(contactUri,address, strBuilder.toString(),contactID, null);
			// Unlike onGetSelectNumber, numbers are not passed through ChooseRule, and the list
			// keeps duplicates and provider order.
			while (phonesCursor.moveToNext()) {
				phoneNumbersList.add(phonesCursor.getString(0));
			}
			phonesCursor.close();
			phoneNumbers = new String[phoneNumbersList.size()];
			phoneNumbersList.toArray(phoneNumbers);// 把value复制到字符串
		} catch (Exception e) {
		}
		return phoneNumbers;
	}


}
