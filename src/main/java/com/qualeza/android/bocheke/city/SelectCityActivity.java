/*
 * Lets the user pick a city from a pinyin-sorted list and returns it to the caller as an activity
 * result. init builds the views, wires the side letter bar and the search box, then loads and
 * sorts the cities into a SortAdatper, with a fixed hot-city grid above them as a list header.
 * Typing filters the adapter and hides the header and side bar, and clearing the text brings them
 * back. A tap in the grid or in the list ends in selectDone, which packs the city into the result
 * Intent and finishes.
 */
package com.qualeza.android.bocheke.city;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.CityBean;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 选择城市
 * 
 */
public class SelectCityActivity extends BaseActivity implements View.OnClickListener {
	public static final String CITY_ID = "city_id";
	public static final String CITY_NAME = "city_name";
	/**
	 * selectDone passes this to setResult as the result code, so the caller has to compare
	 * resultCode against this value.
	 */
	public static final int CITY_REQUEST_CODE = 110;
	public static final String CITY_BEAN = "city_bean";
	/** 列表view */
	private ListView listView;
	/** 字母索引view */
	private SideBar sideBar;
	/** 字母提示view */
	private TextView textView;
	private EditText editText;
	private LayoutInflater miInflater;
	private View usedCityView;
	private View hotCityView;
	/** true 表示软键盘打开 */
	private boolean bEditText = false;

	/** 当前 city bean */
	private List<CityBean> cityBeans;

	private SortAdatper mSortAdatper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.city_select_main, null);
	}

	@Override
	public void init() {
		resetTitle();
		getTitleView().setText("选择城市");
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleNext().setVisibility(View.GONE);
		initUI();
		bindEvent();
		initData();
	}

	private void initUI() {
		miInflater = LayoutInflater.from(this);
		editText = (EditText) findViewById(R.id.city_select_eidt_text);
		listView = (ListView) findViewById(R.id.city_select_list_view);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		textView = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(textView);
		addHeader();
	}

	private void bindEvent() {
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			public void onTouchingLetterChanged(String s) {
				// A side bar letter maps to the first row whose pinyin starts with it, and -1
				// means the hot-city section, so the list jumps to the top.
				int position = mSortAdatper.getPositionForSection(s.charAt(0));
				if (-1 == position) {
					listView.setSelection(0);
				} else {
					// Adapter positions do not count list headers, so the header count is added to
					// reach the actual ListView row.
					listView.setSelection(listView.getHeaderViewsCount() + position);
				}
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The filter runs asynchronously, and the adapter's visible list is replaced only
				// when its results are published.
				mSortAdatper.getFilter().filter(s);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// An empty box restores the header and side bar and clears the flag, so the next
				// typed character hides them again.
				if (TextUtils.isEmpty(s)) {
					bEditText = false;
					showHeader();
				} else {
					hiddenHeader();
				}
			}
		});
	}

	private void addHeader() {
		addHotCityHeader();
	}

	private void addHotCityHeader() {
		// The hot cities are a fixed list of two built here, not taken from the parsed city data.
		List<CityBean> hotCityBeans = new ArrayList<CityBean>();
		CityBean beijing = new CityBean();
		beijing.setId(65);
		beijing.setPinyin("beijing");
		beijing.setName("北京");
		beijing.setType("CITY");
		beijing.setDirectly(true);
		CityBean shanghai = new CityBean();
		shanghai.setId(66);
		shanghai.setName("上海");
		shanghai.setPinyin("shanghai");
		shanghai.setType("CITY");
		shanghai.setDirectly(true);
		hotCityBeans.add(beijing);
		hotCityBeans.add(shanghai);
		List<String> hotData = new ArrayList<String>();
		for (CityBean cityBean : hotCityBeans) {
			hotData.add(cityBean.getName());
		}
		hotCityView = miInflater.inflate(R.layout.layout_select_city_lable, null);
		TextView nameView = (TextView) hotCityView.findViewById(R.id.city_select_alpha_text);
		nameView.setText("热门城市");
		CityGridView hotGridView = (CityGridView) hotCityView.findViewById(R.id.gridview);
		// hotData is built in the same order as hotCityBeans, so a grid position indexes straight
		// back into hotCityBeans.
		hotGridView.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_select_city_lable_item, R.id.text, hotData));
		hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityBean hotCity = hotCityBeans.get(position);
				selectDone(hotCity);
			}
		});
		listView.addHeaderView(hotCityView);
	}

	// L o a d i n g D a t a
	// ----------------------------------------------------
	/** 加载城市列表 */
	private void initData() {
		// A null result means the cities could not be loaded, so the activity shows a toast and
		// closes without setting a result.
		cityBeans = CommonUtils.parserCity();
		if (cityBeans != null) {
			// 对 cityBeans按照中英文字母排序
			Collections.sort(cityBeans, new PinyinComparator());
			// 列表
			mSortAdatper = new SortAdatper(miInflater, mItemClick);
			listView.setAdapter(mSortAdatper);
			for (CityBean act : cityBeans) {
				// Collects the first pinyin letters for the side bar. The TreeSet drops duplicates
				// and keeps them sorted, so beijing and baoding add a single b.
				mSet.add(act.getPinyin().substring(0, 1));
			}
			sideBar.setSlidString(new ArrayList<>(mSet));
			// The adapter is attached first and filled here, and appendToList notifies the list to
			// redraw.
			mSortAdatper.appendToList(cityBeans);
		} else {
			Toast.makeText(this, "获取城市列表失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Field initializers run before onCreate, so mSet and mItemClick already exist when initData
	 * uses them.
	 */
	Set<String> mSet = new TreeSet<>();
	SortAdatper.ItemClick mItemClick = new SortAdatper.ItemClick() {
		public void onItemClick(CityBean cityBean) {
			selectDone(cityBean);

		}
	};

	// E v e n t
	// -------------------------------------------------------------------

	
	private void showHeader() {
		// Zero padding undoes the negative top padding set in hiddenHeader.
		hotCityView.setPadding(0, 0, 0, 0);
		hotCityView.setVisibility(View.VISIBLE);
		if (usedCityView != null) {
			usedCityView.setPadding(0, 0, 0, 0);
			usedCityView.setVisibility(View.VISIBLE);
		}
		sideBar.setVisibility(View.VISIBLE);
	}

	/** 隐藏 hearr，当软键盘打开的时候 */
	private void hiddenHeader() {
		// afterTextChanged fires on every edit, so the flag makes hiding run once for each stretch
		// of non-empty text.
		if (!bEditText) {
			// Negative top padding equal to the header's height pulls it out of view, and it is
			// also marked GONE.
			hotCityView.setPadding(0, hotCityView.getHeight() * -1, 0, 0);
			hotCityView.setVisibility(View.GONE);
			if (usedCityView != null) {
				usedCityView.setPadding(0, usedCityView.getHeight() * -1, 0, 0);
				usedCityView.setVisibility(View.GONE);
			}
			sideBar.setVisibility(View.GONE);
			bEditText = true;
		}
	}

	@Override
	public void onClick(View v) {

	}

	private void selectDone(CityBean city) {
		Intent data = new Intent();
		data.putExtra(CITY_ID, city.getId());
		data.putExtra(CITY_NAME, city.getName());
		data.putExtra(CITY_BEAN, city);
		setResult(CITY_REQUEST_CODE, data);
		finish();
	}
}
