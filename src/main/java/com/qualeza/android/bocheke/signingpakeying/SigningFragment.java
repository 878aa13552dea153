/*
 * Lists the current city's parks that are signed and carry map data, lets typing narrow the list,
 * and marks which of those parks are already stored on the device. init wires the adapter and the
 * search box, then fires two requests: the park search, whose answer replaces the adapter's rows,
 * and the lift table, which is only stored in the application. A progress dialog opens when the
 * park search starts and closes on success or failure. The title is set again on every resume, and
 * its next button leads to AboutActivity.
 */
package com.qualeza.android.bocheke.signingpakeying;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.BaseFragement;
import com.qualeza.android.bocheke.CustomFragmentActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.URLS;
import com.qualeza.android.bocheke.adapter.OffLineAdatper;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.beans.CityBean;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 离线地图：当前城市中有室内地图包的签约车场，可下载、查看、删除
 */
public class SigningFragment extends BaseFragement {

	private OffLineAdatper mAdapter;

	@Override
	protected View getContentView() {
		return inflater.inflate(R.layout.signing, null);
	}

	@Override
	protected void init() {
		initTitle();
		ListView list = (ListView) findViewById(R.id.lv_signing);
		// Starts empty so the list and the search filter have an adapter before the answer
		// arrives; setData in the callback swaps the rows in.
		mAdapter = new OffLineAdatper(getActivity(), new ArrayList<CarParkingListItem>());
		list.setAdapter(mAdapter);
		((EditText) findViewById(R.id.et_search_signing)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke refilters through the adapter's own Filter; how the typed text
				// matches a row is decided in OffLineAdatper.
				mAdapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		getSigningParks();
		// 多层车场的电梯/楼层表，找车换层时用
		HttpUtils.get(URLS.DOWN_LIFT, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// Only a successful answer is stored; a failed request leaves the stored table as
				// it was and never touches the list.
				BochekeApplication.saveParking(response);
			}
		});
	}

	private void initTitle() {
		// Called from both init and resume, so the shared title bar is rebuilt each time this
		// fragment comes back into view.
		super.resetTitle();
		setBackDrawable(R.drawable.back);
		setTitleText("离线地图");
		setNextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		});
	}

	/**
	 * 获取当前城市（默认北京）的车场，保留有地图包的签约车场，并标出本地已下载的
	 */
	private void getSigningParks() {
		// The located name loses its 市 suffix before lookup, so 天津市 is looked up as 天津; when no
		// name has been located, null is passed to the lookup.
		CityBean city = CommonUtils.getCityBeanByCityName(BochekeApplication.currentCityName == null ? null : BochekeApplication.currentCityName.replace("市", ""));
		RequestParams params = new RequestParams();
		params.put("name", "");
		// With no matching city, region 65 is sent. Page 1 with Integer.MAX_VALUE rows asks for
		// every match in a single page.
		params.put("region", (city == null ? 65 : city.getId()) + "");
		params.put("page", "1");
		params.put("rows", Integer.MAX_VALUE + "");
		HttpUtils.get(URLS.SEARCH_PARKING_KEY, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// The dialog closes before parsing, so it is gone whether the status turns out
				// good or bad.
				BCKDialog.closeDialog();
				Map<String, Object> map = ParserManager.paserArray(response.toString(), CarParkingListItem.class, "paging", "list");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				String result = CommonUtils.parserStatus(status);
				// An empty string from parserStatus is taken as success; any other text is
				// toasted, and the list keeps its previous rows.
				if (CommonUtils.isEmpty(result)) {
					List<CarParkingListItem> data = (List<CarParkingListItem>) map.get(ParserManager.KEY_DATA);
					List<CarParkingListItem> items = new ArrayList<CarParkingListItem>();
					// A null data list yields an empty list. Only signed parks with non-empty
					// getData are kept; for example, of three parks where one is unsigned and one
					// has empty data, one row remains.
					for (int i = 0; data != null && i < data.size(); i++) {
						if (data.get(i).isSigned() && !CommonUtils.isEmpty(data.get(i).getData())) {
							items.add(data.get(i));
						}
					}
					// Runs before setData so that the rows the adapter receives already show which
					// parks are downloaded.
					CommonUtils.checkNativeMaps(items);
					mAdapter.setData(items);
				} else {
					((CustomFragmentActivity) getActivity()).toastMsg(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				BCKDialog.closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				BCKDialog.show(getActivity());
			}
		});
	}

	@Override
	protected void resume() {
		initTitle();
	}

	@Override
	protected void pause() {
	}
}
