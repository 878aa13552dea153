/*
 * Backs an expandable list of the user's collected car parks, where each CollectBean is one group.
 * A group's header shows the park name, remaining spaces and, after a fetch, a predicted count,
 * and each group has exactly one child panel of actions. Header and panel data both come from
 * CollectBean.getParking(). Clicks that need the host screen go through the optionCarPark
 * callback, which must be set with setOptions before any guide or uncollect tap. getCarNum fetches
 * the predicted count on demand, writes it into the item and calls notifyDataSetChanged so the
 * header is rebound.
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
import com.qualeza.android.bocheke.beans.CollectBean;
import com.qualeza.android.bocheke.order.OrderCarActivity;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectCarParksAdapter extends BaseExpandableListAdapter {  
    
    private LayoutInflater mInflater = null;
    /**
     * Held by reference, and setData swaps in a new list and refreshes the views.
     */
    private List<CollectBean> mData = null;
    private Context mContext;
    /**
     * Null until setOptions is called, and the guide and uncollect clicks dereference it.
     */
    private optionCarPark optCarPark;
    private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CollectCarParksAdapter(Context ctx, List<CollectBean> list) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = list;
		imageLoader = BochekeApplication.getImageLoader();
		options = BochekeApplication.getImageLoaderOptions4Rect(R.drawable.park_default, R.drawable.park_default);
	}
	
	public void setData(List<CollectBean> list) {
		mData = list;
		notifyDataSetChanged();
	}

	public void setOptions(optionCarPark ic) {
		optCarPark = ic;
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has a single child: the action panel for that park.
		return 1;
	}

	@Override
	public CarParkingListItem getGroup(int groupPosition) {
		// The group is the parking item, while getChild returns the whole bean, whose id is needed
		// for uncollecting.
		return mData.get(groupPosition).getParking();
	}

	@Override
	public CollectBean getChild(int groupPosition, int childPosition) {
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

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they change when the list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_collect_car_parks_item, null);
			holder = new GroupViewHolder();
			holder.mGroupName = (TextView) convertView.findViewById(R.id.tv_show_car_park_group_name_collect);
			holder.mGroupCount = (TextView) convertView.findViewById(R.id.tv_show_car_park_group_nums_collect);
			holder.mGroupCountHalf = (TextView) convertView.findViewById(R.id.tv_show_car_park_group_nums_half_collect);
			holder.mGroupView = (RelativeLayout) convertView.findViewById(R.id.rl_expense_list_collect);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.tv_show_car_park_group_icon_collect);
			holder.tags = (TextView) convertView.findViewById(R.id.tv_show_car_park_group_tag_collect);
			holder.tagsHalf = (TextView) convertView.findViewById(R.id.tv_show_car_park_group_tag_half_collect);
			holder.getCarNum = (TextView) convertView.findViewById(R.id.tv_show_car_park_group_nums_half_get_collect);
			
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		final CarParkingListItem item = mData.get(groupPosition).getParking();
		// A remain value of -1 shows placeholder text instead of a number.
		holder.mGroupCount.setText(item.getRemain() == -1 ? "未知" : item.getRemain() + "");
		holder.mGroupName.setText(item.getName());
		if (isExpanded) {
			holder.mGroupView.setBackgroundResource(R.drawable.expendlistview_groupview_bg_ex);
			holder.checkBox.setChecked(true);
			
			holder.mGroupName.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tags.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tagsHalf.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.mGroupCount.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.mGroupCountHalf.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			holder.mGroupView.setBackgroundResource(R.drawable.expendlistview_groupview_bg);
			holder.checkBox.setChecked(false);
			
			holder.mGroupName.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.tags.setTextColor(mContext.getResources().getColor(R.color.car_parks_yellow));
			holder.tagsHalf.setTextColor(mContext.getResources().getColor(R.color.car_parks_yellow));
			holder.mGroupCount.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.mGroupCountHalf.setTextColor(mContext.getResources().getColor(R.color.black));

		}
		// This overrides the count colours set above: 51 turns green, while 50, 0 or -1 turns red.
		if (mData.get(groupPosition).getParking().getRemain() > 50) {
			holder.mGroupCount.setTextColor(Color.GREEN);
			holder.mGroupCountHalf.setTextColor(Color.GREEN);
		} else {
			holder.mGroupCount.setTextColor(Color.RED);
			holder.mGroupCountHalf.setTextColor(Color.RED);
		}
		
		Log.v("LM", "num   "+mData.get(groupPosition).getParking().getPredictedRemain());
		
		// Until a prediction is fetched, a tap target stands in its place; after getCarNum
		// succeeds, haveCarNum makes the predicted number show instead.
		if (mData.get(groupPosition).getParking().isHaveCarNum()) {
			holder.mGroupCountHalf.setVisibility(View.VISIBLE);
			holder.getCarNum.setVisibility(View.GONE);
			holder.mGroupCountHalf.setText( mData.get(groupPosition).getParking().getPredictedRemain()+ "");
		} else {
			
			holder.mGroupCountHalf.setVisibility(View.GONE);
			holder.getCarNum.setVisibility(View.VISIBLE);
		}
		
		// Re-attached on every bind so a recycled header fetches for the item it now shows.
		holder.getCarNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getCarNum(item);
			}
		});

		return convertView;
	}

	/**
	 * The date sent is epoch milliseconds now plus 3,600,000 + 60,000 = 3,660,000 ms. A reply
	 * without a "data" object throws and is caught, leaving the item unchanged, while a missing
	 * predictedRemain reads as 0 through optInt.
	 */
	protected void getCarNum(final CarParkingListItem item) {
		RequestParams params = new RequestParams();
		// 当前时间加1小时1分钟
		params.put("date", (System.currentTimeMillis()+3600*1000+60*1000)+"");
		HttpUtils.getCarNum(item.getId(), params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Log.v("LM", "。。。。response    "+response );
				
				try {
					item.setPredictedRemain(response.getJSONObject("data").optInt("predictedRemain"));
					item.setHaveCarNum(true);
					notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				// Any failure only shows a toast, so the tap target stays visible for another try.
				Toast.makeText(mContext, "获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onStart() {
				
				super.onStart();
			}
		});
	}
	
	@Override
	public View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_collect_car_parks_info_item, null);
		}
		// The child holder is not cached in a tag, so every view is looked up again on each bind.
		ChildViewHolder holder = new ChildViewHolder();
		final CollectBean temp = getChild(groupPosition, childPosition);
		final CarParkingListItem carParksItem = temp.getParking(); 
		holder.mIcon = (ImageView)convertView.findViewById(R.id.iv_car_park_pic);
		holder.voice = (ImageView)convertView.findViewById(R.id.iv_jinchang);
		holder.parkOption = (RelativeLayout)convertView.findViewById(R.id.rl_show_car_parks_car);
		holder.waitOption = (RelativeLayout)convertView.findViewById(R.id.rl_show_car_parks_paidui);
		holder.couponOption = (RelativeLayout)convertView.findViewById(R.id.rl_show_car_parks_coupon);
		holder.bookOption = (RelativeLayout)convertView.findViewById(R.id.rl_show_car_parks_book);
		holder.guideOption = (RelativeLayout)convertView.findViewById(R.id.rl_show_car_parks_guide);
		holder.storeOption = (RelativeLayout)convertView.findViewById(R.id.rl_show_car_parks_store);
		Log.v("LM", "url "+carParksItem.getPreviewImage());
		// The voice icon shows only when both audio and map paths are non-empty, and INVISIBLE
		// keeps its layout space.
		if(TextUtils.isEmpty(carParksItem.getAudio()) || TextUtils.isEmpty(carParksItem.getNfMap())){
			holder.voice.setVisibility(View.INVISIBLE);
		}else{
			holder.voice.setVisibility(View.VISIBLE);
		}
		// The preview path is appended to a fixed host and passed through CommonUtils.decodeURL
		// before loading, with the park_default options applied.
		imageLoader.displayImage(CommonUtils.decodeURL("http://download.parking.example/" + carParksItem.getPreviewImage()), holder.mIcon, options);
		holder.parkOption.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Flag 1 builds the address-and-price panel. Both dialog handlers are empty, so a
				// press does nothing beyond what CommonUtils.call itself does.
				CommonUtils.call(mContext, getContentView(1, carParksItem), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
			}
		});
		// Flag 3 shows the promotion text.
		holder.couponOption.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CommonUtils.call(mContext, getContentView(3, carParksItem), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
			}
		});
		
		// Flag 2 shows the queue status.
		holder.waitOption.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CommonUtils.call(mContext, getContentView(2, carParksItem), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
			}
		});
		
		holder.guideOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				optCarPark.gotoHere(carParksItem);
			}
		});
		
		holder.bookOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Booking needs a signed park and a logged-in user: unsigned parks get a toast,
				// logged-out users go to login, and others continue through
				// CommonUtils.getUserInfo toward OrderCarActivity.
				if(!carParksItem.isSigned()){
					Toast.makeText(mContext, "非签约不能预订车场", Toast.LENGTH_SHORT).show();
				}else{
					if (!BochekeApplication.isLogin()) {
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					} else {
						CommonUtils.getUserInfo(mContext,carParksItem,OrderCarActivity.class);
					}
				}
			}
		});
		
		holder.storeOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the collect record's id from the bean, not the parking item's id.
				optCarPark.cancelCollect(temp.getId());
			}
		});
		holder.voice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Audio and map paths get the same host prefix as the preview image, and the park
				// id is sent along with them.
				Intent intent=new Intent(mContext,VoiceMapActivity.class);
				intent.putExtra("voice", "http://download.parking.example/" + carParksItem.getAudio());
				intent.putExtra("pic", "http://download.parking.example/" + carParksItem.getNfMap());
				intent.putExtra("id", carParksItem.getId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Builds a vertical layout with a fixed height of 180 pixels. A flag other than 1, 2 or 3
	 * returns it empty, and an empty address or promotion is replaced with placeholder text.
	 */
	private View getContentView(int flag, CarParkingListItem item) {
		LinearLayout layout = new LinearLayout(mContext);
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 180);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		switch (flag) {
		case 1:// 查看停车场
			TextView textname = new TextView(mContext);
			textname.setTextSize(17);
			textname.setPadding(0, 5, 0, 5);
			textname.setText("地址:" + ("".equals(item.getAddress())?"暂无":item.getAddress()));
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

		case 2:// 查看排队状况
			TextView textwait = new TextView(mContext);
			textwait.setTextSize(17);
			textwait.setPadding(0, 5, 0, 5);
			textwait.setText("排队状况:" + item.getQueue());
			layout.addView(textwait);
			break;

		case 3:// 查看优惠
			TextView text = new TextView(mContext);
			text.setTextSize(17);
			text.setPadding(0, 5, 0, 5);
			text.setText("优惠信息:" + ("".equals(item.getPromotion())?"暂无":item.getPromotion()));
			
			layout.addView(text);
			break;
		}
		return layout;
	}
	
	private class GroupViewHolder {
		TextView mGroupName;
		TextView mGroupCount;
		TextView mGroupCountHalf;
		TextView tags;
		TextView tagsHalf;
		TextView getCarNum;
		RelativeLayout mGroupView;
		CheckBox checkBox;
	}
	
	private class ChildViewHolder {
		RelativeLayout parkOption, waitOption, couponOption, bookOption, guideOption, storeOption;
		ImageView mIcon;
		ImageView voice;
	}

	/**
	 * The host implements this; reLook is declared but never called from this adapter.
	 */
	public interface optionCarPark {
		public void reLook(int num);
		public void cancelCollect(long id);
		public void gotoHere(CarParkingListItem temp);
	}
}
