/*
 * Parcelable holder for one app list: an id, an image string, a name, a recommend string and a
 * list of KcMoreAppItem entries. writeToParcel writes these five values and CREATOR reads them
 * back in the same order, so both sides must change together when a field is added or moved.
 */
package com.quadalor.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 应用列表 bean 类
 */
public class KcMoreAppItemList implements Parcelable {

	/**
	 *  列表对象ID
	 *  列表图片地址
	 *  列表名称
	 *  列表是否推荐
	 */
	private int id;
	private String list_img;
	private String list_name;
	private String list_is_recommend;
	
	/**
	 * Starts as an empty list, but setApp_list and createFromParcel replace it with whatever list
	 * they are given.
	 */
	private ArrayList<KcMoreAppItem> app_list= new ArrayList<KcMoreAppItem>();
	
	public static final Parcelable.Creator<KcMoreAppItemList> CREATOR = new Parcelable.Creator<KcMoreAppItemList>() {


        public KcMoreAppItemList createFromParcel(Parcel in) {
        	KcMoreAppItemList item = new KcMoreAppItemList();
        	item.id = in.readInt();
        	item.list_img = in.readString();
        	item.list_name = in.readString();
        	item.list_is_recommend = in.readString();
        	// readArrayList needs KcMoreAppItem's class loader to rebuild the elements that
        	// writeList stored.
        	item.app_list = in.readArrayList(KcMoreAppItem.class.getClassLoader());
            return item;
        }


        public KcMoreAppItemList[] newArray(int size) {
            return new KcMoreAppItemList[size];
        }
    };
    
    
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(list_img);
		dest.writeString(list_name);
		dest.writeString(list_is_recommend);
		dest.writeList(app_list);
	}

	//getter and setter
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getImg() {
		return list_img;
	}


	public void setImg(String img) {
		this.list_img = img;
	}


	public String getName() {
		return list_name;
	}


	public void setName(String name) {
		this.list_name = name;
	}
	

	public String getReCommend() {
		return list_is_recommend;
	}


	public void setReCommend(String is_recommend) {
		this.list_is_recommend = is_recommend;
	}
	
	public ArrayList<KcMoreAppItem> getApp_list() {
		return app_list;
	}


	public void setApp_list(ArrayList<KcMoreAppItem> app_list) {
		this.app_list = app_list;
	}
}
