/*
 * Base fragment that builds its content view once and hands back the same view whenever the
 * fragment's view is recreated. It maps hide/show changes onto the subclass hooks resume() and
 * pause(). Subclasses supply getContentView() and init(), which run once, in that order, on the
 * first onCreateView. The title-bar helpers forward to the hosting CustomFragmentActivity, so they
 * work only while the fragment is attached to one.
 */
package com.qualeza.android.bocheke;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基础Fragment，封装内容布局的创建、显示/隐藏时的恢复/暂停，以及宿主Activity标题栏的操作；
 * 宿主为 CustomFragmentActivity（MainActivity 或 FindCarCenterFragmentActivity）。
 */
public abstract class BaseFragement extends Fragment {

	protected LayoutInflater inflater;

	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored on every call, so getInflater() returns the inflater from the latest
		// onCreateView.
		this.inflater = inflater;
		// 布局只创建一次，缓存的Fragment再次显示时沿用原有状态
		if (mContentView == null) {
			// findViewById below reads mContentView, so init() can look up children only after
			// this assignment.
			mContentView = getContentView();
			init();
		} else if (mContentView.getParent() != null) {
			((ViewGroup) mContentView.getParent()).removeView(mContentView);
		}
		// On later calls the cached view is first detached from its old parent, because Android
		// allows a View only one parent and the container adds it again.
		return mContentView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fired by FragmentTransaction hide/show and by direct calls from
		// FindCarCenterFragmentActivity. It isn't fired on the first add, so resume() doesn't run
		// for the initial display.
		if (hidden) {
			pause();
		} else {
			resume();
		}
	}

	protected LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * Valid only after onCreateView has set mContentView. Before that it is null and this throws
	 * NullPointerException.
	 */
	protected View findViewById(int id) {
		return mContentView.findViewById(id);
	}

	/**
	 * getActivity() returns null once the fragment is detached, so every title helper needs an
	 * attached fragment.
	 */
	private CustomFragmentActivity host() {
		return (CustomFragmentActivity) getActivity();
	}

	/**
	 * 恢复宿主标题栏的默认内容与点击事件
	 */
	protected void resetTitle() {
		host().initTitle();
	}

	protected void setTitleText(String str) {
		host().setTitleText(str);
	}

	protected void setBackDrawable(int drawable) {
		host().setBackDrawable(drawable);
	}

	protected void setBackOnClickListener(View.OnClickListener l) {
		host().setBackOnClickListener(l);
	}

	protected void setNextOnClickListener(View.OnClickListener l) {
		host().setNextOnClickListener(l);
	}

	/**
	 * Requires the host activity to be a MainActivity.
	 */
	protected void changeFragment(MainActivity.QUICK who) {
		((MainActivity) getActivity()).changeFragment(who);
	}

	/**
	 * 子类在此创建内容布局
	 */
	protected abstract View getContentView();

	/**
	 * 内容布局创建后调用一次
	 */
	protected abstract void init();

	/**
	 * 显示时调用
	 */
	protected abstract void resume();

	/**
	 * 隐藏时调用
	 */
	protected abstract void pause();
}
