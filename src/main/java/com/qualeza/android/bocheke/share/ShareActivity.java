/*
 * Shows the share text as a centred label and opens the Umeng share panel with that text as soon
 * as init runs; tapping the label opens the panel again. The one controller field is shared by the
 * click listener, init and onActivityResult, and init sets the share content before its first
 * openShare so the panel always carries the text.
 */
package com.qualeza.android.bocheke.share;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 推荐：通过友盟分享面板把 app 推荐给好友。进入即打开分享面板，点击推荐语可再次打开。
 */
public class ShareActivity extends BaseActivity {

	private static final String SHARE_CONTENT = "我在用Q泊士找车位、停车、找车，推荐给你！";

	/**
	 * onActivityResult reads its SSO handler from this same controller's config, so opening the
	 * panel and finishing a login both go through one object.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	public View getContentView() {
		TextView content = new TextView(this);
		content.setGravity(Gravity.CENTER);
		content.setText(SHARE_CONTENT);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.openShare(ShareActivity.this, false);
			}
		});
		return content;
	}

	@Override
	public void init() {
		getTitleView().setText("推荐");
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleNext().setVisibility(View.GONE);
		mController.setShareContent(SHARE_CONTENT);
		mController.openShare(this, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When no handler matches the request code, the result is left to the base class alone.
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
