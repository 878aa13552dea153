/*
 * Puts a title bar above a single fragment container and switches fragments by hiding the current
 * one and then showing or adding the next. Fragments reach the title bar through BaseFragement, so
 * initTitle must run before any title setter. A subclass that sets its own layout calls initTitle
 * again to rebind the views.
 */
package com.qualeza.android.bocheke;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 基础FragmentActivity，封装标题栏、Fragment容器与切换；
 * 标题栏的方法供 BaseFragement 调用。
 */
public class CustomFragmentActivity extends FragmentActivity {

	/**
	 * These are looked up in initTitle, so they stay null until it runs and point at the latest
	 * layout afterwards.
	 */
	protected TextView titleTitle;
	protected Button titleBack;
	protected Button titleNext;
	/**
	 * 返回、右侧按钮的点击区域
	 */
	protected View back_lay;
	protected View next_lay;

	/**
	 * 当前显示的Fragment
	 */
	private Fragment mCurrentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_fragment_main);
		// Binds the title views in custom_fragment_main. A subclass that replaces the content view
		// must call initTitle again.
		initTitle();
	}

	/**
	 * 初始化标题布局，默认返回键关闭当前页面；
	 */
	protected void initTitle() {
		titleTitle = (TextView) findViewById(R.id.title);
		titleBack = (Button) findViewById(R.id.back);
		titleNext = (Button) findViewById(R.id.next);
		back_lay = findViewById(R.id.back_layout);
		next_lay = findViewById(R.id.next_layout);
		// The default back action is set on back_lay, the same view setBackOnClickListener later
		// overrides. Calling initTitle again (resetTitle) restores finish() but leaves the title
		// text, back drawable and next listener unchanged.
		back_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setTitleText(String str) {
		titleTitle.setText(str);
	}

	public void setBackDrawable(int drawable) {
		titleBack.setBackgroundResource(drawable);
	}

	public void setBackOnClickListener(View.OnClickListener l) {
		back_lay.setOnClickListener(l);
	}

	public void setNextOnClickListener(View.OnClickListener l) {
		next_lay.setOnClickListener(l);
	}

	/**
	 * 显示 f 并隐藏当前的Fragment；首次显示时加入容器，之后只切换显示，保留其状态
	 */
	protected void replaceFragment(Fragment f) {
		// Selecting the fragment already shown builds no transaction.
		if (f == mCurrentFragment) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrentFragment != null) {
			ft.hide(mCurrentFragment);
		}
		// A fragment added earlier is only shown again, never added twice, so its cached view and
		// state survive.
		if (f.isAdded()) {
			ft.show(f);
		} else {
			ft.add(R.id.fragment_container, f);
		}
		ft.commit();
		// Runs the committed transaction now instead of on a later pass of the main loop.
		getSupportFragmentManager().executePendingTransactions();
		// Updated only after the commit; the next call hides this fragment.
		mCurrentFragment = f;
	}

	public void toastMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
