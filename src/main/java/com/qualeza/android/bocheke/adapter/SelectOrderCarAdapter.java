/*
 * Backs a list of parking lots to choose from, showing each lot's name beside a button. Rows are
 * inflated once and their views cached in a GroupViewHolder on the view's tag, so recycled rows
 * skip findViewById. setData swaps the whole list and redraws. Only the name is bound here; the
 * button gets no listener or text in this adapter.
 */
package com.qualeza.android.bocheke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.CarParkingListItem;

import java.util.List;

public class SelectOrderCarAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater mInflater = null;
    private List<CarParkingListItem> mData = null;

    /**
     * The list is kept as given; it must be non-null because getCount calls size on it.
     */
    public SelectOrderCarAdapter(Context ctx, List<CarParkingListItem> list){
        mContext = ctx;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = list;
    }
    
    public void setData(List<CarParkingListItem> list){
    	mData = list;
    	notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		GroupViewHolder holder = null ;
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.layout_order_car_item, null);			
			holder = new GroupViewHolder();
            holder.mGroupName = (TextView)convertView.findViewById(R.id.tv_order_car_address_select);
            holder.mOrder = (Button)convertView.findViewById(R.id.btn_order_car_address_select);
            convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}
		// Binding runs for both new and recycled rows, so the name always matches the current
		// position.
		CarParkingListItem carParksItem = mData.get(position);
			holder.mGroupName.setText(carParksItem.getName());
		
		return convertView;
	}


	private class GroupViewHolder{
		TextView mGroupName;
        Button mOrder;
	}
}
