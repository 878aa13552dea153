/*
 * Shows the user's favorite parking lots in an expandable list, from which each entry can be
 * opened for guidance or removed from favorites. init first binds the list, its adapter and the
 * adapter's callbacks, and then fetches the favorites, so every response finds the adapter ready.
 * Each fetch hands the parsed list to the adapter; removing a favorite sends a DELETE and, on
 * success, runs the fetch again to refresh the list. Group clicks restyle the clicked row by
 * toggling its checkbox, while the list still expands or collapses the group itself. A broadcast
 * receiver is registered in initView and unregistered in onDestroy.
 */
package com.qualeza.android.bocheke.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.GuidActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.adapter.CollectCarParksAdapter;
import com.qualeza.android.bocheke.beans.CBDBean;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.beans.CollectBean;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollectParkingActivity extends BaseActivity {

	private ExpandableListView showCarParksList;
	/**
	 * List handed to the adapter at construction; the group click handler reads each row's parking
	 * data from it by group position.
	 */
	private List<CollectBean> mData = new ArrayList<CollectBean>();
	/**
	 * Action string that the receiver below is registered for.
	 */
	public static final String EXPENDLISTACTION = "com.bocheke.expendListAction";
	private CollectCarParksAdapter showCarParksAdapter;
	private long currentItemId = 0;
	/**
	 * Registered for EXPENDLISTACTION, but onReceive is empty, so such broadcasts have no effect.
	 */
	private BroadcastReceiver expendListRecever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	};

	/**
	 * Expands and scrolls to each group whose bean id equals the given id and collapses every
	 * other group; if several beans share the id, all of them stay expanded.
	 */
	public void getExpenseGroup(long id) {
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getId() == id) {
				showCarParksList.expandGroup(i);
				showCarParksList.setSelection(i);
			} else {
				showCarParksList.collapseGroup(i);
			}
			showCarParksAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public View getContentView() {

		return getLayoutInflater().inflate(R.layout.collect, null);
	}

	@Override
	public void init() {
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in initView before the base teardown runs.
		unregisterReceiver(expendListRecever);
		super.onDestroy();
	}

	private void initData() {

		getCollect();

	}

	private void initView() {
		// Registered first, so once init has run onDestroy always has a registration to undo.
		registerReceiver(expendListRecever, new IntentFilter(EXPENDLISTACTION));
		showCarParksList = (ExpandableListView) findViewById(R.id.el_show_car_collect);
		showCarParksAdapter = new CollectCarParksAdapter(this, mData);

		// Removes the default group arrow; the click handler below toggles the row's checkbox
		// instead.
		showCarParksList.setGroupIndicator(null);
		showCarParksList.setAdapter(showCarParksAdapter);

		// Lets views inside rows take focus ahead of the list, so the adapter's in-row controls
		// can receive input.
		showCarParksList
				.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		showCarParksAdapter.setOptions(new CollectCarParksAdapter.optionCarPark() {

			@Override
			public void reLook(int position) {
				showCarParksList.collapseGroup(position);

			}

			@Override
			public void gotoHere(CarParkingListItem carParksItem) {
				// Notifies the server of the chosen lot without waiting for its answer, then opens
				// the guide screen with the whole item under the "hasInfo" extra.
				sendDate(carParksItem.getId());
				Intent intent = new Intent(CollectParkingActivity.this,
						GuidActivity.class);
				intent.putExtra("hasInfo", carParksItem);
				startActivity(intent);

			}

			@Override
			public void cancelCollect(long collectId) {
				cancelCollectParking(collectId);
			}
		});
		showCarParksList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// With no data, or no bean at this position, returning false leaves the
						// click to the list's default handling.
						if (mData == null
								|| mData.size() == 0
								|| mData.get(groupPosition) == null) {
							return false;
						}
						// An unchecked box means the row is being opened, so it turns yellow with
						// black text. Otherwise the row returns to the app background with white
						// and yellow text, and both count labels turn green when more than 50
						// spaces remain and red otherwise (51 gives green, 50 gives red).
						if (!((CheckBox) v
								.findViewById(R.id.tv_show_car_park_group_icon_collect))
								.isChecked()) {
							((CheckBox) v
									.findViewById(R.id.tv_show_car_park_group_icon_collect))
									.setChecked(true);
							((RelativeLayout) v
									.findViewById(R.id.rl_expense_list_collect))
									.setBackgroundColor(getResources()
											.getColor(R.color.car_parks_yellow));
							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_name_collect))
									.setTextColor(getResources().getColor(
											R.color.black));
							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_tag_collect))
									.setTextColor(getResources().getColor(
											R.color.black));
							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_tag_half_collect))
									.setTextColor(getResources().getColor(
											R.color.black));
							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_nums_collect))
									.setTextColor(getResources().getColor(
											R.color.black));
							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_nums_half_collect))
									.setTextColor(getResources().getColor(
											R.color.black));
							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_nums_half_get_collect))
									.setTextColor(getResources().getColor(
											R.color.black));

						} else {

							((CheckBox) v
									.findViewById(R.id.tv_show_car_park_group_icon_collect))
									.setChecked(false);
							((RelativeLayout) v
									.findViewById(R.id.rl_expense_list_collect))
									.setBackgroundColor(getResources().getColor(
											R.color.app_bg));
							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_name_collect))
									.setTextColor(getResources().getColor(
											R.color.white));
							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_tag_collect))
									.setTextColor(getResources().getColor(
											R.color.car_parks_yellow));
							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_tag_half_collect))
									.setTextColor(getResources().getColor(
											R.color.car_parks_yellow));
							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_nums_half_get_collect))
									.setTextColor(getResources().getColor(
											R.color.car_parks_yellow));

							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_nums_collect))
									.setTextColor((mData.get(
											groupPosition).getParking()
											.getRemain() > 50 ? getResources()
											.getColor(R.color.green)
											: getResources().getColor(R.color.red)));

							((TextView) v
									.findViewById(R.id.tv_show_car_park_group_nums_half_collect))
									.setTextColor((mData.get(
											groupPosition).getParking()
											.getRemain() > 50 ? getResources()
											.getColor(R.color.green)
											: getResources().getColor(R.color.red)));

						}
						// Returning false keeps the list's own expand or collapse after the
						// restyle.
						return false;
					}

				});
		getTitleView().setText("收藏车场");
		getTitleBack().setBackgroundResource(R.drawable.back);
	}

	/**
	 * Shows the blocking dialog, fetches the paged favorites list and gives it to the adapter.
	 * Both callbacks close the dialog; a null list leaves the adapter unchanged, and a status with
	 * an error shows that message.
	 */
	private void getCollect() {
		BCKDialog.show(this);
		RequestParams params = new RequestParams();
		HttpUtils.get("https://service.parking-app.example/favorites", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						Log.v("LM", "collect  " + response);
						BCKDialog.closeDialog();
						Map<String, Object> map = ParserManager.paserArray(
								response.toString(), CollectBean.class,"paging", "list");
						Status status = (Status) map
								.get(ParserManager.KEY_STATUS);
						final String errorMessage = CommonUtils
								.parserStatus(status);

						if (CommonUtils.isEmpty(errorMessage)) {
							// Replaces the previous fetch result; nothing is merged across
							// fetches.
							items = (List<CollectBean>) map
									.get(ParserManager.KEY_DATA);
							if (items != null) {

								showCarParksAdapter.setData(items);

							}

						} else {
							toastMsg(errorMessage);
						}
					}

					// loopj 1.4.4 brings a network error here, not to onFailure(int, Throwable, String).
					@Override
					public void onFailure(Throwable error) {
						BCKDialog.closeDialog();
						toastMsg("网络异常，请稍后重试");
					}
				});
	}
	
	/**
	 * Latest list received from the favorites fetch, the same list handed to the adapter.
	 */
	List<CollectBean> items = new ArrayList<CollectBean>();


	/***
	 * 取消收藏
	 */
	private void cancelCollectParking(long collectId) {
		// Deletes the favorite with this id and reads only the status from the response; on
		// success the whole list is fetched again so the removed row disappears.
		BCKDialog.show(this);
		RequestParams params = new RequestParams();
		HttpUtils.delete("https://service.parking-app.example/favorites/" + collectId, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						BCKDialog.closeDialog();
						Map<String, Object> map = ParserManager.paserArray(
								response.toString(), CBDBean.class, "list");
						Status status = (Status) map
								.get(ParserManager.KEY_STATUS);
						final String errorMessage = CommonUtils
								.parserStatus(status);
						if (CommonUtils.isEmpty(errorMessage)) {
							Toast.makeText(CollectParkingActivity.this,
									"取消收藏成功", Toast.LENGTH_SHORT).show();
							getCollect();
						} else {
							Toast.makeText(CollectParkingActivity.this,
									""
											+ errorMessage, Toast.LENGTH_SHORT).show();
						}
					}

					// HTTP errors close the dialog and show a fixed failure toast without the
					// response body.
					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						BCKDialog.closeDialog();
						Toast.makeText(CollectParkingActivity.this,
								"收藏失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Fire-and-forget GET for the chosen lot; both callbacks are empty, so its result and any
	 * failure are ignored and never hold up the navigation in gotoHere.
	 */
	protected void sendDate(long parkingId) {
		RequestParams params = new RequestParams();

		HttpUtils.get("https://service.parking-app.example/parking/goto/" + parkingId, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {

					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {

					}
				});

	}

}
