/*
 * Shows a walking route between two parking codes on a stored car-park map image. Intent extras
 * give the codes and times. optParkingCode picks a one-map route (single) or a two-map route
 * through a lift (multi). single checks the codes, prepareData loads the map files and
 * coordinates, and drawMap either shows the bare map or runs search on a worker thread, whose path
 * drawPath hands to mMapView on the main thread. In the two-map case the animation button switches
 * between the legs; otherwise it replays the point drawing.
 */
package com.qualeza.android.bocheke.searchmap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.BCKXY;
import com.qualeza.android.bocheke.beans.UpLoadCarParkingInfo;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMapActivity extends BaseActivity {
	/**
	 * Intent extra keys; each point extra is a parking code whose parking-name part selects the
	 * map and whose number part selects coordinates.
	 */
	public final static String START_POINT = "start_point";
	public final static String END_POINT = "end_point";
	public final static String START_TIME = "start_time";
	public final static String END_TIME = "end_time";

	private Button animation;

	private MapView mMapView;
	/**
	 * Created with the activity on the main thread; the worker in search posts UI work through it.
	 */
	Handler mHandler = new Handler();
	/**
	 * Last path found; written on the worker thread and read in drawPath's posted runnable.
	 */
	List<Point> paths;
	private Bitmap mBaseMap;
	MapInfo info = null;
	View showView;

	private TextView toast;

	private boolean canClick = true;

	@Override
	public View getContentView() {

		return getLayoutInflater().inflate(R.layout.search_map, null);
	}

	@Override
	public void init() {
		BochekeApplication.getApplication().addActivity(this);
		initView();
		initData();
	}

	private void initView() {

		showView = new View(this);
		showView.setBackgroundColor(Color.GREEN);
		toast = (TextView) findViewById(R.id.toast);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(20, 20);
		showView.setLayoutParams(params);
		// Blocking dialog, closed later by the drawing steps or by error paths.
		BCKDialog.showWithOutCancel(this);
		mMapView = (MapView) findViewById(R.id.mapview);
		animation = (Button) findViewById(R.id.animation);
		animation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Two-map route: each click draws one leg. When isFirst is true it draws end to
				// lift on the first map; otherwise it draws the mapped lift to start. Times of -1
				// stop prepareData from uploading the parking record again.
				if (isMulti) {
					BCKDialog.showWithOutCancel(SearchMapActivity.this);
					if (isFirst) {
						isFirst = false;
						animation.setText("出电梯后下一步");
						single(firstStart, firstEnd, -1, -1);
						toast.setVisibility(View.VISIBLE);

					} else {
						animation.setText("开始");
						isFirst = true;
						toast.setVisibility(View.GONE);
						single(secondStart, secondEnd, -1, -1);
					}

				} else {
					// One-map route: only replays the point drawing on the current path.
					drawAnimation();
				}
			}
		});

	}

	@Override
	protected boolean showTitle() {
		return false;
	}

	private void initData() {
		Intent intent = getIntent();
		String start = intent.getStringExtra(START_POINT);
		String end = intent.getStringExtra(END_POINT);
		long startTime = intent.getLongExtra(START_TIME,
				System.currentTimeMillis());
		long endTime = intent.getLongExtra(END_TIME,
				System.currentTimeMillis());
		optParkingCode(end, start, startTime, endTime);

	}

	private void optParkingCode(String end, String start, long startTime,
			long endTime) {
		// Equal parking names mean both codes lie on one map.
		if (CommonUtils.parserParkingName(end).equals(
				CommonUtils.parserParkingName(start))) {
			// 同一地图案例；
			single(end, start, startTime, endTime);

		} else {
			// 非同一地图需要许要换图
			// 判断一下是不是有多张地图情况；
			mMultiJson = CommonUtils.isMultiParking(
					CommonUtils.parserParkingName(end),
					CommonUtils.parserParkingName(start));
			// Non-null only for a car park with linked maps; multi and prepareSecondStepSearch
			// read this field rather than a parameter.
			if (mMultiJson != null) {
				multi(end, start, startTime, endTime, mMultiJson);

			} else {
				toastMsg("泊车号有误");
				BCKDialog.closeDialog();
				finish();
			}
		}

	}

	/**
	 * Two-map state: the first leg runs from firstStart to firstEnd on end's map, and the second
	 * from secondStart to secondEnd on start's map. isFirst says which leg the next click draws.
	 */
	private JSONObject mMultiJson;
	private String firstStart;
	private String firstEnd;
	private String secondStart;
	private String secondEnd;
	private boolean isMulti = false;
	private boolean isFirst = true;

	private void multi(String end, String start, long startTime, long endTime,
			JSONObject json) {
		Map<String, String> map = CommonUtils.getParkingMappingData(CommonUtils
				.parserParkingName(end));
		if (map == null || map.isEmpty()) {
			toastMsg("没有此车场地图请下载");
			BCKDialog.closeDialog();

			finish();
			return;
		}
		String mappingPath = map.get("parking_mapping");
		String mapping = CommonUtils.readFile2String(mappingPath);
		Map<String, BCKXY> xyMap = com.alibaba.fastjson.JSON.parseObject(
				mapping, new TypeReference<Map<String, BCKXY>>() {
				});
		// liftNum[1] is appended to end's parking name to make the lift's code on end's map.
		// liftNum[0] finds the matching lift on start's map.
		String[] liftNum = CommonUtils.searchNearestLiftByManhattan(end, xyMap,
				mMultiJson);

		if (CommonUtils.isEmpty(liftNum[1])) {
			toastMsg("泊车号有误");
			BCKDialog.closeDialog();
			finish();
			return;
		}
		// For example, a parking name P and liftNum[1] of 12 give tempEnd P12.
		String tempEnd = CommonUtils.parserParkingName(end) + liftNum[1];
		firstStart = end;
		firstEnd = tempEnd;
		isMulti = true;
		// The first leg is drawn here, so the first click must draw the second leg.
		isFirst = false;
		// end already is the lift, so there is no first leg. prepareSecondStepSearch must run
		// first because it fills secondStart and secondEnd. isMulti false makes the button only
		// replay this leg.
		if (end.equals(tempEnd)) {
			animation.setText("开始");
			prepareSecondStepSearch(tempEnd, start, liftNum);
			isMulti = false;
			single(secondStart, secondEnd, -1, -1);
		} else {
			animation.setText("出电梯后下一步");
			single(end, tempEnd, startTime, endTime);

			// Only stores the second leg; single just starts the first leg's search thread, so
			// this runs without waiting for it.
			prepareSecondStepSearch(tempEnd, start, liftNum);
		}

	}

	private void prepareSecondStepSearch(String end, String start,
			String[] liftNum) {
		String floors = CommonUtils.searchFloorsByCode(start, mMultiJson);
		// The floor count comes from start's code in mMultiJson.
		toast.setText("请坐电梯上" + floors + "层");

		toast.setVisibility(View.VISIBLE);
		String liftNo = liftNum[0];
		String startParkingCode = CommonUtils.searchMappingLift(start, liftNo,
				mMultiJson);
		secondStart = startParkingCode;
		secondEnd = start;

	}

	/**
	 * Finishes the activity on empty or differing parking names, or on equal numbers, which leave
	 * no route; otherwise it loads the map.
	 */
	private void single(String end, String start, long startTime, long endTime) {
		String endName = CommonUtils.parserParkingName(end);

		String startName = CommonUtils.parserParkingName(start);

		if (CommonUtils.isEmpty(endName) || CommonUtils.isEmpty(startName)) {
			BCKDialog.closeDialog();
			toastMsg("泊车号有误");
			finish();
			return;
		}
		if (!endName.equals(startName)) {
			BCKDialog.closeDialog();
			toastMsg("泊车号有误");
			finish();
			return;
		}
		String endNum = CommonUtils.parserParkingNum(end);
		String startNum = CommonUtils.parserParkingNum(start);
		if (endNum.equals(startNum)) {
			BCKDialog.closeDialog();
			toastMsg("泊车号有误");
			finish();
			return;
		}
		prepareData(end, start, startTime, endTime);

	}

	private boolean isCanClick() {
		boolean flag = true;
		if (!canClick) {
			flag = false;
			toastMsg("路径规划中,请稍候操作");

		}
		return flag;
	}

	/**
	 * Parsing and path search run off the main thread. An empty result or unreadable route data is
	 * reported and the activity is finished through mHandler on the main thread.
	 */
	private void search(final String mapData, final Point objective,
			final Point start) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json;
				try {
					json = new JSONObject(mapData);

					paths = SearchHelper.instace().search(json, objective,
							start);

					// SearchHelper returns an empty list both for bad data and for no path found.
					if (paths == null || paths.size() == 0) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								BCKDialog.closeDialog();
								toastMsg("数据传输有误");
								finish();
							}
						});

					} else {
						BCKDialog.closeDialog();
						drawPath();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							BCKDialog.closeDialog();
							toastMsg("数据传输有误");
							finish();
						}
					});
				}

			}
		}).start();

	}

	/**
	 * Called from the worker thread, so all view work is posted to the main thread: the path is
	 * set, then the base image, then the view is centred and point drawing starts.
	 */
	private void drawPath() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				BCKDialog.closeDialog();
				mMapView.drawPath(paths);
				mMapView.setImageBitmap(mBaseMap);
				mMapView.move2Center();
				mMapView.drawPoint();
			}
		});

	}

	private void drawAnimation() {
		mMapView.drawPoint();
	}

	/**
	 * Paths come from the parking name: parking_mapping holds JSON from parking number to BCKXY,
	 * parking_data is the grid text passed to search, and parking_img is the base image.
	 */
	private void prepareData(String end, String start, long startTime,
			long endTime) {
		Map<String, String> map = CommonUtils.getParkingMappingData(CommonUtils
				.parserParkingName(end));
		if (map == null || map.isEmpty()) {
			toastMsg("没有此车场地图请下载");
			BCKDialog.closeDialog();

			finish();
			return;
		}
		String mappingPath = map.get("parking_mapping");
		String dataPath = map.get("parking_data");
		String img = map.get("parking_img");
		String data = CommonUtils.readFile2String(dataPath);
		String mapping = CommonUtils.readFile2String(mappingPath);

		Map<String, BCKXY> xyMap = com.alibaba.fastjson.JSON.parseObject(
				mapping, new TypeReference<Map<String, BCKXY>>() {
				});

		BCKXY endXY = xyMap.get(CommonUtils.parserParkingNum(end));
		BCKXY startXY = xyMap.get(CommonUtils.parserParkingNum(start));
		// This exit does not close the dialog itself.
		if (endXY == null || startXY == null) {
			toastMsg("泊车号有误");
			finish();
			return;
		}
		// Button redraws pass -1, so the record is stored and uploaded only when real times
		// arrive.
		if (startTime != -1 && endTime != -1) {
			upLoadCarParkingInfo(end, startTime, endTime);
		}

		drawMap(img, data, endXY, startXY);
	}

	private void upLoadCarParkingInfo(String end, long startTime, long endTime) {
		// An id of -1 means the parking name is unknown, and nothing is stored.
		long id = CommonUtils.getParkingIdByParkingCode(CommonUtils
				.parserParkingName(end));
		if (id != -1) {
			UpLoadCarParkingInfo info = new UpLoadCarParkingInfo();
			info.setCarPaking_id(id);
			info.setStartTime(startTime);
			info.setEndTime(endTime);
			info.setCarParking_num(end);
			CommonUtils.insertParkingInfo(info);
			// 再做上传
			CommonUtils.UpLoadParkingInfo();

		}

	}

	/**
	 * Decodes the image on the calling thread before any search starts, so mBaseMap is ready when
	 * drawPath runs.
	 */
	private void drawMap(String img, String data, BCKXY withEnd, BCKXY withStart) {
		InputStream is = null;
		try {
			is = new FileInputStream(img);
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmapRecycled();
		mBaseMap = BitmapFactory.decodeStream(is);
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Same coordinates leave nothing to route, so only the bare map is shown and no search
		// thread starts.
		if (withStart.getX() == withEnd.getX()
				&& withStart.getY() == withEnd.getY()) {

			mMapView.setImageBitmap(mBaseMap);
			mMapView.move2Center();
			BCKDialog.closeDialog();
		} else {
			// withEnd becomes the search objective and withStart the start, matching
			// SearchHelper.search's order.
			search(data, new Point(withEnd.getX(), withEnd.getY()),
					new Point(withStart.getX(), withStart.getY()));
		}
	}

	@Override
	public void onDestroy() {
		bitmapRecycled();
		super.onDestroy();
	}

	private void bitmapRecycled() {
	}

	@Override
	public void onBackPressed() {
		bitmapRecycled();
		super.onBackPressed();
	}

}
