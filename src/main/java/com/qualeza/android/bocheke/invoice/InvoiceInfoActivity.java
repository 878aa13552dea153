/*
 * Shows the saved details of one invoice, read from the server by the long extra "id". initView
 * binds the fields and reads the id before getInvoiceInfo runs, because the id is part of the
 * request path. With no extra the id is 0. On an OK reply the fields of data.entity fill the form.
 */
package com.qualeza.android.bocheke.invoice;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceInfoActivity extends BaseActivity {
	/**
	 * These fields only display values from the server; nothing here reads them back or submits
	 * them.
	 */
	private EditText inputAmount;
	private EditText inputContent;
	private EditText inputHead;
	private EditText inputReceiver;
	private EditText inputPhone;
	private EditText inputAddress;
	private EditText inputCode;
	@SuppressLint("InflateParams")
	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.show_invoice_info, null);
	}
	private long id;
	@Override
	public void init() {
		getTitleView().setText("卡票信息");
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleNext().setVisibility(View.GONE);
		getTitleBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initView();
		
	}
	private void initView() {
		inputAmount=(EditText) findViewById(R.id.create_invoice_nums);
		inputHead=(EditText) findViewById(R.id.create_invoice_heads);
		inputContent=(EditText) findViewById(R.id.create_invoice_contents);
		inputReceiver=(EditText) findViewById(R.id.create_invoice_receivers);
		inputPhone=(EditText) findViewById(R.id.create_invoice_phones);
		inputAddress=(EditText) findViewById(R.id.create_invoice_addresss);
		inputCode=(EditText) findViewById(R.id.create_invoice_codes);
		id=getIntent().getLongExtra("id", 0);
		if (!CommonUtils.isConnectingToInternet(this)) {
			toastMsg("网络异常，请稍后重试");
		} else {
			getInvoiceInfo();
		}
	}
	private void getInvoiceInfo() {
		// Four decimals here, unlike the two on the create screen, so a stored 6000 shows as
		// "60.0000".
		DecimalFormat df = new DecimalFormat("#0.0000");
		RequestParams params = new RequestParams();
		HttpUtils.get("https://backend.example/invoice/"+id, params, new JsonHttpResponseHandler() {

			// A failed request leaves every field empty and shows no message.
			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Log.v("LM", "invoice info  "+response);
				// A reply without status, data or entity throws and is only printed, so the form
				// stays empty with no message.
				try {
					if (response.getJSONObject("status").getString("message")
							.equals("OK")) {
						JSONObject info=response.getJSONObject("data").getJSONObject("entity");
						inputAmount.setText(df.format(info.optDouble("amount")/100));
						// optString puts "" into a field whose key is missing rather than
						// throwing.
						inputAddress.setText(info.optString("address"));
						inputHead.setText(info.optString("title"));
						inputCode.setText(info.optString("post"));
						inputPhone.setText(info.optString("tel"));
						inputContent.setText(info.optString("content"));
						inputReceiver.setText(info.optString("receiver"));
					}else {
						toastMsg("获取信息失败，请稍后重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

}
