package com.qualeza.android.bocheke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.ui.routeguide.BNavigator;
import com.baidu.navisdk.ui.routeguide.IBNavigatorListener;

/**
 * 百度导航页面：由 CommonUtils.startNavi 带导航参数及 parkUrl（车场近场地图）、lat、lon（终点，微度）启动；
 * 到达终点后显示车场的近场地图。
 */
public class BNavigatorActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 导航视图由导航SDK根据传入的参数创建
		View navigatorView = BNavigator.getInstance().init(this, getIntent().getExtras(),
				BaiduNaviManager.getInstance().createNMapView(this));
		setContentView(navigatorView);
		BNavigator.getInstance().setListener(mBNavigatorListener);
		BNavigator.getInstance().startNav();
	}

	private IBNavigatorListener mBNavigatorListener = new IBNavigatorListener() {

		@Override
		public void onPageJump(int jumpTiming, Object arg) {
			if (jumpTiming == IBNavigatorListener.PAGE_JUMP_WHEN_GUIDE_END) {
				showParkMap();
			}
			finish();
		}
	};

	/**
	 * 到达后打开车场近场地图（只显示地图）
	 */
	private void showParkMap() {
		String parkUrl = getIntent().getStringExtra("parkUrl");
		if (!TextUtils.isEmpty(parkUrl)) {
			Intent intent = new Intent(this, VoiceMapActivity.class);
			intent.putExtra("pic", parkUrl);
			intent.putExtra("isPark", true);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BNavigator.getInstance().resume();
	}

	@Override
	protected void onPause() {
		BNavigator.getInstance().pause();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		BNavigator.getInstance().onBackPressed();
	}

	@Override
	protected void onDestroy() {
		BNavigator.destory();
		super.onDestroy();
	}
}
