/*
 * Holds the calls for one number; getFirst and both getters read index 0, so they throw
 * IndexOutOfBoundsException on an empty group.
 */
package com.quadalor.item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 同一号码的一组通话记录，第一条为最新
 */
public class KcCallLogListItem implements Serializable {
	private ArrayList<KcCallLogItem> childs = new ArrayList<KcCallLogItem>();

	public ArrayList<KcCallLogItem> getChilds() {
		return childs;
	}

	public KcCallLogItem getFirst() {
		return childs.get(0);
	}

	public String getLocalName() {
		return getFirst().local;
	}

	public String getOperators() {
		return getFirst().operators;
	}
}
