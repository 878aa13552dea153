/*
 * Base for the app's screens. `onCreate` inflates the `basemain` frame, appends the subclass's
 * `getContentView()` at full size and sets it as the content. If `showTitle()` is true, it then
 * finds the title views and applies the default title behaviour, and finally it calls `init()`.
 * Subclasses therefore restyle the title only in `init`. When `showTitle()` returns false, the
 * title fields and their getters stay null. Both the title back button and the system back key
 * finish the activity.
 */
package com.qualeza.android.bocheke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualeza.android.bocheke.application.BochekeApplication;

/**
 * 基础Activity，封装基本的title逻辑与公共处理方法；
 * 所有符合条件的 activity 需继承此基类，统一处理公共方法；
 */
public abstract class BaseActivity extends Activity {


	private static final String TAG = BaseActivity.class.getSimpleName();
	// 公共 title 布局
	private ViewGroup title_layout;

	/**
	 * 当前页面的主显示
	 */
	private ViewGroup mContenView;

	/**
	 * 用于暴露TextView实例
	 */
	protected TextView titleTitle;
	
	/**
	 * 用于暴露返回 Button 实例
	 */
	protected Button titleBack;
	
	/**
	 * 用于暴露右侧 Button 实例
	 */
	protected Button titleNext;
	
	public void toastMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置主体内容
		mContenView = (ViewGroup) getLayoutInflater().inflate(R.layout.basemain, null);
		// `getContentView()` is called before `init()`, so it must not depend on state that `init`
		// sets.
		mContenView.addView(getContentView(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(mContenView);
		
		// Skipping this leaves `titleTitle`, `titleBack` and `titleNext` null for subclasses.
		if(showTitle()){
			initTitle();
			resetTitle();
		}

		// 初始化子类
		init();
	}

	/**
	 * 子类覆写此方法是否显示标题栏，默认为：是；
	 * @return
	 */
	protected boolean showTitle(){
		return true;
	}
	
	/**
	 * 初始化标题布局；
	 */
	protected void initTitle(){
		title_layout = (ViewGroup) findViewById(R.id.title_layout);
		titleTitle   = (TextView)  findViewById(R.id.title);
		titleBack    = (Button)    findViewById(R.id.back);
		titleNext    = (Button)    findViewById(R.id.next);
		titleNext.setVisibility(View.VISIBLE);
		title_layout.setVisibility(View.VISIBLE);
	}
	/**
	 * 重置子类中的标题内容
	 */
	public void resetTitle(){
		// The defaults are a gift icon on the back button and a right button that opens
		// `AboutActivity`; subclasses replace them in `init`.
		titleBack.setBackgroundResource(R.drawable.gift);
		titleTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				optBack();
			}
		});
		titleNext.setVisibility(View.VISIBLE);
		titleNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BaseActivity.this,AboutActivity.class));
			}
		});
	}
	
	public TextView getTitleView() {
		return titleTitle;
	}
	
	public Button getTitleBack() {
		return titleBack;
	}
	
	public Button getTitleNext() {
		return titleNext;
	}
	
	private int backCount = 1;
	
	private void optBack(){
		if(this instanceof BaseActivity){
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		optBack();
	}
	/**
	 * 收到消息 0 时重置返回计数；
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				backCount = 1;
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 基类启动页面的方法；
	 * @param intentAction
	 * @param bundle
	 */
	protected void startActivity(String intentAction, Bundle bundle) {
		// Builds an implicit intent by action only, adding extras when a bundle is given. If no
		// activity matches, Android's `startActivity` throws `ActivityNotFoundException`.
		Intent intent = new Intent();
		intent.setAction(intentAction);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * 杀死当前应用程序的进程
	 */
	private void exitProcess() {
		BochekeApplication.getApplication().clearActivityGroup();
		if(MainActivity.getInstance() != null) {
			MainActivity.getInstance().finish();
		}else{
			finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 子Activity使用此方法取代 onCreate();
	 */
	public abstract View getContentView();
	/**
	 * Called once at the end of `onCreate`, after the content view is set and any title setup is
	 * done.
	 */
	public abstract void init();
}
