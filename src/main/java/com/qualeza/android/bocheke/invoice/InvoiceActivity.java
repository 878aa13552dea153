/*
 * Shows how much may still be invoiced and opens either the form to create an invoice or the list
 * of past invoices. onResume refetches the amount each time the screen comes to the front, so the
 * figure is current after returning from the form. getInvoiceAmount stores the value in
 * invoiceAmount. onClick checks it against a minimum of 50 and then passes it on to
 * CreateInvoiceActivity as the "amount" extra.
 */
package com.qualeza.android.bocheke.invoice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends BaseActivity implements View.OnClickListener {

	@SuppressLint("InflateParams")
	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.invoice, null);
	}

	private Button createInvoice;
	private TextView showAmount;
	/**
	 * Stays 0 until a successful reply arrives, so the button refuses to open the form until then.
	 */
	private double invoiceAmount;

	@Override
	public void init() {
		getTitleView().setText("发票");
		getTitleBack().setBackgroundResource(R.drawable.back);
		createInvoice = (Button) findViewById(R.id.btn_want_invoice);
		showAmount = (TextView) findViewById(R.id.tv_can_invoice_num);
		createInvoice.setOnClickListener(this);
		getTitleNext().setText("开票记录");
		getTitleNext().setBackground(null);
		getTitleBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		getTitleNext().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(InvoiceActivity.this,
						InvoiceRecordActivity.class));
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!CommonUtils.isConnectingToInternet(this)) {
			toastMsg("网络异常，请稍后重试");
		} else {
			getInvoiceAmount();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_want_invoice:
			// Below 50 the form is not opened; 50 itself is let through.
			if (invoiceAmount < 50) {
				toastMsg("可开发票金额必须大于50元");
			} else {
				Intent intent = new Intent(this, CreateInvoiceActivity.class);
				intent.putExtra("amount", invoiceAmount);
				startActivity(intent);
			}

			break;

		default:
			break;
		}
	}

	private void getInvoiceAmount() {
		DecimalFormat df = new DecimalFormat("#0.00");
		RequestParams params = new RequestParams();
		// A failed request changes nothing, leaving the last known amount on screen and in
		// invoiceAmount.
		HttpUtils.get("https://backend.example/invoice/amount", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {

					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						Log.v("LM", "invoice amount  response    " + response);
						try {
							if (response.getJSONObject("status")
									.getString("message").equals("OK")) {
								// The server value is divided by 100: 12345 becomes 123.45 and
								// shows as "¥123.45".
								invoiceAmount = response.getJSONObject(
										"data").optDouble("amount") / 100;
								showAmount.setText("¥"
										+ df.format(invoiceAmount));
								Log.v("LM", "invoice amount  " + invoiceAmount);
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
	/**
	 * Converts a count of hundredths given as a string into a two-decimal string. It returns ""
	 * and prints a message when paramStr does not match the pattern, for example "0" or "-5",
	 * since the first character must be 1 to 9.
	 */
	public static String fromFenToYuan(String paramStr) {
		String str = "";// 返回值
		// 先检查参数格式
		Pattern p = Pattern.compile("^[1-9][0-9]*{1}");
		Matcher m = p.matcher(paramStr);
		if (m.matches()) {
			// paramStr是正整数
			// 将参数变成BigDecimal，除以100，保留两位小数
			BigDecimal fenBD = new BigDecimal(paramStr);
			// Dividing an integer by 100 is always exact, so divide needs no rounding mode and
			// setScale(2) below only pads: 12345 gives "123.45" and 100 gives "1.00".
			BigDecimal yuanBD = fenBD.divide(new BigDecimal(100));
			// 将yuanBD变成字符串yuan
			String yuan = yuanBD.setScale(2).toString();
			str = yuan;
		} else {
			System.out.println("参数格式不正确!");
		}
		return str;
	}
	
}
