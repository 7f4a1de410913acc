/*
 * Serializable record of one call-log entry: location, carrier, contact name, number, timestamp,
 * duration, call type, a direct-dial flag and cost. Every field is public and has a default, so a
 * no-arg instance has empty strings, a timestamp of -999 and a directCall of 1.
 */
package com.quadalor.item;

import java.io.Serializable;

/**
 * 通话记录
 */
public class KcCallLogItem implements Serializable {
	public String local = "";// 归属地名字
	public String operators = "";// 运营商
	public String callName = "";// 姓名
	public String callNumber = "";// 电话号码
	/**
	 * Stays at -999 rather than 0 when the no-arg constructor is used.
	 */
	public long calltimestamp = -999; // 通话时间 戳
	public String calltimelength = "";// 通话时长
	public String ctype = "";// 通话类型
	public int directCall = 1;// 直拨电话
	public String callmoney = "";// 通话费用

	public KcCallLogItem() {

	}

	public KcCallLogItem(String local, String operators, String callName,
			String callNumber, long calltimestamp, String calltimelength,
			String ctype, int directCall, String callmoney) {
		super();
		this.local = local;
		this.operators = operators;
		this.callName = callName;
		this.callNumber = callNumber;
		this.calltimestamp = calltimestamp;
		this.calltimelength = calltimelength;
		this.ctype = ctype;
		this.directCall = directCall;
		this.callmoney = callmoney;
	}

	@Override
	public String toString() {
		return "KcCallLogItem [local=" + local + ", operators=" + operators
				+ ", callName=" + callName + ", callNumber=" + callNumber
				+ ", calltimestamp=" + calltimestamp + ", calltimelength="
				+ calltimelength + ", ctype=" + ctype + ", directCall="
				+ directCall + ", callmoney=" + callmoney + "]";
	}

}
