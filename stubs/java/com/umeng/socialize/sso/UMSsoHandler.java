/* Stand-in for the Umeng SDK's UMSsoHandler (a sign-on handler; the stand-in has none). */
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {

	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
