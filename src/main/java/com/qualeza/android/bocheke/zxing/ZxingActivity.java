/*
 * Runs the back camera's preview on a SurfaceView and decodes frames one at a time with a QR
 * reader until one yields a result. The camera opens in onResume and is released in onPause, while
 * the surface callbacks set and clear holder. startPreview needs both, so the preview starts from
 * whichever of openCamera and surfaceCreated runs second. Frames arrive through a one-shot
 * callback that is re-armed only after a failed decode, so after a success no more frames come.
 */
package com.qualeza.android.bocheke.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qualeza.android.bocheke.zxing.result.TextResultHandler;

import java.io.IOException;

/**
 * 二维码扫描：打开后置相机预览，逐帧用 zxing 解码，识别出的文字经 TextResultHandler
 * 交给 getZxingResultString，以 "result" 返回给启动者（resultCode 为启动时的 "code"）。
 * 取消或相机打不开时不返回数据。
 */
public class ZxingActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "ZxingActivity";

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * A single reader is reused for every frame, and the reset in finally clears its state before
	 * the next decode.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void openCamera() {
		// A camera already held means a repeated onResume opens nothing new.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera", e);
		}
		// Camera.open() returns null when there is no back-facing camera, and a thrown open leaves
		// camera null too; either way the screen closes with a toast.
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Turns the on-screen preview 90 degrees for portrait; the bytes handed to onPreviewFrame
		// stay in sensor orientation.
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// Armed before the preview starts, so the first frame after startPreview is delivered.
		camera.setOneShotPreviewCallback(this);
		startPreview();
	}

	private void startPreview() {
		// The first of the two callers returns here, and the second starts the preview once both
		// the camera and the surface exist.
		if (camera == null || holder == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}

	/** 一帧 YUV 预览图：识别出二维码则交给 TextResultHandler，否则等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole preview frame, sized from the current preview size and not mirrored, is used
		// as the luminance area.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result rawResult = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			new TextResultHandler(this, ResultParser.parseResult(rawResult), rawResult).handleDecode();
		} catch (ReaderException e) {
			// A frame with no readable code re-arms the callback, so decoding continues on the
			// next frame.
			camera.setOneShotPreviewCallback(this);
		} finally {
			reader.reset();
		}
	}

	/** 把识别出的文字以 "result" 返回给启动者 */
	public void getZxingResultString(String text) {
		// The result code is the int the starter put in "code", or RESULT_OK when there is none; a
		// starter that passed 7 receives resultCode 7.
		setResult(getIntent().getIntExtra("code", RESULT_OK), new Intent().putExtra("result", text));
		finish();
	}
}
