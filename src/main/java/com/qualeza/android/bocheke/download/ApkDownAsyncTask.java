/*
 * Downloads a file from a URL into external storage, or into an app directory when external
 * storage is not mounted. It shows progress in a custom notification and opens the package
 * installer when the download finishes. downloadApk is the entry point: it refuses a URL already
 * in the static running set, gives each task the next notification id, and starts the task. The
 * callback removes the URL from the set on success or failure. onPreExecute posts the first
 * notification and doInBackground streams the body while updating the shared progress field.
 * onProgressUpdate throttles handler messages, and onPostExecute treats progress 100 as success.
 * close() stops the read loop.
 */
package com.qualeza.android.bocheke.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

public class ApkDownAsyncTask extends AsyncTask<String, Integer, Void> {
	/* 打开的地址 */
	private String url;
	// 下载的状态
	private boolean flag = true;

	/* 是否完成的回调 */
	private CallBack callback;

	// 上次下载的大小
	public int startPosition = 0;
	// 当前下载进度
	public int progress;
	// 上次通知的进度
	private int oldProgress;

	/**
	 * Used for system services and startActivity, so it must stay valid until the completion
	 * message runs.
	 */
	private Activity activity;
	// 文件名
	private String appName;
	// 中文名
	private String apkNameCn;
	/**
	 * A static counter: downloadApk passes the current value and then increments it, so each
	 * download posts to its own notification.
	 */
	public static int NOTIFICATION_ID = 112233;
	private int notificationId;
	
	/**
	 * Holds the URLs of started, unfinished tasks. downloadApk reads and adds under its lock, and
	 * the callbacks remove entries when the task ends.
	 */
	private static HashSet<String> runningSet = new HashSet<String>();

	public ApkDownAsyncTask(Activity _activity, String _url, String _apkNameCn,
			int _notificationId, CallBack _callback) {
		url = _url;
		apkNameCn = TextUtils.isEmpty(_apkNameCn) ? "未知软件" : _apkNameCn;
		callback = _callback;
		activity = _activity;
		notificationId = _notificationId;
		// The name is built from the current time in milliseconds, so each task writes a new file
		// instead of reusing an earlier one.
		appName = System.currentTimeMillis() + ".apk";
		// The manager is static and fetched only once, from the first activity, then shared by all
		// tasks.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) activity
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notification = new Notification();
	}

	/*
	 * what = 0 更新进度 what = 1 下载完成
	 */
	private Handler handler = new Handler() {

		// The handler is created with no looper argument, so its messages run on the thread that
		// constructed the task. Notification updates and the installer launch happen there.
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				notification.contentView.setProgressBar(R.id.progress_value,
						100, progress, false);
				notification.contentView.setTextViewText(
						R.id.progress_text,
						progress + "%");
				notificationManager.notify(notificationId, notification);
				break;
			case 1:
				// Cancels the progress notification, then reposts the same id with the bar and
				// title hidden and the completion text shown.
				notificationManager.cancel(notificationId);
				notification.icon = R.drawable.ic_launcher;
				notification.tickerText = "下载完成";
				notification.contentView.setProgressBar(R.id.progress_value,
						100, 100, false);
				notification.contentView.setViewVisibility(R.id.app_name,
						View.GONE);
				notification.contentView.setTextViewText(R.id.progress_text,
						apkNameCn + " " + "下载完成，点击安装");
				notification.contentView.setViewVisibility(R.id.progress_value,
						View.GONE);
				notificationManager.notify(notificationId, notification);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String type = "application/vnd.android.package-archive";
				// This must match the file written in doInBackground, which set path.
				File file = new File(path + "/" + appName);
				intent.setDataAndType(Uri.fromFile(file), type);
				activity.startActivity(intent);
				break;
			}
		}

	};
	private String path;
	private static NotificationManager notificationManager;
	private Notification notification;

	/**
	 * The flag is checked only before each read, so a read already blocking finishes first. Unless
	 * progress had already reached 100, onPostExecute then reports Failed.
	 */
	public void close() {
		flag = false;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Success is judged only by progress reaching 100. An exception, a stop, or a short stream
		// leaves it lower and leads to Failed.
		if (progress == 100) {
			if (callback != null) {
				callback.Success();
			}
			// Mode 644 makes the file readable by other apps, including the installer. The process
			// is started and not waited on.
			String[] commands = new String[3];
			commands[0] = "chmod";
			commands[1] = "644";
			commands[2] = path + "/" + appName;
			ProcessBuilder builder = new ProcessBuilder(commands);
			try {
				builder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(1);
		} else {
			if (callback != null) {
				callback.Failed();
			}
		}
	}

	@SuppressWarnings("deprecation")
	protected void onPreExecute() {
		super.onPreExecute();

		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,
				intent, 0);

		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "正在下载";
		// FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews remoteViews = new RemoteViews(activity.getPackageName(),
				R.layout.layout_downloadapk_view);
		remoteViews.setTextViewText(R.id.app_name, "【软件推荐】下载 " + apkNameCn);
		remoteViews.setTextViewText(R.id.progress_text, "0%");
		remoteViews.setProgressBar(R.id.progress_value, 100, 0, false);

		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;

		notificationManager.notify(notificationId, notification);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		if (notification != null) {
			// Only a move of more than 2 points sends an update. For example, with oldProgress at
			// 10, progress 12 is skipped and 13 is sent. Message 1 later sets the bar to 100
			// regardless.
			if (progress > oldProgress + 2) {
				oldProgress = progress;
				handler.sendEmptyMessage(0); // 告诉主线程更新进度
			}
		}
		super.onProgressUpdate(values);

	}

	/**
	 * A null or empty URL or a null activity is ignored silently. A URL already running only shows
	 * a toast.
	 */
	public static void downloadApk(Activity a, final String url,
			String apkNameCn) {
		if (url != null && url.length() > 0 && a != null) {
			synchronized (runningSet) {
				if (!runningSet.contains(url)) {
					runningSet.add(url);
					// The post-increment passes the current id and leaves the next one for the
					// following call.
					new ApkDownAsyncTask(a, url, apkNameCn,
							ApkDownAsyncTask.NOTIFICATION_ID++,
							new CallBack() {
								@Override
								public void Success() {
									runningSet.remove(url);
								}

								@Override
								public void Failed() {
									runningSet.remove(url);
								}
							}).execute();
					Toast.makeText(a, "已成功添加下载任务", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(a, "文件正在下载中", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Void doInBackground(String... params) {

		// 内存卡不存在时使用应用目录
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Falls back to an app-private directory, opened world-readable so the installer can
			// reach the file.
			path = BochekeApplication.getApplication().getDir("updata",
					Context.MODE_WORLD_READABLE)
					.getPath();
		} else
			path = Environment.getExternalStorageDirectory().getPath();
		try {
			URL u = new URL(url);

			HttpURLConnection urlConnection = (HttpURLConnection) u
					.openConnection();
			urlConnection.setAllowUserInteraction(true);

			int allLength = 0;
			// getContentLength returns -1 when the server sends no length, for example with
			// chunked transfer.
			allLength = urlConnection.getContentLength();
			InputStream inputStream = urlConnection.getInputStream();
			File apkFile = new File(path + "/" + appName);
			if (apkFile.exists()) {
				if (apkFile.isFile()) {
					apkFile.delete();
				}
			}
			FileOutputStream outputStream = new FileOutputStream(apkFile);

			byte buffer[] = new byte[1024 * 1024];
			int readSize = 0;
			int readLength = startPosition;
			while (flag) {
				publishProgress(progress);
				readSize = inputStream.read(buffer);
				// When the length is known but not reached at end of stream, progress stays below
				// 100 and the task counts as failed.
				if (readSize == -1) {
					// 无长度（分块传输）时读完即下载完成
					if (allLength < 0) {
						progress = 100;
					}
					publishProgress(progress);
					break;
				}
				outputStream.write(buffer, 0, readSize);
				readLength = readLength + readSize;
				// Computed in float, so readLength * 100 cannot overflow int on large files. For
				// example, 512000 bytes of 1024000 gives 50. An unknown length gives 0 until the
				// stream ends.
				progress = allLength > 0 ? (int) ((readLength * 100.0f) / allLength) : 0;
				// Stops as soon as the known length has been read, without waiting for read to
				// return -1.
				if (readLength == allLength) {
					progress = 100;
					publishProgress(progress);
					break;
				}
			}
			inputStream.close();
			outputStream.close();
			urlConnection.disconnect();

		} catch (Exception e) {
			// Any network or file error is only printed. progress stays below 100, so the
			// callback's Failed runs.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * onPostExecute calls exactly one of these: Success when progress is 100, otherwise Failed.
	 */
	public static interface CallBack {
		public void Success();

		public void Failed();
	}

}
