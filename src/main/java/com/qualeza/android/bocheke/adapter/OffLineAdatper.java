/*
 * Backs a list of parking lots whose offline map packages can be downloaded, viewed or deleted,
 * and filters that list by a typed prefix matched against each lot's pinyin or name. getView
 * chooses each row's buttons from the item's isExist flag and downloadState. A download click
 * starts a per-row worker thread that calls CommonUtils.downloadUrl with a Handler. That Handler
 * updates the progress bar, unzips the finished archive into the map directory and registers each
 * extracted folder, or resets the row on failure. mItems is what the list shows and tempItems is
 * the full list the filter always searches; both are mutated from UI callbacks and the row's
 * Handler, followed by notifyDataSetChanged.
 */
package com.qualeza.android.bocheke.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualeza.android.bocheke.Constants;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class OffLineAdatper extends BaseAdapter {
	/**
	 * List currently shown, which may be a filtered subset; getCount, getItem and getView all read
	 * it.
	 */
	private List<CarParkingListItem> mItems;
	private Context mContext;
	private ListView mListview;
	private LayoutInflater mInflater;
	/**
	 * Full unfiltered list set by the constructor and setData; the filter searches it, and
	 * publishResults falls back to it.
	 */
	private List<CarParkingListItem> tempItems;
	private SearchFilter mAdapterFilter;

	/**
	 * Base directory chosen by getDefaultImage, with "/test/unzip" appended for the copy target.
	 */
	String path = "";

	public OffLineAdatper(Context context, List<CarParkingListItem> datas) {
		this.mItems = datas;
		// Both fields start as the same list reference, so the adapter begins unfiltered.
		this.tempItems = datas;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ListView getListview() {
		return mListview;
	}

	public void setData(List<CarParkingListItem> data) {
		// Replacing both fields drops any active filter result until the filter runs again.
		this.mItems = data;
		this.tempItems = data;
		notifyDataSetChanged();
	}

	public List<CarParkingListItem> getData() {
		return mItems;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final CarParkingListItem item = mItems.get(position);
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.search_off_item, null);
			viewHolder = new ViewHolder();
			viewHolder.btn = (Button) convertView.findViewById(R.id.btn);
			viewHolder.del = (Button) convertView.findViewById(R.id.del_map);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.progress = (TextView) convertView.findViewById(R.id.tv_progress);
			viewHolder.mpProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			viewHolder.downloadLayout = (RelativeLayout) convertView.findViewById(R.id.rl_download);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(item.getName());
		// Everything is hidden first because a recycled convertView may still carry visibility
		// from another item; each branch below re-shows what it needs.
		viewHolder.downloadLayout.setVisibility(View.GONE);
		viewHolder.btn.setVisibility(View.GONE);
		viewHolder.del.setVisibility(View.GONE);
		if (!item.isExist()) {
			viewHolder.btn.setBackgroundResource(R.drawable.download_selector);
			viewHolder.del.setVisibility(View.GONE);
			// A new MyDownLoadThread is created on every bind, but its thread only starts if the
			// button is clicked.
			viewHolder.btn.setOnClickListener(new MyDownLoadThread(item, viewHolder.mpProgressBar, viewHolder.progress,
					viewHolder.downloadLayout, this));
			// State 0 means idle and shows the download button; any other value, such as the 1 set
			// on click, shows the progress layout instead.
			if (item.getDownloadState() == 0) {
				viewHolder.downloadLayout.setVisibility(View.GONE);
				viewHolder.btn.setVisibility(View.VISIBLE);
			} else {
				viewHolder.downloadLayout.setVisibility(View.VISIBLE);
				viewHolder.btn.setVisibility(View.GONE);
			}
		} else {
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Opens the stored map image in any activity that can view images, through a
					// file Uri built from the item's saved path.
					intent.setDataAndType(Uri.fromFile(new File(item.getParking_img())), "image/*");
					mContext.startActivity(intent);
				}
			});
			viewHolder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtils.callConfirm(mContext, "删除", "确定要删除该车场地图吗?", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The database record is removed first; files are deleted and the row
							// reset only if that succeeds and the lot's map folder exists, so a
							// missing folder leaves the row showing as downloaded.
							boolean isSuccess = CommonUtils.deleteParkingDataById(item.getId());
							if (isSuccess) {
								File mapFile = new File(Constants.getMapData_File_Directory(mContext) + "/"
										+ item.getId());
								if (mapFile.exists()) {
									Log.v("LM", "删除车场地图  " + item.getId());
									CommonUtils.DeleteFile(mapFile);
									item.setExist(false);
									item.setDownloadState(0);
									notifyDataSetChanged();
								}
							}
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			});
			// 查看地图view
			viewHolder.btn.setVisibility(View.VISIBLE);
			viewHolder.del.setVisibility(View.VISIBLE);
			viewHolder.btn.setBackgroundResource(R.drawable.seemap_selector);
		}
		return convertView;
	}

	public Filter getFilter() {
		// The filter is created lazily once and reused on later calls.
		if (mAdapterFilter == null) {
			mAdapterFilter = new SearchFilter();
		}
		return mAdapterFilter;
	}

	public void getDefaultImage(Context context) {
		// External storage is used when mounted; otherwise the app-private "updata" directory is
		// used.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = BochekeApplication.getApplication().getDir("updata", Context.MODE_PRIVATE).getPath();

		} else {
			path = Environment.getExternalStorageDirectory().getPath();
		}

		copyBigDataToSD(context, path + "/test/unzip");
	}

	public static void copyBigDataToSD(Context context, String strOutFileName) {
		Log.v("LM", "copy zip  " + strOutFileName);
		try {
			File file = new File(strOutFileName);
			// Creates the whole directory chain before the zip file is created inside it.
			if (!file.exists()) {
				file.mkdirs();
			}
			File myFile = new File(strOutFileName + "/test.zip");
			myFile.createNewFile();

			OutputStream myOutput = new FileOutputStream(myFile.getAbsolutePath());
			InputStream myInput = context.getResources().getAssets().open("test.zip");

			byte[] buffer = new byte[1024];
			// Copies the "test.zip" asset in 1024-byte chunks; the loop ends when read returns 0
			// or -1. I/O errors are only printed.
			int length = myInput.read(buffer);
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}

			myOutput.flush();
			myInput.close();
			myOutput.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	class SearchFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = null;
			if (null != prefix && prefix.length() > 0) {
				results = new FilterResults();
				List<CarParkingListItem> list = new ArrayList<CarParkingListItem>();
				String prefixString = prefix.toString().toLowerCase();
				int prefixLength = prefixString.length();
				for (CarParkingListItem element : tempItems) {
					String strPinYin = element.getPinyin();
					String strHan = element.getName();
					if (!CommonUtils.isEmpty(strPinYin)) {
						// The arrays are sized to the prefix length, and the loop below fills
						// every slot, including the single-character case.
						String[] sharePinYin = new String[prefixLength];
						int[] positionsPinYin = new int[prefixLength];
						if (prefixLength == 1) {
							sharePinYin[0] = prefixString;
							positionsPinYin[0] = strPinYin.indexOf(sharePinYin[0]);
						}
						for (int i = 0; i < prefixString.length(); i++) {
							sharePinYin[i] = prefixString.substring(i, i + 1);
							positionsPinYin[i] = strPinYin.indexOf(sharePinYin[i]);
						}
						if (positionsPinYin[0] == 0) {
							boolean addFlag = true;
							for (int i = 0; i < positionsPinYin.length - 1; i++) {
								if (positionsPinYin[i] != -1 && positionsPinYin[i + 1] >= positionsPinYin[i]) {
									addFlag = true;
								} else {
									addFlag = false;
									break;
								}
							}
							if (addFlag) {
								list.add(element);
								continue;
							}
						}
					}
					// The same test is run on the name only when the pinyin was empty or did not
					// match; the continue statements keep an item from being added twice.
					if (!CommonUtils.isEmpty(strHan)) {
						String[] shareHan = new String[prefixLength];
						int[] positionsHan = new int[prefixLength];
						if (prefixLength == 1) {
							shareHan[0] = prefixString;
							positionsHan[0] = strHan.indexOf(shareHan[0]);
						}
						for (int i = 0; i < prefixString.length(); i++) {
							shareHan[i] = prefixString.substring(i, i + 1);
							positionsHan[i] = strHan.indexOf(shareHan[i]);
						}
						if (positionsHan[0] == 0) {
							boolean addFlag = true;
							for (int i = 0; i < positionsHan.length - 1; i++) {
								if (positionsHan[i] != -1 && positionsHan[i + 1] >= positionsHan[i]) {
									addFlag = true;
								} else {
									addFlag = false;
									break;
								}
							}
							if (addFlag) {
								list.add(element);
								continue;
							}
						}
					}
				}

				// An empty match list is still non-null, so publishResults shows an empty list
				// rather than the full one.
				results.values = list;
				results.count = list.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Null results, from an empty prefix, restore the full list.
			if (results != null && results.values != null) {
				mItems = (List<CarParkingListItem>) results.values;
			} else {
				mItems = tempItems;
			}

			notifyDataSetChanged();
		}

	}

	static class ViewHolder {
		public TextView progress;
		public TextView name;
		public RelativeLayout downloadLayout;
		public Button btn;
		public Button del;
		public ProgressBar mpProgressBar;
	}

	/**
	 * Serves both as the row's click listener and as its one-shot download worker. downloadState 1
	 * blocks repeat clicks while a download is running.
	 */
	private class MyDownLoadThread extends Thread implements View.OnClickListener {
		private CarParkingListItem mmItem;
		private RelativeLayout layout;
		private TextView progress;
		private ProgressBar bar;
		private Button btn;
		private int position;

		public MyDownLoadThread(CarParkingListItem item, ProgressBar bar, TextView progress,
				RelativeLayout layout, OffLineAdatper adatper) {
			this.bar = bar;
			this.progress = progress;
			this.mmItem = item;
			this.layout = layout;
		}

		/**
		 * The no-argument Handler binds to the looper of the constructing thread, which is the UI
		 * thread in getView, so UI updates here are safe. In msg.what, 1 carries a percent in
		 * arg1, 2 carries the downloaded zip path in obj, and 3 signals failure.
		 */
		private final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					int newProgress = msg.arg1;
					bar.setProgress(newProgress);
					progress.setText(newProgress + "%");
					break;
				case 2:
					String zipFile = (String) msg.obj;
					try {
						// Unzips into the map directory under this item's id. Each returned path
						// is then checked as a candidate folder holding one map's files.
						ArrayList<String> files = CommonUtils.UnZipFolder(mHandler, zipFile,
								Constants.getMapData_File_Directory(mContext) + "/" + mmItem.getId());
						if (null != files && files.size() > 0) {
							for (String filePath : files) {
								checkFilesAndInsert(filePath);
								Log.v("LM", "insert--------" + filePath);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						// A failed unzip returns the row to idle so the download button shows
						// again.
						mmItem.setDownloadState(0);
						notifyDataSetChanged();
					}
					break;
				case 3:
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
					mmItem.setDownloadState(0);
					notifyDataSetChanged();
					break;
				}
			}
		};

		protected void checkFilesAndInsert(String path) {
			// The last path segment becomes the code stored with the record; for ".../12/A3" the
			// code is "A3".
			String codeString = path.substring(path.lastIndexOf("/") + 1, path.length());
			File mapFile = new File(path + "/map.png");
			File coordinateFile = new File(path + "/coordinate.json");
			File routeFile = new File(path + "/route.json");
			// All three of map.png, coordinate.json and route.json must exist. Only then is the
			// record inserted and, on success, the item marked downloaded with those paths.
			// Otherwise the lot's record is deleted by id.
			if (mapFile.exists() && coordinateFile.exists() && routeFile.exists()) {
				boolean success = CommonUtils.insertParkingData(mmItem.getId(), codeString, routeFile.getPath(),
						coordinateFile.getPath(), mapFile.getPath());
				if (success) {
					mmItem.setExist(true);
					mmItem.setParking_img(mapFile.getPath());
					mmItem.setParking_data(routeFile.getPath());
					mmItem.setParking_mapping(coordinateFile.getPath());
				}
			} else {
				CommonUtils.deleteParkingDataById(mmItem.getId());
			}
			// Refreshes in every case, so a failed check still redraws the row.
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			if (mmItem.getDownloadState() == 1) {
				return;
			}
			// Starts the worker, then sets state 1 so the row switches to the progress layout on
			// refresh.
			MyDownLoadThread.this.start();
			mmItem.setDownloadState(1);
			notifyDataSetChanged();
		}

		@Override
		public void run() {
			// Runs on the worker thread, downloading the item's data URL into the temp directory
			// as "<id>.zip" and reporting through mHandler.
			CommonUtils.downloadUrl(mmItem.getData(), Constants.getMapData_Temp_Directory(mContext), mmItem.getId()
					+ ".zip", mHandler);
		}
	}

}
