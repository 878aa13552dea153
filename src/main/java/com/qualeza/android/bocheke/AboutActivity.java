package com.qualeza.android.bocheke;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 电话
	 */
	private TextView telView;
	
	/**
	 * 邮箱
	 */
	private TextView emailView;
	
	/**
	 * 地址
	 */
	private TextView addressView;
	
	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.about, null);
	}

	@Override
	public void init() {
		// init() runs after BaseActivity.resetTitle(), so these lines override its back icon and
		// hide its next button.
		getTitleView().setText("关于");
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleNext().setVisibility(View.GONE);
		
		telView = (TextView) findViewById(R.id.tel);
		emailView = (TextView) findViewById(R.id.email);
		addressView = (TextView) findViewById(R.id.address);
		telView.setOnClickListener(this);
		emailView.setOnClickListener(this);
		addressView.setOnClickListener(this);
		// Replaces the base listener; back here only finishes this page.
		getTitleBack().setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tel:
			// ACTION_CALL places the call without showing the dialer and needs the CALL_PHONE
			// permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"010-55550100"));
			startActivity(intent);
			break;
		case R.id.email:
			sendEmail();
			break;
		case R.id.address:
			Intent intents=new Intent(this,GuidActivity.class);
        	intents.putExtra("company_pos_lat",39.937113);
        	intents.putExtra("company_pos_lon",116.460999);
        	startActivity(intents);
			break;
		}
	}
	
	private void sendEmail(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);    
		String subject="";
		String body ="";
		String emailReciver = "contact@company.example";		
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);    
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);  
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailReciver});
        // The message/rfc822 type keeps the chooser to mail apps. Subject and body go out empty.
        emailIntent.setType("message/rfc822");    
        startActivity(emailIntent); 
	}

}
