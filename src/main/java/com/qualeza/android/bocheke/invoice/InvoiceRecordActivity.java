/*
 * Lists the user's invoices from the server and opens the details screen for a tapped row. init
 * builds the adapter before getInvoiceList can finish, because the success handler attaches it.
 * Each record in data.paging.list becomes an InvoiceRecordBean appended to mData, which both the
 * adapter and the item click read by position. A tap passes the record's id as the "id" extra that
 * InvoiceInfoActivity reads. A progress dialog opened when the request starts is closed on every
 * reply path.
 */
package com.qualeza.android.bocheke.invoice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.InvoiceRecordBean;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceRecordActivity extends BaseActivity {
	private ListView mInvoiceRecord;
	/**
	 * Shared by the adapter and the click listener; a row's position is its index here.
	 */
	private List<InvoiceRecordBean> mData = new ArrayList<InvoiceRecordBean>();
	private RecordAdapter adapter;
	@SuppressLint("InflateParams")
	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.invoice_record, null);
	}

	@Override
	public void init() {
		getTitleView().setText("发票记录");
		getTitleBack().setBackgroundResource(R.drawable.back);
		mInvoiceRecord = (ListView) findViewById(R.id.lv_invoice_record);
		getTitleNext().setVisibility(View.GONE);
		getTitleBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		adapter = new RecordAdapter();
		if (!CommonUtils.isConnectingToInternet(this)) {
			toastMsg("网络异常，请稍后重试");
		} else {
			getInvoiceList();
		}
		mInvoiceRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(InvoiceRecordActivity.this,InvoiceInfoActivity.class);
				// Reads mData directly rather than the adapter's getItem, which returns null.
				intent.putExtra("id", mData.get(position).getId());
				startActivity(intent);
			}
		});

	}
	private void getInvoiceList() {
		// Every branch of the handler below closes this dialog: both failures, both status
		// outcomes and a JSON error.
		BCKDialog.show(this);
		DecimalFormat df = new DecimalFormat("#0.0000");
		RequestParams params = new RequestParams();
		HttpUtils.get("https://backend.example/invoice", params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				BCKDialog.closeDialog();
				toastMsg("获取信息失败，请稍后重试");
			}

			// A timeout, or an error answer with no body or a JSON one, comes here rather than above.
			@Override
			public void onFailure(int statusCode, Throwable error,
					JSONObject errorResponse) {
				onFailure(statusCode, error, "");
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					Log.v("LM", "invoice list "+response);
					if (response.getJSONObject("status").getString("message")
							.equals("OK")) {
						JSONArray array = response.getJSONObject("data")
								.getJSONObject("paging").getJSONArray("list");
						// With an empty list the adapter is never attached, so the list stays
						// blank without any message.
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject info = array.getJSONObject(i);
								InvoiceRecordBean date = new InvoiceRecordBean();
								// Amount divided by 100 with four decimals, plus the unit: 6000
								// becomes "60.0000元".
								date.setFate(df.format(info.optDouble("amount")/100) + "元");
								date.setTime(CommonUtils.formatTime4Expire(info
										.optLong("createdTime")));
								date.setName(info.optString("title"));
								date.setPersonName(info.optString("receiver"));
								date.setId(info.optLong("id"));
								date.setPhone(info.optString("tel"));
								date.setAddress(info.optString("address"));
								date.setPost(info.optString("post"));
								date.setContent(info.optString("content"));
								// Appended rather than replaced, so mData grows by the number of
								// records in this reply.
								mData.add(date);
							}
							mInvoiceRecord.setAdapter(adapter);
						}
					} else {
						toastMsg("获取信息失败，请稍后重试");
					}
					BCKDialog.closeDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					BCKDialog.closeDialog();
					toastMsg("获取信息失败，请稍后重试");
				}

			}

			@Override
			public void onStart() {
				super.onStart();
			}});
	}

	private class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts mData, so rows appear once the adapter is attached after parsing.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordHolder viewHolder = null;
			InvoiceRecordBean recorder = mData.get(position);
			if (recorder != null) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.invoice_record_list_item, null);
					viewHolder = new RecordHolder();
					viewHolder.name = (TextView) convertView
							.findViewById(R.id.tv_invoice_record_name);
					viewHolder.time = (TextView) convertView
							.findViewById(R.id.tv_invoice_record_time);
					viewHolder.fate = (TextView) convertView
							.findViewById(R.id.tv_invoice_record_fate);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (RecordHolder) convertView.getTag();
				}
				viewHolder.name.setText(recorder.getName());
				viewHolder.time.setText(recorder.getTime());
				// The amount string already carries its unit, so the row reads like
				// "开票金额:60.0000元".
				viewHolder.fate.setText("开票金额:" + recorder.getFate());
			}

			return convertView;
		}
	}

	/**
	 * Caches the three row views so that getView looks them up only once per inflated row.
	 */
	public static class RecordHolder {
		public TextView name;
		public TextView time;
		public TextView fate;
	}
}
