/*
 * Checks off the UI thread whether the data, mapping and image folders named on one parking list
 * item all exist, flags the item when they do, and hands the result to an optional listener on the
 * UI thread.
 */
package com.qualeza.android.bocheke.util;

import android.os.AsyncTask;

import com.qualeza.android.bocheke.beans.CarParkingListItem;

import java.io.File;

public class CheckTask extends AsyncTask<CarParkingListItem, Integer, Boolean> {

	private CheckListener mListener;

	public CheckTask(CheckListener listener) {
		super();
		this.mListener = listener;
	}

	@Override
	protected Boolean doInBackground(CarParkingListItem... params) {
		CarParkingListItem item = params[0];

		// Null or empty paths become new File(""), which does not exist, so a missing path fails
		// the check instead of throwing.
		File mapDataFiles = new File((item.getParking_data() == null
				|| item.getParking_data().equals("") ? "" : item.getParking_data()));
		//停车场地图文件夹
		if (!mapDataFiles.exists()) {
			return false;
		}
		//停车场地图平面图文件夹
		File mapMappingDataFiles = new File((item.getParking_mapping() == null
				|| item.getParking_mapping().equals("") ? "" : item.getParking_mapping()));
		if (!mapMappingDataFiles.exists()) {
			return false;
		}
		//停车场全景图文件夹
		File imageFiles = new File((item.getParking_img() == null
				|| item.getParking_img().equals("") ? "" : item.getParking_img()));
		if (!imageFiles.exists()) {
			return false;
		}

		// Set only when all three folders exist; a failed check leaves the flag unchanged.
		item.setExist(true);
		return true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mListener != null) {
			mListener.checkDone(result);
		}
	}


	public interface CheckListener {
		void checkDone(boolean result);
	}
}
