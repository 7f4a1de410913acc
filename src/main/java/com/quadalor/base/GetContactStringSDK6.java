/*
 * Reads contacts through the old Contacts provider for platform level 6 and below. The contacts
 * cursor comes from the People table. For the row the cursor points at, names come from the People
 * name column, and numbers come from separate Phones queries keyed by the person id and filtered
 * through ChooseRule. getContacNumberByContactId returns null here.
 */
package com.quadalor.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import java.util.HashSet;
import java.util.Set;

public class GetContactStringSDK6 extends GetContactStringAbstract {

	@Override
	public Uri getContactUri() {

		return Contacts.People.CONTENT_URI;//Contacts People表URI
	}

	@Override
	public String getDisplayName() {

		return Contacts.People.NAME;//联系人显示名称
	}

	@Override
	public String getContactId() {
		return Contacts.People._ID;//获取联系人编号
	}

	@Override
	public Uri getContentUri() {
		return  Contacts.People.CONTENT_URI;
	}

	@Override
	public String getContacId() {

		return Contacts.People._ID;//数字编号
	}

	@Override
	public String getContacNumber() {

		return Contacts.Phones.NUMBER;//电话号码列名称
	}

	
	//通讯录里筛选联系人
	public String getLookupName() {
		return Contacts.People.NAME;
	}
	
	//联系人的cursor
	@Override
	public Cursor onGetContacts(Context myContext) {
		ContentResolver contentResolver = myContext.getContentResolver();
		
		// Null projection, selection and sort: every column of every person, in the provider's
		// order.
		return contentResolver.query(getContactUri(),null,null,null,null);
	}

	@Override
	public String onGetSelectName(Cursor myCursor) {
		// Throws IllegalArgumentException when the cursor lacks the name column.
		int FieldName=myCursor.getColumnIndexOrThrow(getDisplayName());
		return myCursor.getString(FieldName);
	}

	//获取真实的联系人电话号码，过滤无用数据
	/*
	 * 联系人电话-规则
	 * 1.去除号码里的+,#,-字符
	 * 2.去除不符合号码规则的字符串
	 * */
	@Override
	public String[] onGetSelectNumber(Context myContext, Cursor myCursor,String username) {
		if (myCursor!=null) {
			ContentResolver contentResolver = myContext.getContentResolver();
			Uri phoneUri = Contacts.Phones.CONTENT_URI;
			int ncount=0;
			Set<String> myset = new HashSet<String>();//创建集合
			// Three queries, one per phone type 1 to 3, each built inline as TYPE=n AND
			// PERSON_ID=id; numbers of other types are not collected.
			for(int nType=1;nType<=3;nType++)
			{
				// Read from the cursor's current row, so the caller must have moved the cursor
				// onto a contact first.
				String contactId =myCursor.getString(myCursor.getColumnIndex(getContactId()));
				String objSelect=new StringBuilder(Contacts.Phones.TYPE).append("=").
				append(nType).append(" AND ").append(Contacts.Phones.PERSON_ID).append("=").append(contactId).toString();
				
				Cursor phones = contentResolver.query(phoneUri,
						new String[] {getContacNumber() },
						objSelect,
						null,
						null);
				
				while (phones.moveToNext()) {
					String phoneNumber =phones.getString(phones.getColumnIndex(getContacNumber()));
					if((phoneNumber=ChooseRule(phoneNumber))!=null)
					{
						myset.add(phoneNumber);
						ncount++;
					}
					
				}
				phones.close();
			}
			// The set drops duplicates across types, so a number stored under two types appears
			// once, and order is not kept. A contact with no valid number gives an empty array,
			// while a null cursor gives null.
			return myset.toArray(new String[0]);
		}
		return null;
	}

	@Override
	public String[] getContacNumberByContactId(Context myContext,
			String username) {
		return null;
	}

}
