/*
 * Feeds a list of coupon items into a ListView, turning each into a row from the coupon_item
 * layout. setData replaces the list and notifies the view. getCount reports zero until data has
 * been set, so rows are built only after the first setData call. Rows are reused through a
 * ViewHolder stored as the view's tag.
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

public class CouponAdapter extends BaseAdapter {
	private Context mContext;
	private List<CouponItemBean> mBeans;
	
	public CouponAdapter(Context pContext){
		mContext = pContext;
	}
	public void setData(List<CouponItemBean> pBeans){
		mBeans = pBeans;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mBeans==null?0:mBeans.size();
	}

	/**
	 * Returns the position itself, not the coupon bean.
	 */
	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return mBeans.get(arg0).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponItemBean b = mBeans.get(position);
		// A null entry returns convertView unchanged, which is null when no recycled view is
		// offered.
		if(b==null) return convertView;
		ViewHolder holder;
		// A fresh row is inflated only when no recycled view is supplied; otherwise the holder
		// saved in the tag gives the TextViews without further findViewById calls.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coupon_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.expire = (TextView) convertView.findViewById(R.id.expire);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(b.getDescription());
		// Prices are in hundredths: a minimum of 5000 is shown through optPrice(50.0); note the
		// name field above shows the coupon's description.
		holder.description.setText("最低消费金额"+CommonUtils.optPrice(b.getMinConsume()/100.0)+"元才可使用");
		holder.amount.setText(CommonUtils.optPrice(b.getAmount()/100.0)+"");
		holder.expire.setText("有效期至:"+CommonUtils.formatTime4Expire(b.getExpire()));
		return convertView;
	}
	
	static  class ViewHolder {
		private TextView name,description,expire,amount;
	}
}
