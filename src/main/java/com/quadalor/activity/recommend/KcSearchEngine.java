/*
 * Filters a contact list by a typed key and orders the matches by how they matched. Each contact
 * is put through a chain of tests, and the first one it passes is written as a rank in mIndex,
 * sometimes with an offset in mMatchIndex. Two bubble-sort passes then order the results, first by
 * rank and then inside some ranks.
 */
package com.quadalor.activity.recommend;

import com.quadalor.item.KcContactItem;

import java.util.ArrayList;

public class KcSearchEngine {

	public static ArrayList<KcContactItem> searchItems(
			ArrayList<KcContactItem> originList, String key) {
		// Spaces are dropped so "13 8" and "138" search alike.
		key = key.replace(" ", ""); // 避免用户加入空格
		ArrayList<KcContactItem> resultList = new ArrayList<KcContactItem>();
		// The branches are else-if, so a contact takes the rank of the first test it passes. An
		// empty key matches every contact in the first two tests at rank 0, so charAt(0) below
		// never sees an empty key.
		for (KcContactItem item : originList) {
			// 首字母相等最高优先级
			if (item.mContactFirstUpperToNumber.equals(key)
					&& resultList.contains(item) == false) {
				item.mIndex = 0;
				resultList.add(item);
			} else if (item.mContactName.contains(key)
					&& resultList.contains(item) == false) {
				// 按名字匹配
				item.mIndex = 0;
				resultList.add(item);
			} else if (item.mContactFirstUpperToNumber.contains(key)
					&& resultList.contains(item) == false) {
				// 按号码首字母匹配
				item.mIndex = 3;
				// The second pass sorts only ranks 1, 2 and 5, so this offset does not order rank
				// 3.
				item.mMatchIndex = item.mContactFirstUpperToNumber.indexOf(key);
				resultList.add(item);
			} else if (item.mContactPYToNumber.contains(key)
					&& item.mContactFirstUpperToNumber.indexOf(key.charAt(0)) >= 0
					&& resultList.contains(item) == false) {

				char[] upperkey = item.mContactFirstUpperToNumber.toCharArray();

				// Taken only when the first key character appears among the contact's initials, so
				// any other contact goes on to the later branches; the contains check stops a
				// second add.
				for (char each : upperkey) {
					if (each == key.toCharArray()[0]
							&& resultList.contains(item) == false) {
						// 按拼音匹配
						item.mIndex = 4;
						item.mMatchIndex = item.mContactPYToNumber.indexOf(key);
						resultList.add(item);
					}
				}
			} else if (item.mContactFirstUpper.toLowerCase().contains(
					key.toLowerCase())
					&& resultList.contains(item) == false) {
				// 按中文首字母匹配
				item.mIndex = 1;
				item.mMatchIndex = item.mContactFirstUpper.toLowerCase()
						.indexOf(key.toLowerCase());
				resultList.add(item);
			} else if (item.mContactPY.toLowerCase().contains(
					key.toLowerCase())
					&& resultList.contains(item) == false) {
				// 按中文拼音匹配
				item.mIndex = 2;
				item.mMatchIndex = item.mContactPY.toLowerCase().indexOf(
						key.toLowerCase());
				resultList.add(item);
			} else if (item.mContactPhoneNumber.contains(key)
					&& resultList.contains(item) == false) {
				// 按号码匹配
				item.mIndex = 5;
				resultList.add(item);
			}
		}
		// 按匹配度排序
		for (int i = 0; i < resultList.size(); i++) {
			for (int j = 0; j < (resultList.size() - i - 1); j++) {
				if (resultList.get(j).mIndex > resultList.get(j + 1).mIndex) {
					KcContactItem tmpContactItem = resultList.get(j + 1);
					resultList.set(j + 1, resultList.get(j));
					resultList.set(j, tmpContactItem);
				}
			}
		}
		// 相同优先级的按照索引排序
		for (int i = 0; i < resultList.size(); i++) {
			for (int j = 0; j < (resultList.size() - i - 1); j++) {
				if ((resultList.get(j).mIndex == 1 && resultList.get(j + 1).mIndex == 1)
						&& resultList.get(j).mMatchIndex > resultList
								.get(j + 1).mMatchIndex) {
					KcContactItem tmpContactItem = resultList.get(j + 1);
					resultList.set(j + 1, resultList.get(j));
					resultList.set(j, tmpContactItem);
				}
				if ((resultList.get(j).mIndex == 2 && resultList.get(j + 1).mIndex == 2)
						&& resultList.get(j).mMatchIndex > resultList
								.get(j + 1).mMatchIndex) {
					KcContactItem tmpContactItem = resultList.get(j + 1);
					resultList.set(j + 1, resultList.get(j));
					resultList.set(j, tmpContactItem);
				}
				if ((resultList.get(j).mIndex == 5 && resultList.get(j + 1).mIndex == 5)
						&& resultList
								.get(j)
								.mContactFirstLetter
								.compareToIgnoreCase(
										resultList.get(j + 1).mContactFirstLetter) > 0) {
					KcContactItem tmpContactItem = resultList.get(j + 1);
					resultList.set(j + 1, resultList.get(j));
					resultList.set(j, tmpContactItem);
				}
			}
		}
		// The list holds the input's own contact objects, with mIndex and mMatchIndex overwritten
		// by this search.
		return resultList;
	}
}
