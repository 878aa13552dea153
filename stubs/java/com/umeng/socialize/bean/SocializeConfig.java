/* Stand-in for the Umeng SDK's SocializeConfig: no sign-on handler is set up. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		// Null for every code; Umeng returns the handler registered for it.
		return null;
	}
}
