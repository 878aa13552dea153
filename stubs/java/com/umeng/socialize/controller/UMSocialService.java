/* Stand-in for the Umeng SDK's UMSocialService: the share board is a plain dialog showing the content; no platform is set up. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void openShare(Activity activity, boolean forceToShowShareBoard) {
		new AlertDialog.Builder(activity).setTitle("分享").setMessage(mShareContent)
				.setNegativeButton("取消", null).show();
	}
}
