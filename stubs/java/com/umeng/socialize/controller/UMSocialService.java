/* Stand-in for the Umeng SDK's UMSocialService. */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();

	public SocializeConfig getConfig() {
		return mConfig;
	}
}
