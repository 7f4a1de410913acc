/*
 * Holds one contact with its current number, pinyin search keys, search-match state and per-number
 * lists, and flattens itself into a Parcel so it can travel in Intents and Bundles. writeToParcel
 * and the private Parcel constructor must use the same order: a 13-string array, two ints, then
 * the four lists.
 */
package com.quadalor.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
public class KcContactItem implements Parcelable {
	public String mContactId = "";
	public String mContactName = "";
	public String mContactPhoneNumber = "";// 当前号码
	public String mContactPhotoId = "";
	public String mContactBelongTo = "";// 当前号码归属地
	public String company = "";
	public String position = "";
	public String mContactPY = "";// 全拼
	public String mContactPYToNumber = "";// 全拼对应的拨号盘数字
	public String mContactFirstUpper = "";// 首字母
	public String mContactFirstUpperToNumber = "";
	public String mContactFirstLetter = "";// 排序用的首字母
	public String mInput = "";// 搜索时输入的数字
	public int mIndex;// 搜索匹配类型
	public int mMatchIndex;// 匹配开始位置
	/**
	 * loadContactsAndLocal fills phoneNumList, localNameList and operatorNameList together, so
	 * index i in each describes the same number.
	 */
	public List<String> phoneNumList = new ArrayList<String>();
	public List<String> localNameList = new ArrayList<String>();
	public List<String> operatorNameList = new ArrayList<String>();
	public List<String> phoneTypeList = new ArrayList<String>();

	public KcContactItem() {
	}

	/**
	 * s[0] to s[12] match the array order in writeToParcel; adding a string field means changing
	 * both places and every index after it.
	 */
	private KcContactItem(Parcel in) {
		String[] s = in.createStringArray();
		mContactId = s[0];
		mContactName = s[1];
		mContactPhoneNumber = s[2];
		mContactPhotoId = s[3];
		mContactBelongTo = s[4];
		company = s[5];
		position = s[6];
		mContactPY = s[7];
		mContactPYToNumber = s[8];
		mContactFirstUpper = s[9];
		mContactFirstUpperToNumber = s[10];
		mContactFirstLetter = s[11];
		mInput = s[12];
		mIndex = in.readInt();
		mMatchIndex = in.readInt();
		// readStringList appends to the existing list, and field initializers have already set all
		// four lists to empty ones, so each list ends up holding only the parcelled entries.
		in.readStringList(phoneNumList);
		in.readStringList(localNameList);
		in.readStringList(operatorNameList);
		in.readStringList(phoneTypeList);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { mContactId, mContactName, mContactPhoneNumber, mContactPhotoId,
				mContactBelongTo, company, position, mContactPY, mContactPYToNumber, mContactFirstUpper,
				mContactFirstUpperToNumber, mContactFirstLetter, mInput });
		dest.writeInt(mIndex);
		dest.writeInt(mMatchIndex);
		dest.writeStringList(phoneNumList);
		dest.writeStringList(localNameList);
		dest.writeStringList(operatorNameList);
		dest.writeStringList(phoneTypeList);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	public static final Parcelable.Creator<KcContactItem> CREATOR = new Parcelable.Creator<KcContactItem>() {
		public KcContactItem createFromParcel(Parcel in) {
			return new KcContactItem(in);
		}

		public KcContactItem[] newArray(int size) {
			return new KcContactItem[size];
		}
	};
}
