/*
 * Shows one news item in an embedded web view, with the item passed in through the launching
 * intent. init turns on hardware acceleration, reads the NewsEntity, fills the title bar and then
 * builds the web view. initView loads the page for that entity's id, and a chrome client moves a
 * loading bar as the page loads. Both setTitle and loadHtml read the entity, so it must be set
 * before either runs.
 */
package com.qualeza.android.bocheke;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.qualeza.android.bocheke.beans.NewsEntity;

/**
 * 展示新闻的Activity
 */
public class ShowNewsActivity extends BaseActivity {

    /**
     * Configured in initView and used again by loadHtml.
     */
    private WebView      mWebView;

    /**
     * Shared with MyWebViewChromeClient, which updates and hides it.
     */
    private ProgressBar  progressBar;

    /**
     * Read from the "entity_news" extra in init; the launching intent must carry a NewsEntity
     * there, because setTitle and loadHtml dereference it.
     */
    private NewsEntity   newsEntity;

    @Override
    public View getContentView() {

        // Inflated with no parent view.
        return getLayoutInflater().inflate(R.layout.layout_show_news, null);
    }

    @Override
    protected boolean showTitle() {

        return true;
    }

    @Override
    public void init() {
        // 开启硬件加速
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // This has to come before setTitle and initView, since both read newsEntity.
        newsEntity = (NewsEntity) getIntent().getSerializableExtra("entity_news");
        // 设置标题以及返回按钮、设置按钮
        setTitle();
        initView();
    }

    private void setTitle() {

        getTitleView().setText(newsEntity.getTitle());
        getTitleBack().setBackgroundResource(R.drawable.back);
        // The next button is made visible here and opens AboutActivity when tapped.
        getTitleNext().setVisibility(View.VISIBLE);
        getTitleNext().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(ShowNewsActivity.this, AboutActivity.class));
            }
        });

        getTitleBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back closes only this screen.
                finish();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {

        progressBar = (ProgressBar) findViewById(R.id.pb_loading_progress);
        mWebView = (WebView) findViewById(R.id.wv_show_news);
        // The page is laid out at its own viewport width, not the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new MyWebViewChromeClient());
        // 设置WebView的背景色为透明
        mWebView.setBackgroundColor(0);
        // Loading starts here, after the chrome client is attached, so the bar sees progress from
        // the first update.
        loadHtml(newsEntity);
    }

    /**
     * 加载到网页
     */
    private void loadHtml(NewsEntity entity) {

        // The page address is the SHOW_NEWS base, which ends in a slash, plus the entity id; id 42
        // gives the path news/42.
        mWebView.loadUrl(URLS.SHOW_NEWS + entity.getId());
    }

    /**
     * WebViewChromeClient(重写进度条)
     */
    private class MyWebViewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);

            // The bar is made visible on every progress update, so it shows again if a later load
            // starts after it was hidden.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            // It is hidden only when progress reaches exactly 100.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
