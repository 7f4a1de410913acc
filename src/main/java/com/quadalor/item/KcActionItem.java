/*
 * Serializable record of one action: a numeric id plus activity, type and two time strings. Each
 * field is public and also has a getter/setter pair. Fields start as 0 or empty strings, so a
 * default-built item holds no null until a setter or the five-argument constructor stores one.
 */
package com.quadalor.item;

import java.io.Serializable;

public class KcActionItem implements Serializable {
	
	public int action_id = 0;						// 主键
	public String action_activity = "";		// 活动ID
	public String action_type = "";			// 数据类型
	public String action_ctime = "";
	public String action_userdtime = "";

	public KcActionItem(){
		super();
	}
	
	/**
	 * Copies each argument into its field without checks, so null arguments are kept as null.
	 */
	public KcActionItem(int id, String activity, String type,
						String ctime, String userdtime) {
		super();
		this.action_id = id;
		this.action_activity = activity;
		this.action_type = type;
		this.action_ctime = ctime;
		this.action_userdtime = userdtime;
	}
	@Override
	public String toString() {
		// The labels in this text differ from the field names, so read the values by position: id,
		// activity, type, ctime, userdtime.
		return "KcNoticeItem [action_id=" + action_id + ",messageid="
								+ action_activity + ", messagebody=" + action_type
								+ ", messagetype=" + action_ctime
								+ ", messagetitle=" + action_userdtime + "]";
	}
	
	public int getAction_id() {
		return action_id;
	}

	public void setAction_id(int action_id) {
		this.action_id = action_id;
	}

	public String getAction_activity() {
		return action_activity;
	}

	public void setAction_activity(String action_activity) {
		this.action_activity = action_activity;
	}

	public String getAction_type() {
		return action_type;
	}

	public void setAction_type(String action_type) {
		this.action_type = action_type;
	}

	public String getAction_ctime() {
		return action_ctime;
	}

	public void setAction_ctime(String action_ctime) {
		this.action_ctime = action_ctime;
	}

	public String getAction_userdtime() {
		return action_userdtime;
	}

	public void setAction_userdtime(String action_userdtime) {
		this.action_userdtime = action_userdtime;
	}

}
