/*
 * Shows the registration agreement page in a WebView under a title bar with its next button
 * hidden, and closes when back is tapped.
 */
package com.qualeza.android.bocheke;

import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

public class ProtocolActivity extends BaseActivity {
	private WebView mWebview;

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.protocol, null);
	}

	@Override
	public void init() {
		getTitleView().setText("注册协议");
		getTitleBack().setBackgroundResource(R.drawable.back);

		getTitleNext().setVisibility(View.GONE);

		mWebview = (WebView) findViewById(R.id.wv_protocol);

		mWebview.loadUrl("http://api.parking-service.example/appagreement");
		mWebview.getSettings().setJavaScriptEnabled(true);
		// A color value of 0 is fully transparent, so the layout behind the page shows through.
		mWebview.setBackgroundColor(0);
		getTitleBack().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
