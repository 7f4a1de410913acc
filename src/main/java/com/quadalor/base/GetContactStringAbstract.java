/*
 * Chooses between two contact-reading strategies by platform level and supplies the number filter
 * both use. InitialGetContact returns the SDK7 subclass above level 6 and the SDK6 one otherwise.
 * Callers then take the contacts cursor from onGetContacts and, for each row, call onGetSelectName
 * and onGetSelectNumber, which run every raw number through ChooseRule.
 */
package com.quadalor.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.regex.Pattern;

/**
 * 利用Factory实现对不同版本的联系人数据的抽象
 * 规则如下：
 * 1.获取联系人的Cursor
 * 2.获取联系人的号码
 * 3.获取联系人的姓名
 * 4.联系人的查询关键字
 * 5.获取联系人
 *
 */
abstract public class  GetContactStringAbstract 
{
	/**
	 * Read once when the class loads, from the string form of the SDK level.
	 */
	private static final int nSdkVersion =Integer.parseInt(Build.VERSION.SDK);//当前版本
	//对于不同的版本，返回相应的子类
	public static GetContactStringAbstract InitialGetContact()
	{
		GetContactStringAbstract GetThis;
		if(nSdkVersion>6)
			GetThis=new GetContactStringSDK7();
		else
		GetThis=new GetContactStringSDK6();
		return GetThis;
	}
	//用来获取联系人的Cursor
	//主要是通过ContentUri来建立，不同版本中ContentUri不相同
	public abstract Uri  getContactUri();//联系人表的Uri
	public abstract Uri getContentUri();//建立特定Cursor查询的Uri
	
	public abstract String getDisplayName();//联系人姓名列名称
	public abstract String getContactId();//联系人id列名称
	
	public abstract String getContacId();//主要是与id对列匹配
	public abstract String getContacNumber();//电话号码列名称
	
	public abstract String getLookupName();//用于按名称筛选联系人的列名称
	
	public abstract String onGetSelectName(Cursor myCursor);//获取对应Cursor的名称
	public abstract String[] onGetSelectNumber(Context myContext,Cursor myCursor,String username);//根据名称获得号码
	public abstract String[] getContacNumberByContactId(Context myContext,String username);//根据用户名获得号码
	public abstract Cursor onGetContacts(Context myContext);//返回联系人数据的全部Cursor
	
	/*
	 * 此处为规则选择号码：去掉-,#,+后，号码至少四位数字，否则无效，返回null
	 * 此处主要过滤没用的号码，便于搜索
	 */
	public String ChooseRule(String Cnumber)
	{
		// Pattern.matches must match the whole string, and after stripping any run of four or more
		// digits qualifies. So "138-0013" becomes "1380013" and is kept, while "12#3" becomes
		// "123" and yields null; letters also yield null.
		String regex="(\\+??((010|02\\d{1}|0[3-9]\\d{2})\\d{5,}|\\d{4,}))";//正则表达式
		String numberBack = null;
		if(Cnumber!=null)
		{
			String CompareS=Cnumber;
			CompareS = CompareS.replace("-","").replace("#","").replace("+","");//这里稍微进来替换一下
			try{
				if (Pattern.matches( regex, CompareS ) )
				{
					numberBack=CompareS;
				}
			}catch(Exception err){err.printStackTrace();}
		}
		return numberBack;
	}
}
