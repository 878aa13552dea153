/*
 * Builds a parking-area screen with a header showing today's date, today's vehicle restriction
 * text and weather for a fixed city, above a ViewPager of app grids holding nine apps per page.
 * The apps come from a locally saved list (mNativeApps). A built-in entry is inserted when that
 * list is empty, and an add tile is always placed last. Server apps whose ids are not among the
 * saved apps form mRecommendApps, which the add tile hands to AddAppsActivity; the returned picks
 * are appended and saved, and the pages are rebuilt. A long press removes a saved app after
 * confirmation, followed by the same refilter and rebuild.
 */
package com.qualeza.android.bocheke.parkingarea;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualeza.android.bocheke.AddAppsActivity;
import com.qualeza.android.bocheke.BaseFragement;
import com.qualeza.android.bocheke.NewsActivity;
import com.qualeza.android.bocheke.QualezaConfig;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.ShowAppActivity;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.CarLimit;
import com.qualeza.android.bocheke.beans.RecommendAppBean;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.beans.Weather;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;
import com.qualeza.android.bocheke.util.WeatherUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AreaFragment extends BaseFragement implements AdapterView.OnItemLongClickListener { 
	/**
	 * Request code used when AddAppsActivity is started from the add tile, and checked in
	 * onActivityResult.
	 */
	public static final int TURN_ADD_APP = 10000;
	private Button back;
	private TextView title,pm,today,carLimit,wind,temperature;
	/**
	 * Holds the restriction text for today's weekday, after the empty-value and comma handling in
	 * initCarLimit.
	 */
	private String todayCarLimit;
	/**
	 * The same list object is handed to every AppPagerAdapter, so showNativeApp clears and refills
	 * it before setting a new adapter.
	 */
	private List<View> views=new ArrayList<View>() ;
	private ViewPager appsVP;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TextView humidity;
	/**
	 * Created with the fragment and used by getWeather to run view updates off the worker thread,
	 * on the looper that built the fragment.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set to null at the start of each fetch and filled only when the response status code is "0",
	 * so null means no usable server list.
	 */
	private List<RecommendAppBean> mServiceAllApps;
	private ArrayList<RecommendAppBean> res = new ArrayList<RecommendAppBean>();
	/**
	 * Built-in entry used when the saved list is empty; its url "activity" routes a tap to
	 * NewsActivity.
	 */
	RecommendAppBean rab = new RecommendAppBean();
	/** The add-app tile, appended after the apps. */
	private final RecommendAppBean addTile = new RecommendAppBean();
	/**
	 * Saved apps in display order; a grid's position maps straight to an index here, which the
	 * long-press delete relies on.
	 */
	private List<RecommendAppBean> mNativeApps;
	/**
	 * Server apps not already saved, recomputed by filterApp; this is what the add tile offers.
	 */
	private List<RecommendAppBean> mRecommendApps;

	public AreaFragment() {
		rab.setAppName("停车政务");
		rab.setUrl("activity");
		mNativeApps = new ArrayList<RecommendAppBean>();
		mRecommendApps = new ArrayList<RecommendAppBean>();
	}

	@Override
	protected View getContentView() {
		return inflater.inflate(R.layout.pakeyingarea, null);
	}

	@Override
	protected void init() {
		imageLoader=BochekeApplication.getImageLoader();
		options =BochekeApplication.getImageLoaderOptions4Rect(R.drawable.daijia_normal, R.drawable.daijia_normal);
		initTitle();
		initView();

		// The pager must be found before initNativeApp, because showNativeApp sets its adapter.
		appsVP=(ViewPager)findViewById(R.id.vp_apps);

		initTitle();
		initCarLimit();
		getWeather();

		// The progress dialog is closed by the app-list request's callbacks, and also by a failed
		// restriction request.
		BCKDialog.show(getActivity());
		getAllRecommendApp();
		initNativeApp();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only when the result carries an Intent; the chosen apps themselves are read from
		// the application object, not from that Intent.
		if(requestCode == TURN_ADD_APP && data!= null){
			List<RecommendAppBean> beans = BochekeApplication.getApplication().getAddAppsList();
			if(beans==null || beans.size() == 0) {return;}
			Log.v("LM", "apps  onActivityResult  "+beans.get(0).getAppName()+"   size  "+beans.size());
			mNativeApps.addAll(beans);
			CommonUtils.saveNativeApp(mNativeApps);
			filterApp();
			showNativeApp();
		}
	};

	private void initNativeApp(){
		if(mNativeApps == null)mNativeApps =new ArrayList<RecommendAppBean>();
		
		// Replaces the list with the stored one; if storage yields null, showNativeApp swaps in an
		// empty list and adds the built-in entry.
		mNativeApps = CommonUtils.getNativeApp();
		showNativeApp();
	}

	private void initView() {
		today=(TextView)findViewById(R.id.today);
		carLimit=(TextView)findViewById(R.id.carLimit);
		wind=(TextView)findViewById(R.id.wind);
		humidity = (TextView)findViewById(R.id.humidity);
		temperature = (TextView)findViewById(R.id.temperature);

		today.setText(CommonUtils.formatTime4Area(System.currentTimeMillis()));
	}

	private void initTitle() {
		super.resetTitle();
		setBackDrawable(R.drawable.back);
		setTitleText("停车周边");
	}


	private void getWeather() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Network work runs on a new thread; if the lookup returns null, the weather views
				// keep their old text.
				final Weather weather = WeatherUtil.getWeatherByCityNameAndDay("北京",0);
				if(weather!=null){
					// TextViews may only be touched on the UI thread, so the updates are posted
					// through mHandler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
						  wind.setText(weather.direction1+weather.power1+"");
						  humidity.setText(weather.humidity+"");
						  temperature.setText(weather.temperature1+"/"+weather.temperature2);
							}
					});

				}
			}
		}).start();
	}

	/**
	 * Copies list[startPoint, endPoint) with the end clamped to the size. For example, 11 items
	 * and page 1 give start 9 and end 18, clamped to 11, so items 9 and 10.
	 */
	private ArrayList<RecommendAppBean> getLimitData(List<RecommendAppBean> list, int startPoint, int endPoint) {
		ArrayList<RecommendAppBean> data = new ArrayList<RecommendAppBean>();
		if (endPoint > list.size()) {
			endPoint = list.size();
		}
		for (int i = startPoint; i < endPoint; i++) {
			data.add(list.get(i));
		}
		return data;
	}

	private void initCarLimit() {
		RequestParams params=new RequestParams();
		HttpUtils.get(QualezaConfig.BASE_URL + "carlimit", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Map<String, Object> map = ParserManager.paser(response.toString(), CarLimit.class,"carLimit");
				// A status code of "0" means success; on any other code the restriction view is
				// left unchanged.
				if("0".equals(((Status) map.get(ParserManager.KEY_STATUS)).getCode())){
					CarLimit mCarLimit = (CarLimit) map.get(ParserManager.KEY_DATA);
					if(mCarLimit==null){
						carLimit.setText("不限号");
					}else{
						long currentTime=System.currentTimeMillis();
						// The weekday value is used only when now lies strictly inside the rule's
						// start and end dates; otherwise the view keeps its previous text.
						if(currentTime<mCarLimit.getEndDate()&&currentTime>mCarLimit.getStartDate()){
							Date date=new Date(currentTime);
							// Date.getDay returns 0 for Sunday, so Sunday reads getLimitWeek7 and
							// Monday to Saturday read weeks 1 to 6.
							switch (date.getDay()) {
								case 0:
									todayCarLimit=mCarLimit.getLimitWeek7();
									break;
								case 1:
									todayCarLimit=mCarLimit.getLimitWeek1();
									break;
								case 2:
									todayCarLimit=mCarLimit.getLimitWeek2();
									break;
								case 3:
									todayCarLimit=mCarLimit.getLimitWeek3();
									break;
								case 4:
									todayCarLimit=mCarLimit.getLimitWeek4();
									break;
								case 5:
									todayCarLimit=mCarLimit.getLimitWeek5();
									break;
								case 6:
									todayCarLimit=mCarLimit.getLimitWeek6();
									break;
							}
							if(todayCarLimit==null||"".equals(todayCarLimit)){
								todayCarLimit="不限号";
							}else{
								// A comma-separated pair such as "1,6" becomes "1和6" for display.
								if(todayCarLimit.contains(",")){
									todayCarLimit = todayCarLimit.replace(",","和");
								}
							}
							carLimit.setText(todayCarLimit);
						}
					}
				}
			};


			@Override
			public void onFailure(int statusCode, Throwable error,String content) {
				// Closes the shared progress dialog even though this request did not open it.
				BCKDialog.closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	@Override
	protected void resume() {
		// Reruns the title and all three remote fetches; the saved app list is not reloaded here.
		initTitle();
		initCarLimit();
		getAllRecommendApp();
		getWeather();
	}

	@Override
	protected void pause() {
	}
	private void getAllRecommendApp() {
		mServiceAllApps = null;
		RequestParams params = new RequestParams();
		params.put("os", "ANDROID");
		params.put("view", "1");
		HttpUtils.get(QualezaConfig.BASE_URL + "appicon",params,new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				BCKDialog.closeDialog();
				Map<String, Object> map = ParserManager.paserArray(response.toString(), RecommendAppBean.class, "icons");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				// The status is null-checked before use, so a response without status leaves
				// mServiceAllApps null.
				if(status!=null&&"0".equals(status.getCode())){

					mServiceAllApps = (List<RecommendAppBean>) map.get(ParserManager.KEY_DATA);
				}
				// Pages are rebuilt only for a non-empty server list; an empty or failed fetch
				// leaves the current grids as they are.
				if(mServiceAllApps!=null && mServiceAllApps.size()!=0){
					filterApp();
					showNativeApp();
					Log.v("LM","mServiceAllApps  "+mServiceAllApps.get(0).getAppName());
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,String content) {
				BCKDialog.closeDialog();
			}
		});
	}
	/**
	 * 过滤常用应用
	 * */
	private void filterApp() {
		if(this.mRecommendApps == null)mRecommendApps = new ArrayList<RecommendAppBean>();
		mRecommendApps.clear();
		// mRecommendApps is cleared before this check, so with no server list the add tile reports
		// that nothing is available.
		if(mServiceAllApps == null)return;
		if(mNativeApps != null && mNativeApps.size()!=0){
			for(int i = 0;i < mServiceAllApps.size();i++){
				boolean isHave = false;
				RecommendAppBean sab = mServiceAllApps.get(i);
				for(int j = 0; j < mNativeApps.size();j++){
					RecommendAppBean temp = mNativeApps.get(j);
					if(temp.getId() == sab.getId()){
						isHave = true;
						break;
					}
				}
				if(!isHave){
					mRecommendApps.add(sab);
				}
			}
		}else{
			mRecommendApps.addAll(mServiceAllApps);
		}
	}
	private void showNativeApp() {
		List<RecommendAppBean> list = new ArrayList<RecommendAppBean>();
		if(mNativeApps==null)mNativeApps =new ArrayList<RecommendAppBean>();
		// The built-in entry goes into mNativeApps itself, not a copy, so it is kept by the next
		// saveNativeApp.
		if(mNativeApps.size() == 0)mNativeApps.add(0, rab);
		list.addAll(mNativeApps);
		// The add tile is added only to the local copy, so mNativeApps.size() is its index, which
		// onItemLongClick checks.
		list.add(addTile);
		views.clear();
		int pageCount = 0;
		// Ceiling of size/9: 9 items make 1 page and 10 items make 2 pages.
		if (list.size()%9==0) {
			pageCount = list.size()/9;
		} else {
			pageCount = list.size()/9+1;
		}
		for (int i = 0; i < pageCount; i++) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_app_gridview, null);
			GridView gridview=(GridView)view.findViewById(R.id.gv_apps);
			gridview.setOnItemLongClickListener(this);
			// Each page's slice is final so its click listener resolves positions against that
			// page only.
			final ArrayList<RecommendAppBean> dataList = getLimitData(list,i*9,(i*9+9));
			MyAdapter mAdapter = new MyAdapter(getActivity(),dataList);
			gridview.setAdapter(mAdapter);
			views.add(view);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
										int position, long id) {
					String url = dataList.get(position).getUrl();
					if (url.startsWith("open://")){
						String temp  = url.substring(7,url.length());
						Intent LaunchIntent =getActivity().getPackageManager().
								getLaunchIntentForPackage(temp);
						if(LaunchIntent!=null){
							getActivity().startActivity(LaunchIntent);
						}else{
							Intent intent = new Intent();
							intent.setData(Uri.parse(dataList.get(position).getDownLoadUrl()));
							intent.setAction(Intent.ACTION_VIEW);
							getActivity().startActivity(intent);
						}
					}else if(url.startsWith("activity")){
						// The built-in entry's url "activity" matches here.
						Intent i = new Intent(getActivity(),NewsActivity.class);
						startActivity(i);
					}else{
						// Any other url is shown inside ShowAppActivity, with the app name as the
						// title.
						Intent intent = new Intent(getActivity(),ShowAppActivity.class);
						intent.putExtra("url_app", url);
						intent.putExtra("title",dataList.get(position).getAppName());
						getActivity().startActivity(intent);
					}
				}
			});
		}
		// A fresh adapter is set so the pager picks up the new page count.
		appsVP.setAdapter(new AppPagerAdapter(views));
	}

	private void stratApp(){
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,final int position, long arg3) {
		// The grid is the page on screen; its position plus 9 per earlier page is the app's index.
		final int index = appsVP.getCurrentItem() * 9 + position;
		// 末尾的"添加"格不是应用，无可删除
		if(index == mNativeApps.size())return true;
		// Index 0 is refused because the built-in entry is placed first. Returning true
		// consumes the long press so no item click follows.
		if(index == 0){Toast.makeText(getActivity(),"停车政务暂不支持删除" ,Toast.LENGTH_SHORT).show();}else{
			new AlertDialog.Builder(getActivity())
					.setTitle("您是否确定刪除?" )
					.setMessage("刪除应用" )
					.setPositiveButton("刪除" , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes by list index, persists the list, recomputes the
							// recommended set and rebuilds the pages.
							mNativeApps.remove(index);
							CommonUtils.saveNativeApp(mNativeApps);
							filterApp();
							showNativeApp();
						}
					}).setNegativeButton("取消" , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel() ;
				}
			}).show();
		}
		return true;
	}
	/**
	 * Serves the prebuilt grid pages; each page view is the key object returned by
	 * instantiateItem.
	 */
	private static class AppPagerAdapter extends PagerAdapter {

		private List<View> mListViews;
		public AppPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's own view: the list is refilled when the pages are rebuilt.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the page at child index 0 of the container and returns the same view as its
			// key.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A view matches its key only by identity, since the view itself is used as the key.
			return arg0==arg1;
		}
	}

	/**
	 * Draws one page of apps. Items are identified by reference, so only the addTile object gets
	 * the add layout.
	 */
	class MyAdapter extends BaseAdapter{
		private  List<RecommendAppBean> mmDataList = null;
		private LayoutInflater layoutInflater=null;
		private Context context;
		MyAdapter(Context context,List<RecommendAppBean> lst) {
			this.context = context;
			mmDataList = lst;
			layoutInflater = getActivity().getLayoutInflater();
			// The inflater from the passed context overwrites the one taken from the activity on
			// the line above.
			this.layoutInflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mmDataList.size();
		}

		public List<RecommendAppBean> getDataList(){
			return mmDataList;
		}

		@Override
		public Object getItem(int item) {
			// Returns the position rather than the bean; callers use dataList directly.
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RelativeLayout mAppLayout = null;
			// The blank bean appended after the apps is drawn as the add-app tile.
			if(mmDataList.get(position) != addTile){
				mAppLayout = (RelativeLayout) layoutInflater.inflate(R.layout.layout_show_recommend_app_item, null);
				TextView appname=(TextView) mAppLayout.findViewById(R.id.tv_recommend_app_name);
				ImageView icon=(ImageView)mAppLayout.findViewById(R.id.iv_app_icon);
				// Square cells a third of the screen width minus 20 px, for example 340 px on a
				// 1080 px wide screen.
				mAppLayout.setLayoutParams(new AbsListView.LayoutParams(CommonUtils.getScreenWidth()/3-20, CommonUtils.getScreenWidth()/3-20));
				mAppLayout.setPadding(8, 8, 8, 8);
				appname.setText(mmDataList.get(position).getAppName());
				imageLoader.displayImage(CommonUtils.decodeURL(mmDataList.get(position).getIcon()), icon, options);
			}else{
				mAppLayout = (RelativeLayout) layoutInflater.inflate(R.layout.layout_show_recommend_add_app_item, null);
				mAppLayout.setLayoutParams(new AbsListView.LayoutParams(CommonUtils.getScreenWidth()/3-20, CommonUtils.getScreenWidth()/3-20));
				mAppLayout.setPadding(8, 8, 8, 8);
				mAppLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// With no recommendations, a toast is shown instead of opening the add
						// screen.
						if(mRecommendApps==null||mRecommendApps.size()==0){
							Toast.makeText(getActivity(),"没有推荐应用",Toast.LENGTH_SHORT).show();}else{
							Intent intent = new Intent(context,AddAppsActivity.class);
							intent.putExtra("add_app", (Serializable)mRecommendApps);
							// Started from the host activity with TURN_ADD_APP; onActivityResult
							// then reads the chosen apps from the application object.
							getActivity().startActivityForResult(intent,TURN_ADD_APP);
						}
					}
				});
			}
			return mAppLayout;
		}
	}

}
