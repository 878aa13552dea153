/*
 * Lets the user type a plate number and bind it to the account. Tapping the add control shows a
 * progress dialog and checks the trimmed text against a fixed plate pattern. Only on a match does
 * it post the text to the binding endpoint, and the dialog is closed at the end of the click
 * either way. A successful reply closes the screen; otherwise the server's message is shown.
 */
package com.qualeza.android.bocheke.user;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BindPlateAddActivity extends BaseActivity {

	private View addPlate;
	private EditText plate_num;
	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.bind_plate_add, null);
	}

	@Override
	public void init() {
		addPlate = findViewById(R.id.addPlate);
		plate_num = (EditText) findViewById(R.id.plate_num);
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleView().setText("添加车牌");
		getTitleBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addPlate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				BCKDialog.show(BindPlateAddActivity.this);
				if(checkPlate(plate_num.getText().toString().trim())){
					bindPlate();
				}else{
					toastMsg("车牌不正确");
				}
				// Runs as soon as the check and the call to bindPlate return, not after the server
				// replies.
				BCKDialog.closeDialog();
			}
		});
	}
	private boolean checkPlate(String cph){  
        // Accepts exactly seven characters: one CJK ideograph in U+4E00 to U+9FA5, one Latin
        // letter, four letters, digits or underscores, then one letter, digit, underscore or
        // ideograph. An ideograph followed by "A1234B" matches, "AB12345" fails on its first
        // character, and any six-character string fails on length.
        Pattern pattern = Pattern.compile("^[\u4E00-\u9FA5]{1}[a-zA-Z]{1}[a-zA-Z_0-9]{4}[a-zA-Z_0-9_\u4E00-\u9FA5]$"); 
        Matcher matcher = pattern.matcher(cph);
        return matcher.matches();
	}  
	//绑定车牌
	private void bindPlate() {
		RequestParams params = new RequestParams();
		// Re-reads and trims the field, so the value sent matches the one that passed checkPlate
		// unless the text changed in between.
		params.put("number", ""+plate_num.getText().toString().trim());
		HttpUtils.post("https://service.parking.example/binding/car", params,new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, JSONObject response) {
				Map<String, Object> map= ParserManager.paser(response.toString(),PersonInfo.class,
						"user");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				// Success here means parserStatus yields an empty result; anything else is treated
				// as an error, and its message is toasted and logged.
				if(CommonUtils.isEmpty(CommonUtils.parserStatus(status))){
					toastMsg("车牌绑定成功");
					finish();			
				}else{
					toastMsg(status.getMessage());
					Log.v("LM", ".....status.getMessage()  "+status.getMessage());
				}
			};
			
			public void onFailure(int statusCode, Throwable error, String content) {
				toastMsg("车牌绑定失败");
			};
			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}
}
