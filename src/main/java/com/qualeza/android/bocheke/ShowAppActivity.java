/*
 * Shows a web page in a WebView with JavaScript enabled, taking the address and the title bar text
 * from the url_app and title intent extras. init reads both extras before building the title bar
 * and the view, because loadUrl uses the url field. A WebChromeClient drives a progress bar that
 * appears on each update and hides at 100.
 */
package com.qualeza.android.bocheke;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ShowAppActivity extends BaseActivity {
	/**
	 * Keys under which callers pass the page address and the title text.
	 */
	public static final String URL_APP="url_app";
	public static final String TITLE="title";
	private String url;
	private WebView mWebView;
	private ProgressBar progressBar;
	private String title;

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.layout_show_news, null);
	}

	@Override
	protected boolean showTitle() {
		return true;
	}

	@Override
	public void init() {
		url = getIntent().getStringExtra(URL_APP);
		title = getIntent().getStringExtra(TITLE);
		setTitle();
		initView();
	}

	private void setTitle() {
		getTitleView().setText(title);
		getTitleBack().setBackgroundResource(R.drawable.back);
		// INVISIBLE hides the next button but keeps its space in the title bar.
		getTitleNext().setVisibility(View.INVISIBLE);
		getTitleBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.pb_loading_progress);
		mWebView = (WebView) findViewById(R.id.wv_show_news);
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new LetvWebViewChromeClient());
		mWebView.loadUrl(url);
	}

	private class LetvWebViewChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

}
