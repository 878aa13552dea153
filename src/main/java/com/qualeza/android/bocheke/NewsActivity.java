/*
 * Shows a list of news or, when the intent's "cuxiao" extra is true, promoted items fetched from a
 * server, plus a contact bar with phone, address and email actions. init builds the views and
 * adapter first, then starts the request; the response is parsed, and CommonUtils.splitTime turns
 * the flat entity list into groups stored in newLists. Each group becomes one list row: its first
 * entry supplies the banner, time and main title, and each later entry adds a tappable title line.
 * Tapping any of these opens ShowNewsActivity with that entity.
 */
package com.qualeza.android.bocheke;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.News;
import com.qualeza.android.bocheke.beans.NewsEntity;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsActivity extends BaseActivity implements OnClickListener {
	private ListView listView;
	private List<NewsEntity> entities = new ArrayList<>();
	private MyAdapter adapter;
	private boolean isCuXiao;
	public static final String CUXIAO_STRING = "cuxiao";
	private TextView telView, emailView, addressView;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Each inner list is one adapter row; the adapter reads only this field, so replacing it and
	 * then notifying refreshes the list.
	 */
	private List<List<NewsEntity>> newLists = new ArrayList<List<NewsEntity>>();

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.news, null);
	}

	@Override
	public void init() {
		// Defaults to false, so the plain news endpoint and title are used when the extra is
		// absent.
		isCuXiao = getIntent().getBooleanExtra(CUXIAO_STRING, false);
		imageLoader = BochekeApplication.getImageLoader();
		options = BochekeApplication.getImageLoaderOptions4Rect(R.drawable.default_home_img, R.drawable.default_home_img);

		// initView must run first, because the response callback uses adapter and listView, which
		// it creates.
		initView();
		initData();
	}

	private void initData() {
		RequestParams params = new RequestParams();
		// The loading dialog is closed in both onSuccess and onFailure.
		BCKDialog.show(this);
		HttpUtils.get(isCuXiao ? "http://api.parking-service.example/news/promoted" : "http://api.parking-service.example/news", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, org.json.JSONObject response) {
						BCKDialog.closeDialog();
						// The parser returns a map holding a Status under KEY_STATUS and a News
						// under KEY_DATA.
						Map<String, Object> map = ParserManager.paser(response.toString(), News.class, "paging");

						String code = ((Status) map.get(ParserManager.KEY_STATUS)).getCode();
						// Only the status code "0" counts as success; any other code shows a
						// failure toast, while onFailure only closes the dialog.
						if ("0".equals(code)) {// 成功

							News info = (News) map.get(ParserManager.KEY_DATA);
							entities = info.getList();

							// An empty or null list leaves the previous rows and selection as they
							// were.
							if (entities != null && entities.size() != 0) {

								newLists = CommonUtils.splitTime(entities);
								Log.v("LM","newslist   "+String.valueOf(newLists)+"    entities   "+String.valueOf(entities));
								adapter.notifyDataSetChanged();
								// Scrolls to the last group; with three groups, setSelection(2).
								listView.setSelection(newLists.size() - 1);
							}
						} else {
							toastMsg("获取信息失败");
						}
					};

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						BCKDialog.closeDialog();
					};

				});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list);
		telView = (TextView) findViewById(R.id.tel);
		emailView = (TextView) findViewById(R.id.email);
		addressView = (TextView) findViewById(R.id.address);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		getTitleView().setText(isCuXiao ? "促销信息" : "停车政务");
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleNext().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewsActivity.this, AboutActivity.class));
			}
		});

		telView.setOnClickListener(this);
		emailView.setOnClickListener(this);
		addressView.setOnClickListener(this);
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows until a response has filled newLists.
			return newLists == null ? 0 : newLists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final List<NewsEntity> news = newLists.get(position);
			if(news!=null){
				NewHolder newHolder = null;
				// Row views are inflated once and then reused with their cached holder, so every
				// field set below must be reset for each position.
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.news_more, null);
					newHolder = new NewHolder();
					newHolder.img = (ImageView) v.findViewById(R.id.img);
					newHolder.time = (TextView) v.findViewById(R.id.time);
					newHolder.img_title = (TextView) v.findViewById(R.id.img_title);
					newHolder.moreView = (LinearLayout) v.findViewById(R.id.moreView);
					v.setTag(newHolder);
				} else {
					newHolder = (NewHolder) v.getTag();
				}
				
					// The first entry of the group supplies both the banner image and the time
					// shown for the whole row.
					imageLoader.displayImage(CommonUtils.decodeURL(news.get(0).getBanner()), newHolder.img, options);
					newHolder.time.setText(CommonUtils.formatTime4News(news.get(0).getModifiedTime()));
					newHolder.img_title.setVisibility(View.GONE);
					
					newHolder.img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(NewsActivity.this, ShowNewsActivity.class);
							intent.putExtra("entity_news", news.get(0));
							startActivity(intent);
						}
					});
				
				newHolder.img_title.setVisibility(View.VISIBLE);
				newHolder.moreView.setVisibility(View.VISIBLE);
				// A reused row still holds the previous group's extra titles; without clearing
				// them, titles would pile up across scrolls.
				newHolder.moreView.removeAllViews();
				if(isCuXiao){
					newHolder.img_title.setTextColor(getResources().getColor(R.color.yellow));
				}else{
					newHolder.img_title.setTextColor(getResources().getColor(R.color.white));
				}
				//第一条用于被点击
				newHolder.img_title.setText(news.get(0).getTitle());
				//其余added
				for (int i = 1; i < news.size(); i++) {
					// Copies the loop index into a final local so each click listener opens its
					// own entry.
					final int p = i;
					View view = getContentItem(news.get(i).getTitle());
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
								Intent intent = new Intent(NewsActivity.this,ShowNewsActivity.class);
								intent.putExtra("entity_news", news.get(p));
								startActivity(intent);
						}
					});
					// With a group of four entries, entries 1 to 3 are added here as three extra
					// title rows.
					newHolder.moreView.addView(view);
				}
			}
			return v;
		}

	}
	
	private View getContentItem(String title){
		View v = null;
		v = getLayoutInflater().inflate(R.layout.news_add, null);
		TextView tv = (TextView)v.findViewById(R.id.title);
		// A null title is shown as an empty line rather than passed to the TextView.
		tv.setText(title==null?"":title);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Handles taps on the contact bar only; the title's next button has its own listener in
		// initView.
		switch (v.getId()) {
		case R.id.tel:
			// 创建拨号号码
			Intent it = new Intent(Intent.ACTION_CALL , Uri.parse("tel:010-55501234"));
			// 打开拨号程序
			startActivity(it);
			break;
		case R.id.address:
			// Passes a fixed position as latitude and longitude in degrees to GuidActivity.
			Intent intents = new Intent(this, GuidActivity.class);
			intents.putExtra("company_pos_lat", 39.937113);
			intents.putExtra("company_pos_lon", 116.460999);
			startActivity(intents);
			break;
		case R.id.email:
			sendEmail();
			break;
		default:
			break;
		}
	}

	/**
	 * The message/rfc822 type limits the chooser to mail apps; subject and body start empty, and
	 * only the recipient is filled in.
	 */
	private void sendEmail() { // android 调用 email
		String subject = "";
		String body = "";
		String[] to = new String[] { "feedback@parking-service.example" };
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		emailIntent.setType("message/rfc822");
		startActivity(emailIntent);
	}

	/**
	 * Caches one row's views in the row's tag so getView avoids repeated findViewById lookups.
	 */
	public static class NewHolder {
		public TextView img_title;// 第一条
		public ImageView img;
		public TextView time;
		public LinearLayout moreView;
	}
}
