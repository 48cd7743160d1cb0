package com.elvoro.stealthmobile.devicemanager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.FinalInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a code (the device's serial / DDNS marker) from the camera preview and hands the text
 * back to the device edit screen together with the form values it was given (action 4).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	public static final String TWO_DIMENSION_CODE_KEY = "two_dimension_code_key";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SurfaceHolder mSurfaceHolder;
	/**
	 * The camera needs both a resumed activity and a surface. Whichever of onResume and
	 * surfaceCreated comes second opens it.
	 */
	private boolean mHasSurface = false;
	private Camera mCamera = null;
	private boolean mIsDecoded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		SurfaceView surfaceView = findViewById(R.id.preview_view);
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// Released in onPause so that onResume, or a new surface, can open it again.
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		closeCamera();
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				CustomLog.printLogE(TAG, "no camera");
				return;
			}
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// This rotates only the preview on screen; the frames passed to decode keep the
				// camera's own orientation and size.
				mCamera.setDisplayOrientation(90);
			}
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
			requestFrame();
		} catch (Exception e) {
			CustomLog.printLogE(TAG, "open camera failed: " + e);
			// Releases a camera that was opened but failed to start its preview.
			closeCamera();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// Cleared first so that no frame arrives during release.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Asks the camera for the next preview frame. */
	private void requestFrame() {
		// A one-shot callback gives one frame. The next is asked for only after a decode fails, so
		// only one decoding thread runs at a time.
		if (mCamera != null && !mIsDecoded) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (data == null || camera == null || mIsDecoded) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		// Decoding takes a while, so it runs off the UI thread; one frame at a time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread. If the camera was closed meanwhile,
						// requestFrame does nothing.
						if (text != null) {
							handleDecode(text);
						} else {
							requestFrame();
						}
					}
				});
			}
		}, TAG).start();
	}

	/**
	 * Decodes a preview frame (NV21: its first width*height bytes are the luminance). Returns the
	 * code's text, or null when the frame holds no readable code.
	 */
	public static String decode(byte[] data, int width, int height) {
		// Frames shorter than the luminance plane are refused before ZXing reads them.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		// The crop is the whole frame, not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = new MultiFormatReader().decode(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * Back to the device edit screen: the form it saved, action 4 (restore from the extras) and
	 * the scanned text for the marker field.
	 */
	void handleDecode(String text) {
		// A second result that was already queued is dropped.
		if (mIsDecoded) {
			return;
		}
		mIsDecoded = true;
		CustomLog.printLogI(TAG, "decoded: " + text);
		closeCamera();
		Intent intent = new Intent();
		// The caller's extras come back, so the edit screen gets its form values again.
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		intent.putExtra("device_action_key", FinalInfo.DEVICE_ACTION_EDIT_OTHER);
		intent.putExtra(TWO_DIMENSION_CODE_KEY, text);
		intent.setClass(this, DeviceEditActivity.class);
		// The edit screen that opened the scanner takes the result (through onNewIntent).
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
