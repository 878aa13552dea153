/*
 * Collects the details for a new invoice, checks them on the device and posts them to the invoice
 * endpoint. The caller passes the largest amount that may be invoiced as the double extra
 * "amount". initView reads it into canInvoice and shows it, and commitInvoice uses it as the upper
 * bound. A tap on the submit button first checks connectivity. commitInvoice then runs its checks
 * in order and stops with a toast at the first one that fails. A reply whose status message is OK
 * closes the screen.
 */
package com.qualeza.android.bocheke.invoice;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateInvoiceActivity extends BaseActivity implements View.OnClickListener {
	@SuppressLint("InflateParams")
	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.invoice_info, null);
	}

	private TextView showAmount;
	private Button commit;
	private EditText inputAmount;
	private EditText inputContent;
	private EditText inputHead;
	private EditText inputReceiver;
	private EditText inputPhone;
	private EditText inputAddress;
	private EditText inputCode;
	/**
	 * Upper bound taken from the intent extra. It is 0 when the extra is absent, so every positive
	 * amount is then refused.
	 */
	private double canInvoice;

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
		showAmount=(TextView) findViewById(R.id.tv_can_invoice_nums);
		inputAmount=(EditText) findViewById(R.id.create_invoice_num);
		inputHead=(EditText) findViewById(R.id.create_invoice_head);
		inputContent=(EditText) findViewById(R.id.create_invoice_content);
		inputReceiver=(EditText) findViewById(R.id.create_invoice_receiver);
		inputPhone=(EditText) findViewById(R.id.create_invoice_phone);
		inputAddress=(EditText) findViewById(R.id.create_invoice_address);
		inputCode=(EditText) findViewById(R.id.create_invoice_code);
		commit=(Button) findViewById(R.id.btn_create_invoice);
		commit.setOnClickListener(this);
		// Two fixed decimals: 60 shows as "¥60.00" and 1234.5 as "¥1234.50".
		DecimalFormat df = new DecimalFormat("#0.00");
		canInvoice=getIntent().getDoubleExtra("amount", 0);
		showAmount.setText("¥"+df.format(canInvoice));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create_invoice:
			if (!CommonUtils.isConnectingToInternet(this)) {
				toastMsg("网络异常，请稍后重试");
			} else {
				commitInvoice();
			}
			break;
		default:
			break;
		}
	}

	private void commitInvoice() {
		// Every field must be non-empty before any other check runs.
		if(TextUtils.isEmpty(inputAmount.getText().toString())||
				TextUtils.isEmpty(inputHead.getText().toString())||
				TextUtils.isEmpty(inputContent.getText().toString())||
				TextUtils.isEmpty(inputReceiver.getText().toString())||
				TextUtils.isEmpty(inputPhone.getText().toString())||
				TextUtils.isEmpty(inputAddress.getText().toString())||
				TextUtils.isEmpty(inputCode.getText().toString())){
			toastMsg("内容不能为空");
		}else if(!inputAmount.getText().toString().matches("^[0-9]{1,9}$")){
			toastMsg("请输入正确的金额");
		}else if(Integer.parseInt(inputAmount.getText().toString())>canInvoice){
			toastMsg("所开额度不能大于最大限额");
		}else if(Integer.parseInt(inputAmount.getText().toString())==0){
			toastMsg("所开额度不能为零");
		}else if(!checkPhoneNum(inputPhone.getText().toString())){
			toastMsg("请输入正确的手机号码");
		}
		else{
			RequestParams params = new RequestParams();
			// The amount is sent multiplied by 100 as a string, so an entry of 60 goes out as
			// "6000". This is the same scale that the other invoice screens divide by 100.
			params.put("amount",String.valueOf(Integer.valueOf(inputAmount.getText().toString())*100));
			params.put("title", inputHead.getText().toString());
			params.put("address", inputAddress.getText().toString());
			// Delivery and invoice type are fixed values, and the form offers no choice for them.
			params.put("deliveryType", "EXPRESS");
			params.put("type", "PERSONAL");
			params.put("tel", inputPhone.getText().toString());
			params.put("receiver", inputReceiver.getText().toString());
			params.put("content", inputContent.getText().toString());
			params.put("post", inputCode.getText().toString());
			HttpUtils.post("https://backend.example/invoice" ,params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Throwable error,
						String content) {
					toastMsg("提交失败，请稍后重试");
				}

				// A timeout, or an error answer with no body or a JSON one, comes here rather than above.
				@Override
				public void onFailure(int statusCode, Throwable error,
						JSONObject errorResponse) {
					onFailure(statusCode, error, "");
				}

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					// Only status.message decides the outcome. A reply missing status or message
					// throws and is only printed, with no toast and the screen left open.
					try {
						if (response.getJSONObject("status").getString("message")
								.equals("OK")) {
							toastMsg("提交成功");
							finish();
						} else {
							toastMsg("提交失败，请稍后重试");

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
	/**
	 * Compiles the pattern on each call and requires the whole string to match, so "13800000000"
	 * passes while "12800000000" or a 12-digit number fails.
	 */
	private boolean checkPhoneNum(String phoneNum){
		String num = "^[1][345678][0-9]{9}$"; // 11位手机号：首位为1，第二位为3~8，后面9位数字
		Pattern p = Pattern.compile(num);
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}
}
