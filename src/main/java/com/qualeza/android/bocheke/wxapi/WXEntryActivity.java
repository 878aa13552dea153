/*
 * Activity that receives WeChat responses and passes each one unchanged to the Umeng callback
 * handling.
 */
package com.qualeza.android.bocheke.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	public void onResp(BaseResp resp) {
		super.onResp(resp);
	}
}
