/*
 * Passes this activity and the fl_navigator container to the navigation SDK's b().a(...) and keeps
 * the returned u until onDestroy, which calls c() on it. A park-map button opens VoiceMapActivity
 * with the parkUrl extra, but only when that extra is non-empty.
 */
package com.qualeza.android.bocheke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.navisdk.ui.routeguide.subview.b;
import com.baidu.navisdk.ui.routeguide.subview.u;

/**
 * 导航页面：由 CommonUtils.startNavi 带导航SDK的参数及 parkUrl（车场近场地图）、lat、lon（终点，微度）启动；
 * 显示导航SDK的路线引导（选点）视图，可查看终点车场的近场地图。
 */
public class BNavigatorActivity extends Activity {

	/**
	 * Kept from onCreate only so that onDestroy can call c() on the same instance.
	 */
	private u mGuideView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigator);
		mGuideView = new b().a(this, (ViewGroup) findViewById(R.id.fl_navigator));

		// Declared final so the anonymous click listener can capture it. It is read once, when the
		// activity is created.
		final String parkUrl = getIntent().getStringExtra("parkUrl");
		View parkMap = findViewById(R.id.btn_navigator_park_map);
		// TextUtils.isEmpty treats null and "" alike, so a missing extra hides the button just as
		// an empty one does. A GONE view can't be tapped, so the listener set below never fires.
		if (TextUtils.isEmpty(parkUrl)) {
			parkMap.setVisibility(View.GONE);
		}
		parkMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只显示车场地图
				Intent intent = new Intent(BNavigatorActivity.this, VoiceMapActivity.class);
				intent.putExtra("pic", parkUrl);
				intent.putExtra("isPark", true);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// c() runs before super.onDestroy(), while the activity and its views still exist.
		mGuideView.c();
		super.onDestroy();
	}
}
