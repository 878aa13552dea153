/*
 * Stand-in for the Umeng SDK's WXCallbackActivity: the screen WeChat answers to. It passes the
 * answer on to the sign-on handler, and there is none here, so it only closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	public void onResp(BaseResp resp) {
		finish();
	}
}
