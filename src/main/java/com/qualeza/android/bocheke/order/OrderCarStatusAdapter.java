/*
 * Turns the full order list into the rows for one tab and draws each row with the parking name,
 * the formatted start time and a cancel button. The activity calls setData with all orders and the
 * wanted status; the adapter then rebuilds its own filtered list and refreshes the view. A tap on
 * a row's cancel button passes that order's id to the listener set through setCancel.
 */
package com.qualeza.android.bocheke.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.OrderBean;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderCarStatusAdapter extends BaseAdapter {

    private List<OrderBean>    mBeans;
    private Context            mContext;
    private CancelListner      cancelListener;
    /**
     * The filter status stays NEW until the first setData call.
     */
    private Status             currentStatus = Status.NEW;

    /**
     * The constant names match the status strings that optBeans compares against.
     */
    public enum Status {
        NEW, CANCELED, VERIFIED
    }

    public interface CancelListner {
        void cancel(long id);
    }

    class ViewHolder {
        private TextView name;
        private TextView time;
        private Button   cancelOrder;
    }

    public OrderCarStatusAdapter(Context context) {
        mContext = context;
        mBeans = new ArrayList<OrderBean>();
    }

    public void setData(List<OrderBean> beans, Status status) {
        currentStatus = status;
        // currentStatus must be assigned before optBeans runs, because the filter reads it.
        optBeans(beans);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds mBeans from scratch on each call, so the caller's list is only read. For example,
     * input statuses NEW, CANCELED, NEW with the NEW filter give two rows. The comparison is exact
     * and case-sensitive, and an empty input gives no rows.
     */
    private void optBeans(List<OrderBean> beans) {
        mBeans.clear();
        for(int i=0;i<beans.size();i++){
            switch (currentStatus) {
            case NEW:
                if (beans.get(i).getStatus().equals("NEW")) {
                    mBeans.add(beans.get(i));
                }
                break;
            case CANCELED:
                if (beans.get(i).getStatus().equals("CANCELED")) {
                    mBeans.add(beans.get(i));
                }

                break;
            case VERIFIED:
                if (beans.get(i).getStatus().equals("VERIFIED")) {
                    mBeans.add(beans.get(i));
                }
                break;
            default:
                break;
            }
        } 
    }

    @Override
    public int getCount() {
        return mBeans == null ? 0 : mBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(final int position) {
        // Returns the order's server id, not the row position.
        return mBeans.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row view is inflated only when there is none to reuse; its child views are cached
        // in a ViewHolder on the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ordercar_status_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.cancelOrder = (Button) convertView.findViewById(R.id.iv_cancel_order);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderBean bean = mBeans.get(position);
        holder.name.setText(bean.getParking().getName() + "");
        holder.time.setText(CommonUtils.date2String4OrderCar(bean.getFrom()) + "");

        // The cancel button is shown on the NEW and VERIFIED tabs. Its listener keeps this row's
        // bean, and setCancel must have been called before a tap. On the canceled tab a reused row
        // keeps its old listener, but the button is invisible.
        if(currentStatus == Status.NEW||currentStatus == Status.VERIFIED){
            holder.cancelOrder.setVisibility(View.VISIBLE);
            holder.cancelOrder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelListener.cancel(bean.getId());
                }
            });
        }else {
            holder.cancelOrder.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setCancel(CancelListner listener) {
        cancelListener = listener;
    }

}
