/*
 * Lets the user pick apps from a list passed in the starting Intent under `ADD_APP` and returns
 * the picks. `init` builds the grid and adapter, loads the list (finishing when it is missing or
 * empty) and wires the title buttons. Tapping a grid cell toggles its checkbox and keeps
 * `stateList` holding the checked boxes. Confirm gathers the `RecommendAppBean` tag of each
 * checked box, stores the list on the application object, and sets result
 * `AreaFragment.TURN_ADD_APP`.
 */
package com.qualeza.android.bocheke;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.RecommendAppBean;
import com.qualeza.android.bocheke.customView.MyGridview;
import com.qualeza.android.bocheke.parkingarea.AreaFragment;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加页面
 */
public class AddAppsActivity extends BaseActivity {
    /**
     * intent key
     */
	public static final String ADD_APP = "add_app";
	/**
	 * 网格视图
	 */
	private MyGridview gridview;
	/**
	 * 适配器
	 */
	private MyAdapter myAdapter ;
	/**
	 * CheckBox集合
	 */
	private ArrayList<CheckBox> stateList = new ArrayList<CheckBox>();
	/**
	 *  推荐应用
	 */
	private List<RecommendAppBean> mRecommendApps = new ArrayList<RecommendAppBean>();
	
	/**
	 * 显示图片组件
	 */
	private ImageLoader imageLoader;
	
	/**
	 * 加载图片设置
	 */
	private DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.layout_add_apps, null);
	}

	@Override
	public void init() {
		imageLoader = BochekeApplication.getImageLoader();
		options = BochekeApplication.getImageLoaderOptions4Rect(R.drawable.tingche_default, 
				R.drawable.tingche_default);
		getTitleView().setText("添加");
		// `titleNext` is already set because `BaseActivity.onCreate` runs `initTitle` before
		// `init`.
		titleNext.setBackgroundColor(0);
		titleNext.setText("确定");
		titleNext.setVisibility(View.VISIBLE);
		gridview = (MyGridview) findViewById(R.id.gv_add_apps);
		// The adapter starts on the empty `mRecommendApps`, so the grid shows nothing until
		// `getRecommendAppList` supplies data.
		myAdapter = new MyAdapter(this, mRecommendApps);
		gridview.setAdapter(myAdapter);
		
		// A `finish()` inside this call does not stop the rest of `init`, so the listeners are
		// still attached.
		getRecommendAppList();
		
		titleBack.setBackgroundResource(R.drawable.back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				List<RecommendAppBean> beans = new ArrayList<RecommendAppBean>();
				// Each checkbox's tag is the bean it was last bound to, so the returned list comes
				// from the tags, not from positions.
				for(int i=0;i<stateList.size();++i) {
					if(stateList.get(i).isChecked()) {
						beans.add((RecommendAppBean)stateList.get(i).getTag());
					}
				}
				BochekeApplication.getApplication().setAddAppsList(beans);
				// The returned intent carries no extras; the caller reads the picks from
				// `setAddAppsList`'s holder instead.
				AddAppsActivity.this.setResult(AreaFragment.TURN_ADD_APP, intent);
				finish();
			}
		});
		
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
            	CheckBox checkbox = (CheckBox) arg1.findViewById(R.id.cb_add_app);
            	// Removing first and re-adding only on check keeps each box in the list at most
            	// once. Tapping an unchecked box checks and adds it; tapping it again removes it
            	// and unchecks it.
            	if(stateList.contains(checkbox)) {
            		stateList.remove(checkbox);
            	} 
            	
            	if(!checkbox.isChecked()) {
            		checkbox.setChecked(true);
            		stateList.add(checkbox);
            	} else {
            		checkbox.setChecked(false);
            	}
                // The returned text is not used here; the call only logs the current picks.
                changeState();
            }
        });
	}
	
	/**
	 * 从 Intent 获取推荐的应用列表并显示，没有数据时关闭页面
	 */
	private void getRecommendAppList() {
		// The extra is cast without a check, so anything other than a `List<RecommendAppBean>`
		// fails here.
		mRecommendApps = (List<RecommendAppBean>) getIntent().getSerializableExtra(ADD_APP);
		Log.v("LM", "mRecommendApps  " + (mRecommendApps == null ? 0 : mRecommendApps.size()));
		if (null != mRecommendApps && mRecommendApps.size() != 0) {
			myAdapter.setData(mRecommendApps);
		}else {
			finish();
		}
	
	}
	
	class MyAdapter extends BaseAdapter{

		private Context context;

		private LayoutInflater inflater;
		List<RecommendAppBean> dataList = null;
		/**
		 *  //构造函数
		 * @param context
		 * @param dataList
		 */
		MyAdapter(Context context,List<RecommendAppBean> dataList) {
			this.dataList = dataList;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
	//更新数据
		public void setData(List<RecommendAppBean> data) {
			this.dataList = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The count comes from whatever list `setData` last supplied, or from the
			// constructor's list.
			return dataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return dataList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			RecommendAppBean bean = dataList.get(position);
			// New cells are sized once as a square of half the screen width minus 40 pixels, e.g.
			// a width of 1080 gives 500x500, with 20 pixels of padding on each side.
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_add_app_item, null);
				viewHolder.appname = (TextView) convertView.findViewById(R.id.tv_add_app_name);
				viewHolder.box = (CheckBox) convertView.findViewById(R.id.cb_add_app);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_add_app_icon);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						CommonUtils.getScreenWidth() / 2 - 40,
						CommonUtils.getScreenWidth() / 2 - 40));
				convertView.setPadding(20, 20, 20, 20);
				convertView.setTag(viewHolder);
			    
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.appname.setText(bean.getAppName());
			// Re-tagging on every bind keeps a recycled checkbox pointing at the bean now shown in
			// its cell.
			viewHolder.box.setTag(bean);
			// The icon URL is passed through `CommonUtils.decodeURL` before loading, with the
			// default drawable from `options`.
			imageLoader.displayImage(CommonUtils.decodeURL(bean.getIcon()), viewHolder.icon,options);
			return convertView;
		}

	}

	class ViewHolder {
		ImageView icon;
		TextView appname;
		CheckBox box;
	}

	/**
	 *  * show all selected apps
	 * @return
	 */
	protected String changeState() {
		// Names are joined with " , ", which also follows the last one, e.g. "A , B , ".
		StringBuffer sb = new StringBuffer();
		for (int j = 0; j < stateList.size(); j++) {
			if (stateList.get(j).isChecked()) {
				sb.append(((RecommendAppBean)stateList.get(j).getTag()).getAppName()).append(" , ");
			}
		}
		Log.v("LM", "add app  "+sb.toString());
		return sb.toString();
	}
	
	
}
