/*
 * Takes the raw text of a decoded scan, logs it, and hands it to the activity only when that
 * activity is a ZxingActivity.
 */
package com.qualeza.android.bocheke.zxing.result;

import android.app.Activity;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.qualeza.android.bocheke.zxing.ZxingActivity;

public final class TextResultHandler  extends ResultHandler{
  private Activity activity = null;
  private Result rawResult = null;
  private String guid = null;

  public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
	this.activity = activity;
    this.rawResult = rawResult;
  }

  public void handleDecode() {
    guid = rawResult.getText();
    Log.v("LM", "result  " + guid);
    // Any other activity type receives nothing; the text then stays only in guid and the log.
    if(activity instanceof ZxingActivity){
		((ZxingActivity)activity).getZxingResultString(guid);
    }
  }
}
