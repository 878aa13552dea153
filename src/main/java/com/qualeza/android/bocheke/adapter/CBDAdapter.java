/*
 * Backs a list of regions, showing each name in a cbd_list_item row and reporting the region's own
 * id as the row id.
 */
package com.qualeza.android.bocheke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.AddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 区县和商圈列表：每行显示区域名称，行 id 即区域 id（点击时用作 region）。
 */
public class CBDAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Never null: it starts empty and setData swaps null for a new empty list, so getCount returns
	 * 0 rather than throwing.
	 */
	private List<AddressBean> data = new ArrayList<AddressBean>();

	public CBDAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** 换上新的区域列表并刷新 */
	public void setData(List<AddressBean> data) {
		// The caller's list is kept, not copied, so later changes to it appear after the next
		// notifyDataSetChanged.
		this.data = data == null ? new ArrayList<AddressBean>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AddressBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A region with id 12 reports 12 to an item-click listener, independent of its position.
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and only their name text is rebound, so every row must set it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cbd_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.cbdName)).setText(data.get(position).getName());
		return convertView;
	}
}
