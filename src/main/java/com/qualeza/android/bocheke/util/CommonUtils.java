/*
 * Static helpers for the parking app, grouped by concern. Parking maps and pending parking records
 * live in the parking_map and parking_info tables of the database reached through
 * BochekeApplication, and each operation closes it again when done. Network calls go through
 * HttpUtils; their JSON replies pass through ParserManager, and parserStatus turns the status into
 * an empty string when the code is "0", which callers read as success. Other groups cover text and
 * time formatting, rounded bitmaps, file download and unzip, lift and floor lookup in a parking
 * JSON config, dialogs, and the handoff to BaiduNaviManager navigation.
 */
package com.qualeza.android.bocheke.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BNavigatorActivity;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.BCKXY;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.beans.CityBean;
import com.qualeza.android.bocheke.beans.NewsEntity;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.RecommendAppBean;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.beans.UpLoadCarParkingInfo;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.user.BindPhoneActivity;
import com.qualeza.android.bocheke.user.BindPlateActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class-wide suppression covers the raw Comparator in TimeComparator and the raw
 * JSONObject.keys() iterator used in searchNearestLiftByManhattan.
 */
@SuppressWarnings("unchecked")
public class CommonUtils {
	/**
	 * Picks the corner radius as a fraction of a side length; angle2float does the conversion.
	 */
	public enum ANGLE {
		HALF, QUARTER, ONE_EIGHTH, ONE_SIXTEENTH, ONE_THIRTY_TWO
	}

	/**
	 * Treats null as empty. For a String, it is empty when it is "" or the literal text "null".
	 * For a TextView, it is empty when its trimmed text is "". Any other non-null object is never
	 * empty.
	 */
	public static boolean isEmpty(Object object) {
		if (object != null) {
			if (object instanceof CharSequence) { // validate whether null or
													// empty
				CharSequence sequence = (CharSequence) object;
				// The equals checks are called on the String literals, so they match only when the
				// sequence is a String with that content.
				if (sequence == null || "".equals(sequence) || "null".equals(sequence)) {
					return true;
				}
			} else {
				if (object instanceof TextView) { // validate whether text is
													// empty
					TextView textView = (TextView) object;
					// Trimming means a TextView holding only spaces counts as empty.
					if (textView == null || "".equals(textView.getText().toString().trim()))
						return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * convert InputStream To String
	 */
	public static String convertStreamToString(InputStream is) {

		// Uses the platform default charset. readLine drops line terminators, so lines are joined
		// with no separator: "a\nb" becomes "ab".
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed even after a read error, and whatever text was read so far
				// is still returned.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Runs "chmod <permission> <path>" as a separate process and returns without waiting for it or
	 * checking its exit status. Only an IOException from starting the process is caught and
	 * printed.
	 */
	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each formatTime method makes a new SimpleDateFormat per call, so no formatter is shared
	 * between threads. A time of zero or below formats the current time instead.
	 */
	public static String formatTime4News(long time) {
		SimpleDateFormat sf = new SimpleDateFormat("MM月dd日 HH:mm");
		if (time <= 0)
			return sf.format(new Date(System.currentTimeMillis()));
		return sf.format(new Date(time));
	}
	
	/**
	 * Two-digit year, then month, day, hour and minute, separated by hyphens.
	 */
	public static String formatTime5News(long time){
		SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd-HH-mm");
		if (time <= 0)
			return sf.format(new Date(System.currentTimeMillis()));
		return sf.format(new Date(time));
	}

	public static String formatTime4Area(long time) {
		SimpleDateFormat sf = new SimpleDateFormat("MM月dd日");
		if (time <= 0)
			return sf.format(new Date(System.currentTimeMillis()));
		return sf.format(new Date(time));
	}

	public static String formatTime4Expire(long time) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		if (time <= 0)
			return sf.format(new Date(System.currentTimeMillis()));
		return sf.format(new Date(time));
	}

	/**
	 * convert Map<String,String> to List<NameValuePair>
	 * 
	 * @param params
	 *            must be a map
	 * @return list
	 */
	public static List<NameValuePair> convertToList(Map<String, String> params) {
		List<NameValuePair> lParams = new ArrayList<NameValuePair>();
		if (params != null && params.size() > 0) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				lParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			return lParams;
		}
		return lParams;
	}

	/**
	 * validate password
	 * 
	 * @param passwd
	 * @return
	 */
	public static boolean checkPasswd(String passwd) {
		// \w allows only letters, digits and underscore, and the anchors require the whole string
		// to be 5 to 31 of them. A null passwd throws NullPointerException.
		String regex = "^\\w{5,31}$"; // validate 5-31 password
		return passwd.matches(regex);
	}

	public static boolean checkUserName(String username) {
		// matches() must cover the whole string, so the length is 5 to 19 characters drawn from
		// letters, digits, underscore, @ and dot.
		String regex = "[A-Za-z0-9_@.]{5,19}"; // validate 5-19 username
		return username.matches(regex);
	}

	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is in the CONNECTED state.
	 * It returns false when the service or the list is null.
	 */
	public static boolean isConnectingToInternet(Context mContext) {

		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Keeps the full size of the bitmap. A rounded rectangle is drawn in an opaque colour, then
	 * the source is drawn with SRC_IN, so only the pixels inside the rounded shape survive. A null
	 * input or an OutOfMemoryError during allocation returns null.
	 */
	public static Bitmap toRoundCorner(final Bitmap bitmap, boolean original_size, ANGLE angle) {
		Bitmap roundImage = null;
		if (bitmap == null) {

		} else {
			int width = bitmap.getWidth(); // 得到图像的宽，高
			int height = bitmap.getHeight();

			// create new bitmap and canvas(画布), paint(画笔item), rectangle(矩形)
			try {
				// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
				roundImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				return roundImage;
			}
			Canvas canvas;
			try {
				canvas = new Canvas(roundImage);
			} catch (NullPointerException e) {
				return null;
			}
			Paint paint = new Paint();
			Rect rectangle = new Rect(0, 0, width, height);
			RectF rectF = new RectF(rectangle);

			paint.setAntiAlias(true); // 设置画笔无锯齿

			// Clears the canvas to fully transparent before drawing the mask.
			canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

			// Only the alpha of this colour matters, because SRC_IN keeps source pixels wherever
			// the mask is opaque.
			paint.setColor(0xff424242);

			// The radius is taken from the width for both axes. For example, a width of 120 with
			// QUARTER gives a radius of 30.
			canvas.drawRoundRect(rectF, angle2float(width, angle), angle2float(width, angle), paint);

			// 以Mode.SRC_IN模式合并bitmap和已经画好的圆角矩形
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			// The source and destination rectangles are the same, so the bitmap is drawn 1:1 with
			// no scaling.
			canvas.drawBitmap(bitmap, rectangle, rectangle, paint);
		}
		return roundImage;
	}

	/**
	 * create round corner bitmap
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, ANGLE angle) {
		Bitmap roundImage = null;
		if (bitmap == null) {

		} else {
			int sideSize;
			if (bitmap.getWidth() < bitmap.getHeight()) {
				sideSize = bitmap.getWidth();
			} else {
				sideSize = bitmap.getHeight();
			}

			// create new bitmap and canvas(画布), paint(画笔item), rectangle(矩形)
			try {
				roundImage = Bitmap.createBitmap(sideSize, sideSize, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				return roundImage;
			}
			Canvas canvas;
			try {
				canvas = new Canvas(roundImage);
			} catch (NullPointerException e) {
				return null;
			}
			Paint paint = new Paint();
			Rect rectangle = new Rect(0, 0, sideSize, sideSize);
			RectF rectF = new RectF(rectangle);

			paint.setAntiAlias(true); // 设置画笔无锯齿

			canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

			paint.setColor(0xff424242);

			canvas.drawRoundRect(rectF, angle2float(sideSize, angle), angle2float(sideSize, angle), paint);

			// 以Mode.SRC_IN模式合并bitmap和已经画好的圆角矩形
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			// With equal rectangles starting at 0,0, only the top-left sideSize square of the
			// source is copied, and the rest is cut off.
			canvas.drawBitmap(bitmap, rectangle, rectangle, paint);
		}
		return roundImage;
	}

	/**
	 * Uses integer division before widening to float, so any fraction is dropped. For example,
	 * sideSize 30 with QUARTER gives 7.0, not 7.5. The default branch leaves a radius of 0, which
	 * means square corners.
	 */
	public static float angle2float(int sideSize, ANGLE angle) {
		float f = 0;
		switch (angle) {
		case HALF:
			f = sideSize / 2;
			break;
		case QUARTER:
			f = sideSize / 4;
			break;
		case ONE_EIGHTH:
			f = sideSize / 8;
			break;
		case ONE_SIXTEENTH:
			f = sideSize / 16;
			break;
		case ONE_THIRTY_TWO:
			f = sideSize / 32;
			break;

		default:
			break;
		}
		return f;
	}

	/*
	 * 获取屏幕宽度
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth() {
		// Reads the default display through the application context. The window-manager display
		// size can differ from the DisplayMetrics values used by getWindowWidth.
		return ((WindowManager) BochekeApplication.getApplication().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
	}

	/*
	 * 获取屏幕高度
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenHeight() {
		return ((WindowManager) BochekeApplication.getApplication().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();
	}

	/**
	 * 根据名字去获取资源id
	 * 
	 * @param context
	 * @param str
	 *            名字是相似的,以此来区别图片,例如a_1.png,a_2.png
	 * @param index
	 *            切换成第index张图
	 * @return
	 */
	public static int getDrawableId(Context context, String str, int index) {
		// str is a format pattern. For example, "a_%d" with index 2 gives the name "a_2", which is
		// looked up as a drawable in this package. A missing name gives 0 from getIdentifier.
		return context.getResources().getIdentifier(String.format(str, index), "drawable", context.getPackageName());
	}

	public static boolean showSliding() {
		return true;
	}

	/**
	 * 判断文件是否存在，以及文件的大小是否为0
	 * 
	 * @param filePath
	 *            文件位置
	 * @return true 为 空, false为 有数据
	 */
	private static boolean isEmptyFile(String filePath) {
		if (!isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists() && file.isFile() && file.length() != 0) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Deletes any existing row with the same parking_name first, so each name keeps at most one
	 * row. The database is closed after the delete and again after the insert. It returns true
	 * when insert gives a positive row id; insert gives -1 on failure.
	 */
	public static boolean insertParkingData(long parkingId, String parkingName, String parkingData, String parkingMapping, String parkingImg) {
		deleteParkingDataByName(parkingName);
		ContentValues values = new ContentValues();
		values.put("parking_id", parkingId);
		values.put("parking_name", parkingName);
		values.put("parking_data", parkingData);
		values.put("parking_mapping", parkingMapping);
		values.put("parking_img", parkingImg);

		long id = BochekeApplication.getDataBase().insert("parking_map", null, values);
		BochekeApplication.getDataBase().close();
		return id > 0;
	}

	public static boolean deleteParkingDataById(long id) {
		// parking_id is bound as text through id + "", so SQLite compares it as a string
		// parameter.
		int deleteId = BochekeApplication.getDataBase().delete("parking_map", "parking_id=?", new String[] { id + "" });
		BochekeApplication.getDataBase().close();
		return deleteId > 0;
	}

	private static boolean deleteParkingDataByName(String parkingName) {
		int deleteId = BochekeApplication.getDataBase().delete("parking_map", "parking_name=?", new String[] { parkingName + "" });
		BochekeApplication.getDataBase().close();
		return deleteId > 0;
	}

	private static boolean deleteParkingInfo(long id) {
		// Removes one pending parking record by its local _id after a successful upload.
		int deleteId = BochekeApplication.getDataBase().delete("parking_info", "_id=?", new String[] { id + "" });
		BochekeApplication.getDataBase().close();
		return deleteId > 0;
	}

	/** 检查原生态地图是否存在 */
	public static void checkNativeMaps(List<CarParkingListItem> mCarParkingListItems) {
		// Updates each item in place. Items whose three map files are all present get their paths
		// set and are marked as existing.
		for (int i = 0; i < mCarParkingListItems.size(); i++) {
			CarParkingListItem item = mCarParkingListItems.get(i);
			checkNativeMap(item);
		}
	}

	/** 检查原生态地图是否存在,如果存在，则把文件路径添加到item里 */
	public static void checkNativeMap(CarParkingListItem item) {
		checkNative(item);
	}

	/**
	 * A map is usable only when all three columns are non-empty and each one points to an
	 * existing, non-empty file. Otherwise it returns false and leaves the item untouched. Only the
	 * first row for the id is read.
	 */
	private static boolean checkNative(CarParkingListItem item) {
		Cursor mCursor = BochekeApplication.getDataBase().query("parking_map", new String[] { "parking_data", "parking_mapping", "parking_img" }, "parking_id=?",
				new String[] { item.getId() + "" }, null, null, null, null);
		try {
			if (mCursor.moveToFirst()) {
				String parking_data = mCursor.getString(mCursor.getColumnIndex("parking_data"));
				if (isEmpty(parking_data)) {
					return false;
				} else {
					if (isEmptyFile(parking_data))
						return false;
				}
				String parking_mapping = mCursor.getString(mCursor.getColumnIndex("parking_mapping"));
				if (isEmpty(parking_mapping)) {
					return false;
				} else {
					if (isEmptyFile(parking_mapping))
						return false;
				}
				String parking_img = mCursor.getString(mCursor.getColumnIndex("parking_img"));
				if (isEmpty(parking_img)) {
					return false;
				} else {
					if (isEmptyFile(parking_img))
						return false;
				}
				item.setParking_data(parking_data);
				item.setParking_img(parking_img);
				item.setParking_mapping(parking_mapping);
				item.setExist(true);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关数据库
			try {
				mCursor.close();
				BochekeApplication.closeDataBase();
			} catch (Exception e) {
				e.printStackTrace();
				// A failure while closing changes the result to false, even after a true was about
				// to be returned.
				return false;
			}
		}
		return false;
	}

	/**
	 * Stores one parking session locally so UpLoadParkingInfo can send it later. The row stays
	 * until the server confirms it.
	 */
	public static boolean insertParkingInfo(UpLoadCarParkingInfo upLoadInfo) {
		ContentValues values = new ContentValues();
		values.put("parking_id", upLoadInfo.getCarPaking_id());
		values.put("parking_code", upLoadInfo.getCarParking_num());
		values.put("start_time", upLoadInfo.getStartTime());
		values.put("end_time", upLoadInfo.getEndTime());
		long id = BochekeApplication.getDataBase().insert("parking_info", null, values);
		BochekeApplication.getDataBase().close();
		return id > 0;
	}

	/**
	 * Does nothing when no network is connected. Otherwise it sends one request per stored row;
	 * each request deletes its own row on success, so rows that fail are retried on the next call.
	 */
	public static void UpLoadParkingInfo() {
		if (!isConnectingToInternet(BochekeApplication.getApplication()))
			return;
		List<UpLoadCarParkingInfo> carParkingInfos = searchParkingInfo();
		if (carParkingInfos != null && carParkingInfos.size() != 0) {
			for (int i = 0; i < carParkingInfos.size(); i++) {
				UpLoad(carParkingInfos.get(i));
			}
		}

	}

	/**
	 * duration is the absolute gap between start and end in seconds, using integer division. For
	 * example, start 1000 and end 61000 give "60".
	 */
	private static void UpLoad(final UpLoadCarParkingInfo info) {
		RequestParams params = new RequestParams();
		params.put("date", info.getStartTime() + "");
		params.put("duration", Math.abs(info.getEndTime() - info.getStartTime()) / 1000 + "");
		params.put("parking", info.getCarPaking_id() + "");
		params.put("parkNumber", info.getCarParking_num());

		HttpUtils.post("http://service.parking.example/parking", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Logger.e("bck", "bck  upload fail error :" + error.toString());
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Logger.e("bck", "upload response :" + response);
				Map<String, Object> map = ParserManager.paser(response.toString(), null, null);
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				String statusMsg = parserStatus(status);
				// A non-empty status message means the server rejected the record, so the local
				// row is kept for a later retry.
				if (!isEmpty(statusMsg))
					return;
				Logger.e("bck", "bck  上传车场数据成功 car_Num:" + info.getCarParking_num());
				deleteParkingInfo(info.getDb_id());
			}
		});
	}

	/** 城市列表（同地图页的请求），供选择城市和默认城市使用 */
	public static void downLoadCityList() {
		RequestParams params = new RequestParams();
		params.put("type", "CITY");
		params.put("rows", Integer.MAX_VALUE + "");
		HttpUtils.get("http://service.api.example/common/region", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Logger.e("bck", "bck  city list fail error :" + error.toString());
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Map<String, Object> map = ParserManager.paser(response.toString(), null, null);
				if (isEmpty(parserStatus((Status) map.get(ParserManager.KEY_STATUS))))
					BochekeApplication.saveCityList(response.optJSONObject("data"));
			}
		});
	}

	/**
	 * Reads every row of parking_info, with no filter, into beans that carry the local _id so each
	 * upload can delete its own row. This method does not close the cursor or the database.
	 */
	private static List<UpLoadCarParkingInfo> searchParkingInfo() {
		Cursor mCursor = BochekeApplication.getDataBase().query("parking_info", null, null, null, null, null, null);
		List<UpLoadCarParkingInfo> infos = new ArrayList<UpLoadCarParkingInfo>();
		while (mCursor.moveToNext()) {
			UpLoadCarParkingInfo info = new UpLoadCarParkingInfo();
			info.setDb_id(mCursor.getLong(mCursor.getColumnIndex("_id")));
			info.setCarPaking_id(mCursor.getLong(mCursor.getColumnIndex("parking_id")));
			info.setCarParking_num(mCursor.getString(mCursor.getColumnIndex("parking_code")));
			info.setStartTime(mCursor.getLong(mCursor.getColumnIndex("start_time")));
			info.setEndTime(mCursor.getLong(mCursor.getColumnIndex("end_time")));
			infos.add(info);
		}
		return infos;
	}

	/**
	 * Strips NUL characters and spaces, then requires one letter followed by four digits. It
	 * returns the first two characters, so "A0001" gives "A0". Any other code gives null.
	 */
	public static String parserParkingName(String parkingCode) {
		parkingCode = parkingCode.replaceAll("\0", "");
		parkingCode = parkingCode.replaceAll(" ", "");
		boolean isCarNum = checkCarNum(parkingCode);
		if (!isCarNum)
			return null;
		String name = parkingCode.substring(0, 2);
		return name;
	}

	/**
	 * Uses the same cleaning and check as parserParkingName but returns characters 2 to 4, so
	 * "A0001" gives "001". This is the key used to find the spot in the BCKXY map.
	 */
	public static String parserParkingNum(String parkingCode) {
		parkingCode = parkingCode.replaceAll("\0", "");
		parkingCode = parkingCode.replaceAll(" ", "");
		boolean isCarNum = checkCarNum(parkingCode);
		if (!isCarNum)
			return null;
		String subName = parkingCode.substring(2, 5);
		return subName;
	}

	public static boolean checkCarNum(String carNum) {
		// The length check is redundant with the regex, because the pattern already matches
		// exactly five characters.
		String reg = "[a-zA-Z]{1}[0-9]{4}";
		return carNum.length() == 5 && carNum.matches(reg);
	}

	/**
	 * 查询原生地图表，如果有 返回parking_id ,否则返回-1
	 */
	public static long getParkingIdByParkingCode(String parkingCode) {
		// The parking code is matched against the parking_name column. The first matching row's
		// parking_id is returned, and -1 is returned when there is no match, on an exception, or
		// when closing fails.
		Cursor mCursor = BochekeApplication.getDataBase().query("parking_map", new String[] { "parking_id" }, "parking_name=?", new String[] { parkingCode }, null, null, null, null);
		try {
			if (mCursor.moveToFirst()) {
				long parkingId = mCursor.getLong(mCursor.getColumnIndex("parking_id"));
				return parkingId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关数据库
			try {
				mCursor.close();
				BochekeApplication.closeDataBase();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		return -1;
	}

	/**
	 * 得到所有下载的原生地图
	 */
	public static List<CarParkingListItem> getAllDownLoadData() {
		// Lists every downloaded map by id and name. The empty selection string and the empty
		// argument array select all rows. This method does not close the cursor or the database.
		Cursor mCursor = BochekeApplication.getDataBase().query("parking_map", new String[] { "parking_name", "parking_id" }, "", new String[] {}, null, null, null, null);
		List<CarParkingListItem> items = new ArrayList<CarParkingListItem>();
		try {
			while (mCursor.moveToNext()) {
				CarParkingListItem item = new CarParkingListItem();
				item.setId(mCursor.getLong(mCursor.getColumnIndex("parking_id")));
				item.setName(mCursor.getString(mCursor.getColumnIndex("parking_name")));
				items.add(item);
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * 查询原生地图表，查询到是否存在，如果存在，返回 parking_img，parking_mapping，parking_data，如果出现异常或者不存在，则返回空
	 */
	public static Map<String, String> getParkingMappingData(String parkingName) {
		// Applies the same three-file check as checkNative, but looks up by name. It returns a map
		// keyed by the column names, or null when any file is missing or empty, on an error, or
		// when closing fails.
		Cursor mCursor = BochekeApplication.getDataBase().query("parking_map", new String[] { "parking_data", "parking_mapping", "parking_img" }, "parking_name=?",
				new String[] { parkingName }, null, null, null, null);
		try {
			if (mCursor.moveToFirst()) {
				// parking_img,parking_mapping,parking_data
				String parking_data = mCursor.getString(mCursor.getColumnIndex("parking_data"));
				if (isEmpty(parking_data)) {
					return null;
				} else {
					if (isEmptyFile(parking_data))
						return null;
				}
				String parking_mapping = mCursor.getString(mCursor.getColumnIndex("parking_mapping"));
				if (isEmpty(parking_mapping)) {
					return null;
				} else {
					if (isEmptyFile(parking_mapping))
						return null;
				}
				String parking_img = mCursor.getString(mCursor.getColumnIndex("parking_img"));
				if (isEmpty(parking_img)) {
					return null;
				} else {
					if (isEmptyFile(parking_img))
						return null;
				}

				Map<String, String> map = new HashMap<String, String>();

				map.put("parking_img", parking_img);
				map.put("parking_mapping", parking_mapping);
				map.put("parking_data", parking_data);
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关数据库
			try {
				mCursor.close();
				BochekeApplication.closeDataBase();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Runs the download on the caller's thread, so it must not be called on the main thread. It
	 * reports through handler: what=1 with arg1 as a percentage when the percentage changes,
	 * what=2 with the full saved path in obj when done, and what=3 on any IOException.
	 */
	public static void downloadUrl(String downloadUrl, String savePath, String fileName, Handler handler) {
		try {
			File file_dir = new File(savePath);
			if (!file_dir.exists())
				file_dir.mkdirs();
			File file = new File(savePath, fileName);
			URL url = new URL(downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();

			Log.d("LM", "下载开始  文件名" + "=" + file.getAbsoluteFile());
			Log.v("LM", "code  " + connection.getResponseCode());
			InputStream is = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int len;
			int readed = 0;
			int progress = 0;
			// getContentLength returns -1 when the server sends no length, and that case is
			// handled in the loop below.
			long fileLength = connection.getContentLength();
			Logger.e("bck", "bck  fileLength:"+fileLength);
			FileOutputStream fos = new FileOutputStream(file);
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
				readed += len;
				// 无长度（-1）或长度为 0 时不报进度
				int newProgress = fileLength > 0 ? (int) (readed * 100L / fileLength) : progress;
				// progress is never updated after this comparison, so a message is sent for every
				// buffer whose percentage is not 0, not only when it changes.
				if (newProgress != progress) {
					Message message1 = new Message();
					message1.what = 1;
					message1.arg1 = newProgress;
					handler.sendMessage(message1);
					Log.i("LM", "进度" + newProgress);
				}
			}
			fos.close();
			connection.disconnect();
			Message message2 = new Message();
			message2.what = 2;
			// The path sent in obj is rebuilt with "/" from savePath and fileName. It is not taken
			// from the File object.
			message2.obj = savePath + "/" + fileName;
			handler.sendMessage(message2);
			Log.i("LM", "下载完成");
		} catch (IOException e) {
			Message message3 = new Message();
			message3.what = 3;
			handler.sendMessage(message3);
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file into memory and decodes it as UTF-8. It returns "" when the file is
	 * missing or cannot be read, so an empty file and a failure look the same.
	 */
	public static String readFile2String(String filePath) {
		String string = "";
		FileInputStream in = null;
		try {
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream baos = null;
			in = new FileInputStream(filePath);
			baos = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			string = baos.toString("UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return string;
	}

	/**
	 * zipfolder 压缩包
	 * 
	 * @param zipFileString
	 *            要解压的文件 （/storage/emulated/0/withPlain.zip）
	 * @param outPathString
	 *            解压到的文件 （/storage/emulated/0/）
	 */
	public static ArrayList<String> UnZipFolder(Handler handler, String zipFileString, String outPathString) {
		ArrayList<String> fileList = new ArrayList<String>();
		try {
			ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
			// Every target is checked with isInsideFolder against this directory, so an entry such
			// as "../x" that resolves outside it is skipped.
			File outDir = new File(outPathString + File.separator);
			ZipEntry zipEntry;
			String szName = "";
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				Logger.e("bck", "bck   szName :" + szName);
				if (zipEntry.isDirectory()) {
					// get the folder name of the widget
					szName = szName.substring(0, szName.length() - 1);
					File folder = new File(outPathString + File.separator + szName);
					if (!isInsideFolder(outDir, folder)) {
						continue;
					}
					if (!(szName.contains("MACOSX") || szName.contains("DS_Store"))) {
						fileList.add((outPathString + File.separator + szName));
						folder.mkdirs();
					}
				} else {
					if (szName.contains("MACOSX") || szName.contains("DS_Store")) {

					} else {
						File file = new File(outPathString + File.separator + szName);
						if (!isInsideFolder(outDir, file)) {
							continue;
						}
						File parentFiles = file.getParentFile();
						if (!parentFiles.exists()) {
							parentFiles.mkdirs();
						}
						// createNewFile keeps an existing file, and the FileOutputStream then
						// truncates it, so a repeated extraction overwrites earlier content.
						file.createNewFile();
						// get the output stream of the file
						FileOutputStream out = new FileOutputStream(file);
						int len;
						byte[] buffer = new byte[1024];
						// read (len) bytes into buffer
						while ((len = inZip.read(buffer)) != -1) {
							// write (len) byte from buffer at the position 0
							out.write(buffer, 0, len);
							out.flush();
						}
						out.close();
					}
				}
			}
			File zipfile = new File(zipFileString);
			zipfile.delete();
			inZip.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileList;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. A separator is added to
	 * both paths, so the folder itself matches while a sibling that only shares the prefix does
	 * not. For example, base "/out/" does not accept "/outer/a/".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		String path = file.getCanonicalPath() + File.separator;
		return path.startsWith(base);
	}

	/**
	 * Stores the list as one fastjson string under the key "native_app" in the preferences file of
	 * the same name. commit() writes it synchronously.
	 */
	public static void saveNativeApp(List<RecommendAppBean> appBeans) {
		SharedPreferences sp = BochekeApplication.getApplication().getSharedPreferences("native_app", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("native_app", JSON.toJSONString(appBeans));
		edit.commit();
	}

	/**
	 * Returns null when nothing has been saved yet. Otherwise it returns the list parsed back from
	 * the stored JSON.
	 */
	public static List<RecommendAppBean> getNativeApp() {
		SharedPreferences sp = BochekeApplication.getApplication().getSharedPreferences("native_app", Context.MODE_PRIVATE);
		String appString = sp.getString("native_app", "");
		if (!isEmpty(appString))
			return JSON.parseArray(appString, RecommendAppBean.class);
		return null;
	}

	/**
	 * Returns "" for code "0" and otherwise the server message. Callers treat an empty result as
	 * success. A null status throws NullPointerException.
	 */
	public static String parserStatus(Status status) {
		String code = status.getCode();
		if ("0".equals(code)) {
			return "";
		} else {
			return status.getMessage();
		}
	}

	/**
	 * Returns "" if the package cannot be found, which does not happen for the app's own package
	 * name.
	 */
	public static String getVersionName(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * versionCode is the integer field of PackageInfo. The fallback on failure is 0.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
			return versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * time is in minutes and is shown as zero-padded hours and minutes. For example, 125 gives
	 * "02:05" and 600 gives "10:00". Hours of 100 or more are not cut off, so 6000 gives "100:00".
	 */
	public static String parserTime(int time) {
		int hour = time / 60;
		int min = time % 60;
		String hourString;
		String minString;
		if (hour < 10) {
			hourString = "0" + hour;
		} else {
			hourString = "" + hour;
		}
		if (min < 10) {
			minString = "0" + min;
		} else {
			minString = "" + min;
		}
		return hourString + ":" + minString;
	}

	/**
	 * Changes every backslash to a forward slash. Null, "" and "null" all give "".
	 */
	public static String decodeURL(String url) {
		if (isEmpty(url))
			return "";
		return url.replace("\\", "/");
	}

	/**
	 * recycle is skipped for a null or already recycled bitmap. runFinalization is called in every
	 * case.
	 */
	public static void bitmapRecycled(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.runFinalization();
	}

	/**
	 * Needs a focused view, because its window token is what the keyboard is hidden from. Without
	 * focus the method does nothing.
	 */
	public static void hideSoftkeyboard(Activity mActivity) {
		if (mActivity != null && mActivity.getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mInputMethodManager != null) {
				mInputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Sorts the list in place by modified time, oldest first, then groups entries by calendar day
	 * using the keys from getDayOfYear. The outer loop visits every key from the earliest to the
	 * latest and keeps only the days that have entries. An empty list throws from get(0).
	 */
	public static List<List<NewsEntity>> splitTime(List<NewsEntity> newsEntities) {
		Collections.sort(newsEntities, new TimeComparator());
		List<List<NewsEntity>> newEntities = new ArrayList<List<NewsEntity>>();
		int start = getDayOfYear(newsEntities.get(0).getModifiedTime());
		int end = getDayOfYear(newsEntities.get(newsEntities.size() - 1).getModifiedTime());
		// With exactly two entries, both go into one group even if they fall on different days.
		if (newsEntities != null && newsEntities.size() == 2) {
			List<NewsEntity> newList = new ArrayList<NewsEntity>();
			for (int j = 0; j < newsEntities.size(); j++) {
				newList.add(newsEntities.get(j));
			}
			if (newList != null && newList.size() > 0) {
				newEntities.add(newList);
			}
			return newEntities;
		}
		// Keys run up to year*1000 + 366, so a range that crosses a year walks through the key gap
		// between the years, and those empty days produce no group.
		for (int i = start; i < end + 1; i++) {
			List<NewsEntity> newList = new ArrayList<NewsEntity>();
			for (int j = 0; j < newsEntities.size(); j++) {
				if (i == getDayOfYear(newsEntities.get(j).getModifiedTime())) {
					newList.add(newsEntities.get(j));
				}
			}
			if (newList != null && newList.size() > 0) {
				newEntities.add(newList);
			}
		}

		return newEntities;
	}

	/**
	 * Orders by modified time in ascending order. Comparing explicitly avoids the int overflow
	 * that subtracting two long values could cause.
	 */
	public static class TimeComparator implements Comparator {

		@Override
		public int compare(Object arg1, Object arg2) {
			NewsEntity entity1 = (NewsEntity) arg1;
			NewsEntity entity2 = (NewsEntity) arg2;
			if (entity1.getModifiedTime() > entity2.getModifiedTime()) {
				return 1;
			} else if (entity1.getModifiedTime() < entity2.getModifiedTime()) {
				return -1;
			}
			return 0;
		}

	}

	/**
	 * Combines year and day into one sortable key, year*1000 + day of year. The second day of year
	 * Y gives Y*1000 + 2, which is always greater than any day of year Y-1. The default time zone
	 * decides where each day starts.
	 */
	private static int getDayOfYear(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(time));
		// 带上年份，跨年的新闻也按先后排日
		int day = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
		return day;
	}

	/** 判断sdcard是否可用 */
	public static boolean IsCanUseSdCard() {
		try {
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 删除文件或目录 */
	public static void DeleteFile(File file) {
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				if (files == null || files.length == 0) {
					file.delete();
					return;
				}
				for (File file2 : files) { // 遍历目录下所有的文件
					DeleteFile(file2); // 把每个文件用这个方法进行迭代
				}
				file.delete(); // 删除文件夹
			}
		}
	}

	/** 得到城市列表 */
	public static List<CityBean> parserCity() {
		// Expects the cached string to be a JSON object with a "list" array of city objects.
		// Missing fields get the opt defaults: false, 0 or "". Malformed JSON returns null rather
		// than an empty list.
		String jsonString = BochekeApplication.getCityList();
		List<CityBean> cityBeans = new ArrayList<CityBean>();
		try {
			JSONObject object = new JSONObject(jsonString);
			JSONArray array = object.optJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CityBean bean = new CityBean();
				bean.setDirectly(obj.optBoolean("directly"));
				bean.setId(obj.optLong("id"));
				bean.setName(obj.optString("name"));
				bean.setPinyin(obj.optString("pinyin"));
				bean.setType(obj.optString("type"));
				cityBeans.add(bean);
			}
			return cityBeans;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Searches the cached parking JSON's "data" array for the first object whose "keys" text
	 * contains both keys as substrings, and returns that object. It returns null when nothing
	 * matches or the JSON cannot be parsed.
	 */
	public static JSONObject isMultiParking(String startKey, String endKey) {
		String jsonString = BochekeApplication.getParking();
		JSONObject js;
		try {
			js = new JSONObject(jsonString);
			if (js == null || js.optJSONArray("data") == null)
				return null;
			JSONArray jsonArray = js.optJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				if (object == null)
					continue;
				// getString throws when "keys" is missing, which ends the whole search with null
				// instead of skipping that entry.
				String keys = object.getString("keys");
				if (isEmpty(keys))
					continue;
				if (keys.contains(startKey) && keys.contains(endKey)) {
					return object;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 根据起始点找到距离目的地最近的电梯 */
	public static String[] searchNearestLiftByManhattan(String parkingCode, Map<String, BCKXY> maps, JSONObject js) {
		String[] resultKeys = new String[] { "", "" };
		int temp = Integer.MAX_VALUE;
		String parkingName = CommonUtils.parserParkingName(parkingCode);
		String mapKey = CommonUtils.parserParkingNum(parkingCode);
		BCKXY bcKxy = maps.get(mapKey);
		if (bcKxy == null)
			return new String[] { "", "" };
		JSONObject json = js.optJSONObject(parkingName);
		if (json == null)
			return new String[] { "", "" };
		Iterator<String> i = json.keys();
		while (i.hasNext()) {
			String tempKey = i.next();
			try {
				// Keys that are not numbers, such as "floors", are skipped, so only lift entries
				// are measured.
				Integer.valueOf(tempKey);
			} catch (Exception e) {
				continue;
			}
			String valueKey = json.optString(tempKey);
			if (isEmpty(valueKey)) {
				continue;
			}
			BCKXY tempBckxy = maps.get(valueKey);
			if (tempBckxy == null) {
				continue;
			}
			// Manhattan distance on the grid. For example, a start at (2,3) is 3 from a lift at
			// (5,3) and 6 from one at (2,9), so the first is kept. With equal distances the first
			// one found stays, because the comparison is strict.
			int mTemp = Math.abs(bcKxy.getX() - tempBckxy.getX()) + Math.abs(bcKxy.getY() - tempBckxy.getY());
			if (temp > mTemp) {
				temp = mTemp;
				resultKeys[0] = tempKey;
			}
		}
		// When no lift was found, resultKeys[0] is still "". The empty check that follows then
		// returns the empty pair.
		String tempKey2 = json.optString(resultKeys[0]);
		if (isEmpty(tempKey2))
			return new String[] { "", "" };
		resultKeys[1] = tempKey2;
		return resultKeys;
	}

	/**
	 * 获取所有的楼层
	 */
	public static String searchFloorsByCode(String parkingCode, JSONObject js) {
		String parkingName = CommonUtils.parserParkingName(parkingCode);
		JSONObject json = js.optJSONObject(parkingName);
		if (json == null)
			return "";
		String floors = json.optString("floors");
		return floors;
	}

	/**
	 * 根据输入的车场号（A0001）,和第二个车场的楼层(-1)
	 */
	public static String searchMappingLift(String parkingCode, String secondFloorNO, JSONObject js) {
		if (js == null)
			return "";
		String parkingName = CommonUtils.parserParkingName(parkingCode);
		JSONObject json = js.optJSONObject(parkingName);
		if (json == null)
			return "";
		String liftNo = json.optString(secondFloorNO);
		if (isEmpty(liftNo))
			return "";
		return parkingName + liftNo;
	}

	/**
	 * Re-parses the whole cached city list on every call and returns the first city whose name
	 * matches exactly.
	 */
	public static CityBean getCityBeanByCityName(String cityName) {
		if (isEmpty(cityName))
			return null;
		List<CityBean> list = parserCity();
		if (list == null) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			if (cityName.equals(list.get(i).getName())) {
				return list.get(i);
			}
		}
		return null;
	}

	/**
	 * Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 10dp
	 * at density 1.5 gives 15.5, which becomes 15.
	 */
	public static int dip2px(float dpValue) {
		final float scale = BochekeApplication.getApplication().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Earth's equatorial radius in metres, as defined by WGS-84, so distances come out in metres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	/** 计算两点之间的距离 */
	public static double getDistanceByXY(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		// The haversine form 2*asin(sqrt(...)) stays accurate for very small separations.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * 获取屏幕宽度
	 */

	public static int getWindowWidth(Context context) {
		// DisplayMetrics gives the size in pixels of the display the given context sees.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		return mScreenWidth;
	}

	/**
	 * 获取屏幕密度
	 * 
	 */

	public static int getScreenDensity(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		return densityDpi;
	}

	public static int getWindowHeigh(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int mScreenHeigh = dm.heightPixels;
		return mScreenHeigh;
	}

	/**
	 * 确认方法
	 */
	public static void call(Context activity, View contentView, DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no) {
		if (activity == null)
			return;
		Dialog dialog = new AlertDialog.Builder(activity).setView(contentView).setPositiveButton("确定", yes).setNegativeButton("取消",
				no).create();
		dialog.show();
	}

	/**
	 * 提示确认方法
	 * 
	 * @param activity
	 * @param yes
	 */
	public static void callConfirm(Context activity, String title, String message, DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no) {
		if (activity == null)
			return;
		Dialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("确定", yes)
				.setNegativeButton("取消", no).create();
		dialog.show();
	}

	/**
	 * 提示确认方法
	 * 
	 * @param activity
	 * @param yes
	 */
	public static void callAlert(Context activity, String title, String message, DialogInterface.OnClickListener yes) {
		if (activity == null)
			return;
		Dialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("确定", yes).create();
		dialog.show();
	}

	/**
	 * Milliseconds in one day: 24*60*60*1000 = 86,400,000. The value fits in an int before it is
	 * widened to long.
	 */
	public static long ONE_DAY = 24 * 60 * 60 * 1000;

	/**
	 * Shows two decimals and drops a ".00" ending, so 12.5 gives "12.50" and 12 gives "12". The
	 * dot check assumes a locale whose decimal separator is a dot.
	 */
	public static String optPrice(double price) {
		String priceString = String.format("%.2f", price);
		if (priceString.endsWith(".00")) {
			priceString = priceString.replaceFirst("\\.00", "");
		}
		return priceString;
	}

	public static long changeStringToTime(String data, long retain) {
		// The input must match year-month-day-hour-minute-second separated by hyphens. If parsing
		// fails, time stays 0 and only retain contributes to the result.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		long time = 0;
		try {
			Date mDate = dateFormat.parse(data);
			time = mDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (retain == 0) {
			return time * 1000;
		} else {
			return (time + retain) * 1000;
		}
	}

	/**
	 * Formats epoch milliseconds as a date and minutes in the default time zone.
	 */
	public static String date2String4OrderCar(long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dateFormat.format(new Date(time));
	}

	/**
	 * 开始导航 startLatitude：起点地址纬度 startLongtitude：起点地址经度 lastLatitude：终点地址纬度
	 * lastLongtitude：终点地址经度 startName：起始点地址 lastName:终点地址 parkUrl:停车点图片地址
	 */
	public static void startNavi(final Activity mContext, final int startLatitude, final int startLongtitude,
			final int lastLatitude, final int lastLongtitude, String startName, String lastName, final String parkUrl) {

		// Coordinates arrive as integers in millionths of a degree and must all be non-zero, and
		// both names must be non-empty. Otherwise only a toast is shown. For example, 31230416
		// becomes 31.230416.
		if (startLatitude != 0 && startLongtitude != 0 && lastLatitude != 0 && lastLongtitude != 0 && !TextUtils.isEmpty(startName)
				&& !TextUtils.isEmpty(lastName)) {
			Log.v("LM", "导航  " + startLatitude + "  " + startLongtitude + "  " + lastLatitude + "   " + lastLongtitude
					+ "  " + startName + "  " + lastName);
			// The BNaviPoint constructor takes longitude before latitude. The points are marked as
			// the BD09_MC coordinate type.
			BNaviPoint startPoint = new BNaviPoint(startLongtitude / 1E6, startLatitude / 1E6, startName,
					BNaviPoint.CoordinateType.BD09_MC);
			BNaviPoint endPoint = new BNaviPoint(lastLongtitude / 1E6, lastLatitude / 1E6, lastName,
					BNaviPoint.CoordinateType.BD09_MC);
			BaiduNaviManager.getInstance().launchNavigator(mContext, startPoint, endPoint,
					2, true, 1,
					new BaiduNaviManager.OnStartNavigationListener() {
						@Override
						public void onJumpToNavigator(Bundle configParams) {
							// Passes the navigator's config bundle on, along with the parking
							// image URL and the raw integer latitude and longitude of the
							// destination.
							Intent mIntent = new Intent(mContext, BNavigatorActivity.class);
							mIntent.putExtras(configParams);
							mIntent.putExtra("parkUrl", parkUrl);
							mIntent.putExtra("lat", lastLatitude);
							mIntent.putExtra("lon", lastLongtitude);
							mContext.startActivity(mIntent);
						}

						@Override
						public void onJumpToDownloader() {
						}
					});
		} else {
			Toast.makeText(mContext, "起始点经纬度错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Works the same as DeleteFile except for the first check: a path that is neither a file nor a
	 * directory, including a missing one, is simply skipped.
	 */
	public static void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			file.delete();
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param context
	 *            上下文
	 */
	public static void getUserInfo(final Context context, final CarParkingListItem item, final Class<?> mClass) {
		BCKDialog.show(context);
		RequestParams params = new RequestParams();
		HttpUtils.get("https://passport.parking.example/user/signin", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				BCKDialog.closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				BCKDialog.closeDialog();
				Map<String, Object> map = ParserManager.paser(response.toString(), PersonInfo.class, "user");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);

				// When the status code is not "0", nothing else happens after the dialog is
				// closed.
				if ("0".equals(status.getCode())) {
					// 判断用户是否绑定了手机
					PersonInfo person = (PersonInfo) map.get(ParserManager.KEY_DATA);
					if (TextUtils.isEmpty(person.getProfile().getMobile())) {
						context.startActivity(new Intent(context, BindPhoneActivity.class));
					} else if (item == null) {
						isBindPlate(context, mClass, person);
					} else {
						isBindPlateItem(context, item, mClass, person);
					}
				}
			}

		});
	}

	/**
	 * Opens mClass when the binding list has at least one car. Otherwise it opens
	 * BindPlateActivity with the PersonInfo extra, so the user binds a plate first.
	 */
	private static void isBindPlate(final Context context, final Class<?> mClass, final PersonInfo personInfo) {
		RequestParams params = new RequestParams();
		HttpUtils.get("https://service.parking.example/binding/car", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Logger.e("bck", "bck    content :" + content);
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Map<String, Object> map = ParserManager.paser(response.toString(), null, null);
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				if ("0".equals(status.getCode())) {
					try {
						// A reply without data.list throws JSONException, which is only printed,
						// so no screen is opened.
						JSONArray array = response.getJSONObject("data").getJSONArray("list");
						if (array.length() > 0) {
							context.startActivity(new Intent(context, mClass));
						} else {
							Intent mIntent = new Intent(context, BindPlateActivity.class);
							mIntent.putExtra("personInfo", personInfo);
							context.startActivity(mIntent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});

	}

	/**
	 * Same flow as isBindPlate, except that the target screen also gets the parking item under the
	 * "parkItem" extra.
	 */
	private static void isBindPlateItem(final Context context, final CarParkingListItem item, final Class<?> mClass,
			final PersonInfo personInfo) {
		RequestParams params = new RequestParams();
		HttpUtils.get("https://service.parking.example/binding/car", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Logger.e("bck", "bck    content :" + content);
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {

				Map<String, Object> map = ParserManager.paser(response.toString(), null, null);
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				if ("0".equals(status.getCode())) {
					try {
						JSONArray array = response.getJSONObject("data").getJSONArray("list");
						if (array.length() > 0) {
							Intent mInten = new Intent(context, mClass);
							mInten.putExtra("parkItem", item);
							context.startActivity(mInten);
						} else {
							Intent mIntent = new Intent(context, BindPlateActivity.class);
							mIntent.putExtra("personInfo", personInfo);
							context.startActivity(mIntent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		});
	}

	/** 检查支付宝是否存在 */
	public static boolean isMobile_spExist(Activity mContext) {
		try {
			PackageManager manager = mContext.getPackageManager();
			List<PackageInfo> appList = manager.getInstalledPackages(0);
			for (int i = 0; i < appList.size(); i++) {
				PackageInfo pinfo = appList.get(i);
				Log.v("LM", "app name  " + manager.getApplicationLabel(pinfo.applicationInfo).toString());
				if (manager.getApplicationLabel(pinfo.applicationInfo).toString().equals("支付宝钱包")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
