/*
 * Backs an expandable list of car parks: each group row shows a park's name and free-space count,
 * and its single child row offers detail pop-ups, navigation, booking, saving and a voice guide.
 * The same CarParkingListItem serves as both group and child, read from a list the caller supplies
 * and may swap through setData. Tapping the fetch button on a group row asks the server for a
 * predicted count, writes it into the item and redraws, so the next bind of that group shows the
 * figure in place of the button. Navigation and saving go through the optionCarPark callback set
 * by setOptions, while other actions start activities or dialogs from the stored context.
 */
package com.qualeza.android.bocheke.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.VoiceMapActivity;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.order.OrderCarActivity;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;
import com.qualeza.android.bocheke.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowCarParksAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Caller's list, held by reference and not copied; group positions index straight into it.
	 */
	private List<CarParkingListItem> mData = null;
	private Context mContext;
	/**
	 * Receiver for guide and save taps; setOptions must have been called before those buttons are
	 * pressed, since the child listeners call it with no check.
	 */
	private optionCarPark optCarPark;

	public ShowCarParksAdapter(Context ctx, List<CarParkingListItem> list) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = list;
		imageLoader = BochekeApplication.getImageLoader();
		// The default park drawable is passed for both image slots of the options that
		// getChildView uses for preview pictures.
		options = BochekeApplication.getImageLoaderOptions4Rect(
				R.drawable.park_default, R.drawable.park_default);

	}

	/**
	 * Swaps the list reference and tells the view to rebind; the old list is no longer read.
	 */
	public void setData(List<CarParkingListItem> list) {
		mData = list;
		notifyDataSetChanged();
	}

	public void setOptions(optionCarPark optCarPark) {
		this.optCarPark = optCarPark;
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public CarParkingListItem getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public CarParkingListItem getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, and returning false tells the list not to keep them across data
	 * changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		// Holder pattern: on first inflate the child views are looked up once and stored in the
		// tag, and recycled rows reuse them.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.layout_show_car_parks_item, null);
			holder = new GroupViewHolder();
			holder.mGroupName = (TextView) convertView
					.findViewById(R.id.tv_show_car_park_group_name);
			holder.mGroupCount = (TextView) convertView
					.findViewById(R.id.tv_show_car_park_group_nums);
			holder.mGroupCountHalf = (TextView) convertView
					.findViewById(R.id.tv_show_car_park_group_nums_half);
			holder.mGroupView = (RelativeLayout) convertView
					.findViewById(R.id.rl_expense_list);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.tv_show_car_park_group_icon);
			holder.tags = (TextView) convertView.findViewById(R.id.tv_show_car_park_group_tag);
			holder.tagsHalf = (TextView) convertView.findViewById(R.id.tv_show_car_park_group_tag_half);
			holder.getCarNum = (TextView) convertView.findViewById(R.id.tv_show_car_park_group_nums_half_get);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// With an empty list the row is returned without binding any data.
		if (mData.size() == 0) {
			return convertView;
		}
		final CarParkingListItem item = mData.get(groupPosition);

		// A remain of -1 marks an unknown count and shows a fixed placeholder text instead of the
		// number.
		holder.mGroupCount.setText(item.getRemain() == -1 ? "未知" : item.getRemain() + "");
		holder.mGroupName.setText(item.getName());
		// Expanded rows get the expanded background, a checked indicator and black text; collapsed
		// rows get a white name and yellow tag and button texts.
		if (isExpanded) {
			holder.mGroupView
					.setBackgroundResource(R.drawable.expendlistview_groupview_bg_ex);
			holder.checkBox.setChecked(true);
			holder.mGroupName.setTextColor(mContext.getResources().getColor(
					R.color.black));
			holder.tags.setTextColor(mContext.getResources().getColor(
					R.color.black));
			holder.tagsHalf.setTextColor(mContext.getResources().getColor(
					R.color.black));
			holder.mGroupCount.setTextColor(mContext.getResources().getColor(
					R.color.black));
			holder.mGroupCountHalf.setTextColor(mContext.getResources().getColor(
					R.color.black));
			holder.getCarNum.setTextColor(mContext.getResources().getColor(
					R.color.black));
		} else {
			holder.mGroupView
					.setBackgroundResource(R.drawable.expendlistview_groupview_bg);
			holder.checkBox.setChecked(false);
			holder.mGroupName.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.tags.setTextColor(mContext.getResources().getColor(
					R.color.car_parks_yellow));
			holder.tagsHalf.setTextColor(mContext.getResources().getColor(
					R.color.car_parks_yellow));
			holder.getCarNum.setTextColor(mContext.getResources().getColor(
					R.color.car_parks_yellow));
			holder.mGroupCount.setTextColor(mContext.getResources().getColor(
					R.color.black));
			holder.mGroupCountHalf.setTextColor(mContext.getResources().getColor(
					R.color.black));
		}
		// Runs after the expand-state colours, so both count views always end up green or red. For
		// example remain 51 gives green, while 50 or the unknown value -1 give red.
		if (mData.get(groupPosition).getRemain() > 50) {
			holder.mGroupCount.setTextColor(Color.GREEN);
			holder.mGroupCountHalf.setTextColor(Color.GREEN);
		} else {
			holder.mGroupCount.setTextColor(Color.RED);
			holder.mGroupCountHalf.setTextColor(Color.RED);
		}
		Log.v("LM", "num   "+mData.get(groupPosition).getPredictedRemain());
		// Once a prediction has been fetched the half count shows it and the fetch button hides;
		// until then the button shows in its place.
		if(mData.get(groupPosition).isHaveCarNum()){
			holder.mGroupCountHalf.setVisibility(View.VISIBLE);
			holder.getCarNum.setVisibility(View.GONE);
			holder.mGroupCountHalf.setText(mData.get(groupPosition).getPredictedRemain()+"");
		}else{
			holder.mGroupCountHalf.setVisibility(View.GONE);
			holder.getCarNum.setVisibility(View.VISIBLE);
		}
		// The listener is set again on each bind so it captures the item at this position, not the
		// one a recycled row last showed.
		holder.getCarNum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getCarNum(item);
			}
		});
		return convertView;
	}

	/**
	 * Requests a predicted free-space count for the item and, on success, stores it in the item
	 * itself, so the value lasts until the list is replaced.
	 */
	protected void getCarNum(final CarParkingListItem item) {
		RequestParams params = new RequestParams();
		// The date parameter is the current time plus 61 minutes in milliseconds as a decimal
		// string; for example a clock of 1,000,000 ms sends 4660000.
		params.put("date", (System.currentTimeMillis() + 1000l * 60 * 61) + "");
		HttpUtils.getCarNum(item.getId(), params, new JsonHttpResponseHandler() {
			public void onStart() {
				super.onStart();
			};
			
			public void onSuccess(int statusCode, JSONObject response) {
				Log.v("LM", "。。。。response    " + response);
				try {
					// A response without a "data" object throws JSONException, the item is left
					// as it was and the failure is shown. A missing "predictedRemain" gives 0
					// through optInt.
					item.setPredictedRemain(response.getJSONObject("data").optInt("predictedRemain"));
					// Setting the flag before notifying makes the rebinding group view swap the
					// button for the number.
					item.setHaveCarNum(true);
					notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			};
			
			// Network or HTTP failures leave the item untouched and only show the retry message.
			public void onFailure(int statusCode,
					Throwable arg1, String arg2) {
				Toast.makeText(mContext, "获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
			};
		});
		
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.layout_show_car_parks_info_item, null);
		}
		// A fresh holder is filled on every call, so each bind looks all child views up again and
		// replaces every listener.
		ChildViewHolder holder = new ChildViewHolder();
		final CarParkingListItem carParksItem = getChild(groupPosition,
				childPosition);

		holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_car_park_pic);
		holder.voice = (ImageView) convertView.findViewById(R.id.iv_jinchang);
		holder.parkOption = (RelativeLayout) convertView
				.findViewById(R.id.rl_show_car_parks_car);
		holder.waitOption = (RelativeLayout) convertView
				.findViewById(R.id.rl_show_car_parks_paidui);
		holder.couponOption = (RelativeLayout) convertView
				.findViewById(R.id.rl_show_car_parks_coupon);
		holder.bookOption = (RelativeLayout) convertView
				.findViewById(R.id.rl_show_car_parks_book);
		holder.guideOption = (RelativeLayout) convertView
				.findViewById(R.id.rl_show_car_parks_guide);
		holder.storeOption = (RelativeLayout) convertView
				.findViewById(R.id.rl_show_car_parks_store);
		Logger.e("jdoe", "jdoe   audio  :" + carParksItem.getAudio());
		// The voice button needs both an audio value and a map; if either is null or empty it
		// turns INVISIBLE, keeping its space in the layout.
		if (TextUtils.isEmpty(carParksItem.getAudio()) || TextUtils.isEmpty(carParksItem.getNfMap())) {
			holder.voice.setVisibility(View.INVISIBLE);
		}else{
			holder.voice.setVisibility(View.VISIBLE);
		}
		imageLoader.displayImage(CommonUtils.decodeURL(carParksItem.getPreviewImage()),
				holder.mIcon, options);
		// The park, wait and coupon buttons open a dialog through CommonUtils.call with a body
		// from getContentView using flags 1, 2 and 3 respectively; both dialog button listeners do
		// nothing.
		holder.parkOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.call(mContext, getContentView(1, carParksItem),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			}
		});
		holder.couponOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.call(mContext, getContentView(3, carParksItem),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			}
		});
		holder.waitOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.call(mContext, getContentView(2, carParksItem),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			}
		});
		holder.guideOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Navigation itself is left to the host's callback, which gets the whole item.
				optCarPark.gotoHere(carParksItem);
			}
		});
		holder.bookOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: an unsigned park only shows a message, a signed park with
				// no login opens the login screen, and only a signed park with a logged-in user
				// goes on to fetch user info and open the order screen.
				if (!carParksItem.isSigned()) {
					Toast.makeText(mContext, "非签约不能预订车场", Toast.LENGTH_SHORT)
							.show();
				} else if (!BochekeApplication.isLogin()) {
					mContext.startActivity(new Intent(mContext, LoginActivity.class));
				} else {
					CommonUtils.getUserInfo(mContext, carParksItem, OrderCarActivity.class);
					
				}
			}
		});
		holder.storeOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				optCarPark.collect(carParksItem.getId());
			}
		});
		holder.voice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Audio, map and id travel as extras named voice, pic and id.
				Intent in = new Intent(mContext, VoiceMapActivity.class);
				in.putExtra("voice", carParksItem.getAudio());
				in.putExtra("pic", carParksItem.getNfMap());
				in.putExtra("id", carParksItem.getId());
				mContext.startActivity(in);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Builds a dialog body for a flag: 1 lists address and day and night prices, 2 the queue
	 * state, 3 the promotion; any other flag returns an empty vertical layout.
	 */
	private View getContentView(int flag, CarParkingListItem item) {
		LinearLayout layout = new LinearLayout(mContext);
		// The height 180 is in pixels, as LayoutParams take raw pixel sizes; the width wraps the
		// content.
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 180));
		layout.setOrientation(LinearLayout.VERTICAL);
		switch (flag) {
		case 1:
			TextView textname = new TextView(mContext);
			textname.setTextSize(17);
			textname.setPadding(0, 5, 0, 5);
			// An empty address string is shown as a placeholder text instead of a blank.
			textname.setText("地址:"
					+ (("".equals(item.getAddress())) ? "暂无" : item
							.getAddress()));
			TextView textday = new TextView(mContext);
			textday.setTextSize(17);
			textday.setPadding(0, 5, 0, 5);
			textday.setText("白天费用:" + item.getDayPrice());
			TextView textnight = new TextView(mContext);
			textnight.setTextSize(17);
			textnight.setPadding(0, 5, 0, 5);
			textnight.setText("夜间费用:" + item.getNightPrice());
			layout.addView(textname);
			layout.addView(textday);
			layout.addView(textnight);
			break;
		case 2:
			TextView textwait = new TextView(mContext);
			textwait.setTextSize(17);
			textwait.setPadding(0, 5, 0, 5);
			textwait.setText("排队状况:" + item.getQueue());
			layout.addView(textwait);
			break;
		case 3:
			TextView text = new TextView(mContext);
			text.setTextSize(17);
			text.setPadding(0, 5, 0, 5);
			// An empty promotion string is likewise replaced by the placeholder text.
			text.setText("优惠信息:"
					+ (("".equals(item.getPromotion())) ? "暂无" : item
							.getPromotion()));
			layout.addView(text);
			break;
		}

		return layout;

	}

	/**
	 * Filled anew on each getChildView call rather than kept in the view tag.
	 */
	private class ChildViewHolder {
		ImageView mIcon;
		RelativeLayout parkOption, waitOption, couponOption, guideOption,
				bookOption, storeOption;
		ImageView voice;
	}

	/**
	 * Stored in the group row's tag so recycled rows skip the view lookups.
	 */
	private class GroupViewHolder {
		RelativeLayout mGroupView;
		TextView mGroupCount;
		TextView mGroupName;
		TextView mGroupCountHalf;
		CheckBox checkBox;
		TextView tags;
		TextView tagsHalf;
		TextView getCarNum;
	}

	/**
	 * Callbacks the host supplies for actions the adapter does not perform itself; gotoHere gets
	 * the whole item, collect only its id.
	 */
	public interface optionCarPark {
		public void gotoHere(CarParkingListItem carParksItem);

		public void reLook(int id);

		public void collect(long id);
	}

}
