/*
 * Orders cities by pinyin, ignoring case. A city with null pinyin makes compare throw
 * NullPointerException.
 */
package com.qualeza.android.bocheke.city;

import com.qualeza.android.bocheke.beans.CityBean;

import java.util.Comparator;

/**
 * 字母比较排序器
 * 
 */
public class PinyinComparator implements Comparator<CityBean> {

	public int compare(CityBean o1, CityBean o2) {
		return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
	}
}
