/*
 * Lists payment records passed in the launching intent under "pay_order_list". MyAdapter reads the
 * payOrderBeans field on every call and renders each record's amount, description, modified time
 * and type into a recycled row.
 */
package com.qualeza.android.bocheke.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PayOrderActivity extends BaseActivity{
	
	private List<PayOrderBean> payOrderBeans = new ArrayList<PayOrderBean>();
	private LayoutInflater mInflater;
	private ListView list;
	private MyAdapter adapter;
	
	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.pay_order, null);
	}

	@Override
	public void init() {
		getTitleView().setText("支付次数");
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mInflater = LayoutInflater.from(this);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter = new MyAdapter());

		// The list is replaced after the adapter is attached, which is why the adapter is notified
		// next. A missing extra leaves null, which getCount treats as zero rows.
		payOrderBeans = (List<PayOrderBean>) getIntent().getSerializableExtra("pay_order_list");
		adapter.notifyDataSetChanged();
	}
	

	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return (null == payOrderBeans) ? 0 : payOrderBeans.size() ;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; nothing here relies on getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PayOrderBean bean = payOrderBeans.get(position);
			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is offered, and the holder
			// in its tag skips repeated findViewById calls.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.pay_order_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Amounts are in cents: 1250 is shown as 12.5元.
			holder.title.setText((bean.getAmount() / 100.0) + "元");
			holder.content.setText(""+bean.getDescription());
			holder.time.setText(""+CommonUtils.date2String4OrderCar(bean.getModifiedTime()));
			// Only "RECHARGE" is labelled as a top-up; any other type, including null, is shown as
			// a payment.
			holder.type.setText("RECHARGE".equals(bean.getType()) ? "充值" : "支付");

			return convertView;
		}
		
	}
	
	private class ViewHolder{
		private TextView title;
		private TextView content;
		private TextView time;
		private TextView type;
	}

	
}
