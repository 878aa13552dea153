/*
 * Shows a nearby-area map image and, in voice mode, plays an audio guide for it. The intent
 * supplies the map URL, the voice URL and an id. If an "isPark" extra is present, only the map is
 * shown. Otherwise the screen checks the network, loads the map and downloads the audio on a
 * worker thread into a cache file named after the id. mHandler receives the download's progress
 * updates and its final path. Tapping the voice icon points the shared MediaPlayer at that path or
 * at the cached file, then toggles playback and a frame animation together. onDestroy releases the
 * player.
 */
package com.qualeza.android.bocheke;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.io.File;

/**
 * 语音地图页面
 *
 */
@SuppressLint("HandlerLeak")
public class VoiceMapActivity extends BaseActivity implements MediaPlayer.OnCompletionListener{

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.voice_map, null);
	}

	//地图图片
	private ImageView map,voice;
	private TextView  progress;
	/**
	 * Created with the activity and reused across taps; onDestroy releases it and sets it to null.
	 */
	private MediaPlayer player = new MediaPlayer();
	/**
	 * Starts as the voice icon's background; togglePlayback may replace it with a fresh copy.
	 */
	private AnimationDrawable drawable;
	/**
	 * voiceFile is filled only by mHandler once a download finishes; the two URLs come from the
	 * intent.
	 */
	private String voiceFile,nfVoiceUrl,nfMapUrl;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private boolean isPark;
	/**
	 * Defaults to 0 when the extra is missing. The cache file is the voice directory plus "/" + id
	 * + ".mp3", so id 17 gives 17.mp3.
	 */
	private long id;
	@Override
	public void init() {
		imageLoader = BochekeApplication.getImageLoader();
		options = BochekeApplication.getImageLoaderOptions4Rect(R.drawable.park_default,R.drawable.park_default);
		getTitleView().setText("近场地图");
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleNext().setVisibility(View.GONE);
		map = (ImageView) findViewById(R.id.iv_map);
		voice = (ImageView) findViewById(R.id.iv_voice);
		progress = (TextView) findViewById(R.id.tv_voice_progress);
		// The cast requires the voice layout to give the icon an AnimationDrawable background.
		drawable = (AnimationDrawable) voice.getBackground();
		
		getTitleBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		voice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A path from a finished download comes first; otherwise the id-named cache file
				// is tried.
				if (!TextUtils.isEmpty(voiceFile)) {
					try {
						// If setting the source throws, the exception is printed and
						// togglePlayback still runs.
						player.setDataSource(voiceFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
					togglePlayback();
				}else {
					//若本地已缓存语音文件,直接播放
					File cachedVoice = new File(Constants.getMapData_VideoFile_Directory(VoiceMapActivity.this)+"/"+id+".mp3");
					if (cachedVoice.exists()) {
						try {
							player.setDataSource(new File(Constants.getMapData_VideoFile_Directory(VoiceMapActivity.this)+"/"+id+".mp3").getPath());
						} catch (Exception e) {
							e.printStackTrace();
						}
						togglePlayback();
					}else {
						toastMsg("语音文件获取失败");
					}
				}
			}
		});
		// When audio ends, onCompletion stops the animation.
		player.setOnCompletionListener(this);

		nfMapUrl = getIntent().getStringExtra("pic");
		nfVoiceUrl = getIntent().getStringExtra("voice");
		isPark = getIntent().getBooleanExtra("isPark", false);
		id = getIntent().getLongExtra("id", 0);
		Log.v("LM", "nfVoiceUrl  "+nfVoiceUrl);
		// Only the presence of the extra is tested, so an intent carrying isPark=false still gets
		// the map-only view.
		if (getIntent().hasExtra("isPark")) {
			voice.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.INVISIBLE);
			if (TextUtils.isEmpty(nfMapUrl)) {
				toastMsg("暂无近场地图");
			}else {
				imageLoader.displayImage(CommonUtils.decodeURL(nfMapUrl),map,options);
			}
		}else {
			//显示语音
			voice.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			// Offline, neither the map nor the voice is requested.
			if (!CommonUtils.isConnectingToInternet(this)) {
				toastMsg("网络异常，请稍后重试");
			}else {
				//初始化地图
				if (TextUtils.isEmpty(nfMapUrl)) {
					toastMsg("暂无近场地图");
				}else {
					imageLoader.displayImage(CommonUtils.decodeURL(nfMapUrl),map,options);
				}
				//下载语音
				if (!TextUtils.isEmpty(nfVoiceUrl)) {
					startDownloadVoice(nfVoiceUrl);
				}
			}	
		}
	}

	private void startDownloadVoice(final String nfVoiceUrls) {
		// This local File has the same name as the String field; that field is set only by
		// mHandler.
		File voiceFile = new File(Constants.getMapData_VideoFile_Directory(VoiceMapActivity.this)+"/"+id+".mp3");
		// When the file is already cached, nothing is downloaded and the progress text is hidden.
		if (!voiceFile.exists()) {
			progress.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The download runs off the main thread and reports to mHandler, with progress
					// in arg1 and the finished path in obj when what is 2.
					CommonUtils.downloadUrl(nfVoiceUrls, Constants.getMapData_VideoFile_Directory(VoiceMapActivity.this), id+".mp3", mHandler);
				}
			}).start();
		}else {
			progress.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Created during field setup on the main thread, so messages from the download thread are
	 * handled there and can touch the views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what==2) {
				voiceFile = (String) msg.obj;
			}else {
				// Any message other than 2 is treated as a progress update; a value of 40 shows
				// "40%".
				int newProgress = msg.arg1;
				progress.setText("语音下载进度:"+newProgress+"%");
			}
		}
	};

	/**
	 * A tap stops playback and the animation if audio is playing; otherwise it prepares and starts
	 * playback, unless preparing fails.
	 */
	private void togglePlayback(){
		if (player.isPlaying()) {
			player.stop();
			if (drawable.isRunning()) {
				drawable.stop();
			}
		}else {
			try {
				// Prepares synchronously; on failure the method returns before start, leaving the
				// player and animation unchanged.
				player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			player.start();
			// If the animation is already running, the icon's background is reset to a fresh
			// animation so that it restarts from its first frame.
			if (!drawable.isRunning()) {
				drawable.start();
			}else {
				voice.setBackgroundDrawable(null);
				voice.setBackgroundResource(R.anim.animation_voice);
				drawable = (AnimationDrawable) voice.getBackground();
				drawable.start();
			}
		}
	}
	@Override
	public void onDestroy() {
		if (player != null) {
			// Playback is stopped before release, and the field is nulled so it is released only
			// once.
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		super.onDestroy();
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only the animation is stopped; the player stays in its completed state for the next tap.
		if (drawable.isRunning()) {
			drawable.stop();
		}	
	}
}
