/*
 * List adapter for sorted cities that shows a letter heading on the first row of each pinyin
 * initial and hands taps to an ItemClick callback. appendToList stores one list as both the full
 * set (tempItems) and the shown set (mItems). SearchFilter builds a subset from tempItems, and
 * publishResults points mItems at it, or back at tempItems when the query is empty.
 * getPositionForSection scans mItems, so both the headings in getView and the side bar jumps
 * follow whatever subset is showing.
 */
package com.qualeza.android.bocheke.city;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.CityBean;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SortAdatper extends BaseAdapter {

	private List<CityBean> mItems = new ArrayList<CityBean>();
	private LayoutInflater miInflater;
	private SearchFilter mAdapterFilter;
	private List<CityBean> tempItems = new ArrayList<CityBean>();
	private ItemClick mItemClick;

	public interface ItemClick {
		void onItemClick(CityBean cityBean);
	}

	public SortAdatper(LayoutInflater iInflater, ItemClick itemClick) {
		this.miInflater = iInflater;
		mItemClick = itemClick;
	}

	public void appendToList(List<CityBean> cityBeans) {
		// Both fields point at the same list. Filtering never edits it and only repoints mItems.
		// Null becomes an empty list, so getCount returns 0.
		tempItems = cityBeans == null ? new ArrayList<CityBean>() : cityBeans;
		mItems = tempItems;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CityBean, because rows read mItems directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static final class ViewHolder {
		LinearLayout ll_item;
		TextView alpha;
		TextView name;
	}

	public Filter getFilter() {
		// Created lazily and then reused, so one Filter instance handles every query from the
		// search box.
		if (mAdapterFilter == null) {
			mAdapterFilter = new SearchFilter();
		}
		return mAdapterFilter;
	}

	/**
	 * 获取首字符 int ASCII
	 */
	public int getSectionForPosition(int position) {
		// Returns the uppercased first pinyin character as a char code, so beijing gives 'B',
		// which is 66. A null or empty pinyin throws.
		return (int) mItems.get(position).getPinyin().toUpperCase().charAt(0);
	}

	/**
	 * Returns -1 for the hot-city section code, the first index in mItems whose section equals the
	 * argument, or -4 when none matches. The scan is linear in the list size.
	 */
	public int getPositionForSection(int section) {
		// 28909 为“热”字，对应热门城市头部
		if (28909 != section) {
			for (int i = 0; i < getCount(); i++) {
				int firstChar = getSectionForPosition(i);
				if (firstChar == section) {
					return i;
				}
			}
		} else {
			return -1;
		}
		return -4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final CityBean cityBean = mItems.get(position);
		if (convertView == null) {
			convertView = miInflater.inflate(R.layout.city_select_item, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.alpha = (TextView) convertView.findViewById(R.id.city_select_alpha_text);
			holder.name = (TextView) convertView.findViewById(R.id.city_select_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 取得当前位置首字符 int ASCII 值
		int section = getSectionForPosition(position);
		// 当前位置是该首字符的第一项时显示字母标题
		if (position == getPositionForSection(section)) {
			// The first row of a letter group shows the letter with no background, and other rows
			// hide it and use app_bg. Both branches set every field because views are recycled.
			holder.ll_item.setBackgroundDrawable(null);
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(String.valueOf((char) section));
		} else {
			holder.ll_item.setBackgroundResource(R.color.app_bg);
			holder.alpha.setVisibility(View.GONE);
		}
		holder.name.setText(cityBean.getName());
		// A new listener on each bind captures this row's bean, so a recycled view never reports
		// its previous city.
		holder.ll_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mItemClick.onItemClick(cityBean);
			}
		});
		return convertView;
	}

	class SearchFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = null;
			// Null or empty input leaves results null, which publishResults treats as a reset to
			// the full list.
			if (constraint != null && constraint.length() > 0) {
				results = new FilterResults();
				List<CityBean> list = new ArrayList<CityBean>();
				// Only the query is lowercased, and pinyin is compared as stored.
				String prefixString = constraint.toString().toLowerCase();
				int prefixLength = prefixString.length();

				outLoop: for (CityBean cityBean : tempItems) {
					String strPinYin = cityBean.getPinyin();
					String strHan = cityBean.getName();

					if (!CommonUtils.isEmpty(strPinYin)) {
						String[] sharePinYin = new String[prefixLength];// 记录前 缀长 个字符
						int[] positionsPinYin = new int[prefixLength];// 记录每个字符在源字符串中出现的位移
						if (prefixLength == 1) {
							sharePinYin[0] = prefixString;
							positionsPinYin[0] = strPinYin.indexOf(sharePinYin[0]);
						}
						// Each query character is looked up by its first occurrence in the pinyin.
						for (int j = 0; j < prefixString.length(); j++) {
							sharePinYin[j] = prefixString.substring(j, j + 1);
							positionsPinYin[j] = strPinYin.indexOf(sharePinYin[j]);
						}
						// A match needs the first character at index 0 and each later first
						// occurrence at or after the one before it, which also rejects a missing
						// one (-1). For example, bj on beijing gives 0 then 3, a match, and jb
						// gives 3 first, rejected.
						if (positionsPinYin[0] == 0)// 第一个字符出现的位置必须是0
						{
							// 拼音不匹配时继续尝试匹配中文名
							boolean matched = true;
							for (int k = 0; k < positionsPinYin.length - 1; k++) {
								if (positionsPinYin[k] == -1) {
									matched = false;
									break;
								}
								if (positionsPinYin[k + 1] < positionsPinYin[k]) {
									matched = false;
									break;
								}
							}
							if (matched) {
								list.add(cityBean);
								// A pinyin match skips the name test, so a city is added at most
								// once.
								continue outLoop;
							}
						}
					}

					// The same rule runs against the city name, so Chinese characters typed in the
					// box can match as well.
					if (!CommonUtils.isEmpty(strHan)) {
						String[] shareHan = new String[prefixLength];// 记录前 缀长 个字符
						int[] positionsHan = new int[prefixLength];// 记录每个字符在源字符串中出现的位移
						if (prefixLength == 1) {
							shareHan[0] = prefixString;
							positionsHan[0] = strHan.indexOf(shareHan[0]);
						}
						for (int j = 0; j < prefixString.length(); j++) {
							shareHan[j] = prefixString.substring(j, j + 1);
							positionsHan[j] = strHan.indexOf(shareHan[j]);
						}
						if (positionsHan[0] == 0)// 第一个字符出现的位置必须是0
						{
							for (int m = 0; m < positionsHan.length - 1; m++) {
								if (positionsHan[m] == -1) {
									continue outLoop;
								}
								if (positionsHan[m + 1] < positionsHan[m]) {
									continue outLoop;
								}
							}
							list.add(cityBean);
							continue outLoop;
						}
					}

				}
				results.values = list;
				results.count = list.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results != null && results.values != null) {
				// Runs on the UI thread: pointing mItems at the subset and notifying redraws the
				// list with only the matches.
				mItems = (List<CityBean>) results.values;
			} else {
				mItems = tempItems;
			}
			notifyDataSetChanged();
		}
	}

}
