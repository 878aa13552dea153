/*
 * Stand-in for the WeChat SDK's WXAPIFactory. Billing: its IWXAPI accepts every request and there
 * is no WeChat to carry it out, so no payment ever completes.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq request) {
				Log.i("WXAPI", "accepted " + request.getClass().getSimpleName() + "; no WeChat here to pay it");
				// Always true, with nothing checked; the WeChat SDK's sendReq returns false when
				// the request is invalid or WeChat cannot take it.
				return true;
			}
		};
	}
}
