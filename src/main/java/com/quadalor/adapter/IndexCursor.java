/*
 * Exposes the contact adapter's rows as a read-only two-column cursor so an AlphabetIndexer can
 * map letters to positions. getString on column 1 returns the upper-case first letter A to Z, or #
 * for anything else. Every numeric getter returns the current position.
 */
package com.quadalor.adapter;

import android.database.AbstractCursor;
import android.database.DataSetObserver;

import com.quadalor.item.KcContactItem;

/**
 * 把联系人列表适配器的数据以游标形式提供给AlphabetIndexer：第0列为位置，第1列为首字母（非字母为#）
 */
public class IndexCursor extends AbstractCursor {
	private static final String[] COLUMNS = { "_id", "sort_key" };
	private KcContactListAdapter mAdapter;

	public IndexCursor(KcContactListAdapter adapter) {
		mAdapter = adapter;
		// 数据变化时通知索引器清除缓存
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				requery();
			}
		});
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public String[] getColumnNames() {
		return COLUMNS;
	}

	@Override
	public String getString(int column) {
		if (column == 0) {
			return String.valueOf(getPosition());
		}
		String letter = ((KcContactItem) mAdapter.getItem(getPosition())).mContactFirstLetter;
		if (letter == null || letter.length() == 0) {
			return "#";
		}
		// A stored "z" becomes "Z", while a digit or a Chinese character gives "#", as does a null
		// or empty letter.
		char c = Character.toUpperCase(letter.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public short getShort(int column) {
		return (short) getLong(column);
	}

	@Override
	public int getInt(int column) {
		return (int) getLong(column);
	}

	@Override
	public long getLong(int column) {
		return getPosition();
	}

	@Override
	public float getFloat(int column) {
		return getLong(column);
	}

	@Override
	public double getDouble(int column) {
		return getLong(column);
	}

	@Override
	public boolean isNull(int column) {
		return false;
	}
}
