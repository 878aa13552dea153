/*
 * Inflates a row layout into a horizontal LinearLayout, pads it and marks the whole row clickable.
 * The setters simply forward to the inflated icon, title and detail views, which the layout must
 * provide under these ids.
 */
package com.qualeza.android.bocheke.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeza.android.bocheke.R;

/**
 * 设置页的一行：左边图标，标题和下面较小的说明文字；整行可点击。
 */
public class UserInfoView extends LinearLayout {

	private ImageView icon;
	private TextView title;
	private TextView detail;

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// 12 dp becomes pixels through the density, so 36 px on a density-3 screen.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setClickable(true);
		inflate(context, R.layout.user_info_view, this);
		icon = (ImageView) findViewById(R.id.user_info_view_icon);
		title = (TextView) findViewById(R.id.user_info_view_title);
		detail = (TextView) findViewById(R.id.user_info_view_detail);
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setDetail(String text) {
		detail.setText(text);
	}
}
