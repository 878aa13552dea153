/*
 * Home screen fragment with a banner ViewPager of up to four news images, a page indicator, four
 * shortcut buttons that switch fragments, and title buttons opening the about and news screens.
 * init builds four placeholder ImageViews and requests the news list. On success, the first
 * entries (at most four) after sorting with TimeComparator replace the static news list, and a new
 * HomePagerAdapter is attached. The adapter's page count is the list size, and each page loads its
 * entry's banner image. resume repeats the title setup and the request. loader, options and news
 * are static because the static adapter class reads them.
 */
package com.qualeza.android.bocheke.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.BaseFragement;
import com.qualeza.android.bocheke.MainActivity;
import com.qualeza.android.bocheke.NewsActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.ShowNewsActivity;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.News;
import com.qualeza.android.bocheke.beans.NewsEntity;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeFragement extends BaseFragement {
	private ViewPager mPager;

	private View mIndicator;

	private Drawable[] drawables;

	private PagerAdapter adapter;

	/**
	 * Set in init and read by HomePagerAdapter.instantiateItem, so init must run before any page
	 * is built.
	 */
	static ImageLoader loader;

	static DisplayImageOptions options;
	ImageLoadingListener animateFirstListener;
	private ViewGroup button_layout;

	private Handler mHandler = new Handler();
	/**
	 * Shared by the fragment, the page click listeners and the adapter, and cleared and refilled
	 * on each successful response.
	 */
	static List<NewsEntity> news = new ArrayList<NewsEntity>();
	private TextView title;

	/**
	 * Four fixed views built once in initViews. Pager positions and click listeners index into
	 * this list.
	 */
	private List<View> views = new ArrayList<View>();

	protected View getContentView() {
		return inflater.inflate(R.layout.home, null);
	}

	protected void init() {
		initTitle();
		initViews();

		// The request is asynchronous. Its success handler uses mPager and mIndicator, which are
		// assigned below.
		getBanner();

		// initialize
		mPager = (ViewPager) findViewById(R.id.viewPager);
		mIndicator = findViewById(R.id.indicator);
		// One drawable per page, indexed by page position, so the pager must never show more than
		// four pages.
		drawables = new Drawable[] {
				getResources().getDrawable(R.drawable.indicator0),
				getResources().getDrawable(R.drawable.indicator1),
				getResources().getDrawable(R.drawable.indicator2),
				getResources().getDrawable(R.drawable.indicator3) };

		// The indicator stays hidden until a news response succeeds.
		mIndicator.setVisibility(View.GONE);
		mIndicator.setBackgroundDrawable(drawables[0]);

		loader = BochekeApplication.getImageLoader();
		options = BochekeApplication.getImageLoaderOptions4Rect(
				R.drawable.default_home_img, R.drawable.default_home_img);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mIndicator.setBackgroundDrawable(drawables[position]);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		button_layout = (ViewGroup) findViewById(R.id.button_layout);
		animateFirstListener = new MainActivity.AnimateFirstDisplayListener();

		findViewById(R.id.reverse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(MainActivity.QUICK.REVERSE);

			}
		});
		findViewById(R.id.guide).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeFragment(MainActivity.QUICK.GUIDE);

			}
		});
		findViewById(R.id.order).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeFragment(MainActivity.QUICK.ORDER);

			}
		});
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeFragment(MainActivity.QUICK.PAY);

			}
		});

		// Closes a BCKDialog one second after setup.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				BCKDialog.closeDialog();

			}
		}, 1000);

	}

	private void initTitle() {
		super.resetTitle();
		setTitleText("Q泊士");
		setNextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().startActivity(
						new Intent(getActivity(), AboutActivity.class));
			}
		});
		setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), NewsActivity.class);
				// Opens NewsActivity with the extra "cuxiao" set to true.
				i.putExtra("cuxiao", true);
				startActivity(i);
			}
		});
	}

	private void getBanner() {
		RequestParams params = new RequestParams();
		HttpUtils.get("http://api.service.example/news", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						Map<String, Object> map = ParserManager.paser(
								response.toString(), News.class, "paging");
						Status status = (Status) map
								.get(ParserManager.KEY_STATUS);
						// Only status code "0" is treated as success. Any other code shows a toast
						// and leaves the current pages in place.
						if ("0".equals(status
								.getCode())) {

							News info = (News) map
									.get(ParserManager.KEY_DATA);
							List<NewsEntity> newsEntities = info.getList();
							Collections.sort(newsEntities,
									new CommonUtils.TimeComparator());
							news.clear();
							// 最多显示4条
							int total = 4;
							// Caps the copy at the list size. For example, 6 entries give 4 pages
							// and 2 entries give 2.
							if (total >= newsEntities.size()) {
								total = newsEntities.size();
							}
							for (int i = 0; i < total; i++) {
								news.add(newsEntities.get(i));
							}

							mIndicator.setVisibility(View.VISIBLE);
							// A new adapter is attached instead of notifying the old one, so the
							// pager rebuilds its pages from the refreshed list.
							mPager.setAdapter((adapter = new HomePagerAdapter(
									views)));

						} else {
							Toast.makeText(getActivity(), "获取信息失败",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	private void initViews() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Exactly four views are built, matching the four-entry cap and the four indicator
		// drawables.
		for (int i = 0; i < 4; i++) {
			final int position = i;
			ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(R.drawable.default_home_img);
			views.add(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ShowNewsActivity.class);
					// Reads news at click time, so the click opens whatever entry currently sits
					// at that position.
					intent.putExtra("entity_news", news.get(position));
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void resume() {
		// Refreshes the title and banners each time the fragment resumes.
		initTitle();
		getBanner();
	}

	protected void pause() {

	}

	private static class HomePagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public HomePagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the shared view so it can be added again when the page is rebuilt.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = (ImageView) mListViews.get(position);
			// Loads the entry's banner URL into the reused view, with the default image as
			// placeholder.
			loader.displayImage(news.get(position).getBanner(), iv, options);
			container.addView(iv);
			return iv;
		}

		@Override
		public int getCount() {
			// The count comes from news, not mListViews, so only pages with an entry are shown.
			return HomeFragement.news.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
