/*
 * Adapter for select_coupon_item rows that also tracks a single chosen coupon. Each CouponItemBean
 * carries its own selection flag. setSelection rewrites the flags across the list, and getView
 * picks the row background from that flag, so the highlight follows the data rather than the row
 * view. The list passed to setData is kept by reference, so flag changes are visible to whoever
 * owns it.
 */
package com.qualeza.android.bocheke.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.CouponItemBean;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.util.List;

public class SelectCouponAdapter extends BaseAdapter {
	private Context mContext;
	private List<CouponItemBean> mBeans;
	
	public SelectCouponAdapter(Context pContext){
		mContext = pContext;
	}
	
	/**
	 * Marks only the given position as selected, clears every other flag, then redraws; no data or
	 * an index outside 0..size-1 changes nothing. For three items and position 1, the flags become
	 * false, true, false.
	 */
	public void setSelection(int position){
		if (mBeans == null || mBeans.size() == 0 || position < 0 || position >= mBeans.size()) {
			return;
		}
		for (int i = 0; i < mBeans.size(); i++) {
			if (position == i) {
				mBeans.get(i).setSelection(true);
			} else {
				mBeans.get(i).setSelection(false);
			}
		}
		notifyDataSetChanged();
	}
	public void setData(List<CouponItemBean> pBeans){
		mBeans = pBeans;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mBeans==null?0:mBeans.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	/**
	 * Unlike CouponAdapter, the id here is the position, not the coupon's id.
	 */
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponItemBean b = mBeans.get(position);
		if(b==null) return convertView;
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_coupon_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.expire = (TextView) convertView.findViewById(R.id.expire);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The row name is the coupon name followed by "name :" and the position, so a coupon named
		// "X" at position 2 shows "Xname :2".
		holder.name.setText(b.getName()+"name :"+position);
		holder.description.setText(b.getDescription());
		// Amount is held in hundredths: 1250 displays through optPrice(12.5).
		holder.amount.setText(CommonUtils.optPrice(b.getAmount()/100.0)+"");
		holder.expire.setText(CommonUtils.formatTime4Expire(b.getExpire())+"");
		
		
		// Both branches set a background because recycled rows keep the drawable from their
		// previous position; setting only the selected case would leave old highlights behind.
		if (b.isSelection()) {
			convertView.setBackgroundResource(R.drawable.coupon_item_bg_selected);
		} else {
			convertView.setBackgroundResource(R.drawable.coupon_item_bg);
		}
		return convertView;
	}
	
	static  class ViewHolder {
		private TextView name,description,expire,amount;
	}
}
