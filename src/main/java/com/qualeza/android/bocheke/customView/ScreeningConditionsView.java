/*
 * Inflates a filter panel, fills its property checkboxes from a server request, and on confirm
 * turns the checked ids into the static condition string and notifies observers. The static fields
 * are overwritten by every new panel, so the panel built most recently owns this shared state.
 * Toggling any checkbox clears isOk until the user confirms again.
 */
package com.qualeza.android.bocheke.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.URLS;
import com.qualeza.android.bocheke.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Observable;

/**
 * 车场筛选面板：车场属性（从服务器取得的多选项）和价格区间。
 * 条件放在静态字段中，列表搜索和地图直接读取；点确定后通知 getObservable() 的观察者。
 */
public class ScreeningConditionsView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	/** 选中的属性 id，每个后面跟一个逗号，如 "1,3,"；没有条件为 "" */
	public static String condition = "";
	/** 价格区间的起止，空为不限 */
	public static TextView fateStart;
	public static TextView fateEnd;
	/** 用户已确认当前的筛选条件 */
	public static boolean isOk = false;

	private LinearLayout properties;
	private final ConditionObservable observable = new ConditionObservable();

	public ScreeningConditionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.screening_conditions_view, this);
		properties = (LinearLayout) findViewById(R.id.screening_conditions_view_properties);
		// These are static references to this panel's views, replaced when a later panel is built.
		fateStart = (TextView) findViewById(R.id.screening_conditions_view_start);
		fateEnd = (TextView) findViewById(R.id.screening_conditions_view_end);
		// 新面板没有选中项，条件随之清空
		condition = "";
		isOk = false;
		findViewById(R.id.screening_conditions_view_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				// Each child of properties is read as a CheckBox. Its tag is the Long id set in
				// loadProperties, appended in its decimal form.
				for (int i = 0; i < properties.getChildCount(); i++) {
					CheckBox box = (CheckBox) properties.getChildAt(i);
					if (box.isChecked()) {
						sb.append(box.getTag()).append(',');
					}
				}
				condition = sb.toString();
				// isOk is set before notifying, so observers already see the confirmed state.
				isOk = true;
				observable.changed();
			}
		});
		loadProperties();
	}

	/** 筛选条件确认后收到通知（列表和地图据此重新筛选） */
	public Observable getObservable() {
		return observable;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A toggle only marks the shown choices as unconfirmed; condition keeps the last confirmed
		// value until OK is pressed.
		isOk = false;
	}

	/** 车场属性 data.list[{id, name}] */
	private void loadProperties() {
		HttpUtils.get(URLS.CONDITIONS, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				JSONObject status = response.optJSONObject("status");
				JSONObject data = response.optJSONObject("data");
				// Ignores replies that lack data or a status code of "0", leaving any existing
				// boxes in place.
				if (status == null || !"0".equals(status.optString("code")) || data == null) {
					return;
				}
				JSONArray list = data.optJSONArray("list");
				// Old boxes are removed only after a valid reply; a reply with no list leaves the
				// panel empty.
				properties.removeAllViews();
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject item = list.optJSONObject(i);
					CheckBox box = new CheckBox(getContext());
					box.setText(item.optString("name"));
					box.setTag(item.optLong("id"));
					box.setOnCheckedChangeListener(ScreeningConditionsView.this);
					properties.addView(box);
				}
			}
		});
	}

	/**
	 * Observable only notifies after setChanged, which is protected; this subclass joins the two
	 * steps into one call.
	 */
	private static class ConditionObservable extends Observable {
		void changed() {
			setChanged();
			notifyObservers();
		}
	}
}
