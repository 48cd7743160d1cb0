package com.elvoro.stealthmobile.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.CustomLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Decodes image files on a worker thread and hands the bitmap to a callback on the UI thread.
 * Thumbnails are kept in memory; full pictures are decoded no larger than about twice the screen.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static ImageLoader mInstance = null;

	/**
	 * Created on first use and again after release(). One thread runs the decodes one at a time,
	 * in request order.
	 */
	private ExecutorService mExecutor = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Entries stay until release() clears them; nothing else removes one.
	 */
	private final Map<String, Bitmap> mThumbnailCache = new HashMap<String, Bitmap>();
	/** The path last asked for each view, so a recycled view is not given an older result. */
	private final Map<ImageView, String> mViewPaths = new WeakHashMap<ImageView, String>();

	public interface ImgCallback {
		/**
		 * bitmap is null when the file could not be decoded; imageView is null when the view is
		 * gone or has since been asked for another file.
		 */
		void refresh(Bitmap bitmap, ImageView imageView);
	}

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	/**
	 * Loads path (isThumbnail: a small picture kept in memory) and calls back on the UI thread.
	 */
	public void loadImages(final String path, ImageView imageView, final boolean isThumbnail,
			final ImgCallback callback) {
		final WeakReference<ImageView> viewRef = new WeakReference<ImageView>(imageView);
		synchronized (this) {
			if (imageView != null) {
				// Recorded before the cache check, so even a cached result is compared with the
				// newest request for this view.
				mViewPaths.put(imageView, path);
			}
			// A cached thumbnail is still posted rather than handed back directly, so the callback
			// always runs on the UI thread after this call returns.
			if (isThumbnail && path != null && mThumbnailCache.containsKey(path)) {
				postResult(path, mThumbnailCache.get(path), viewRef, callback);
				return;
			}
			if (mExecutor == null) {
				mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, TAG);
						thread.setDaemon(true);
						return thread;
					}
				});
			}
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Decodes outside the lock, so a loadImages call from the UI thread never
					// waits on a decode.
					Bitmap bitmap = decode(path, isThumbnail);
					synchronized (ImageLoader.this) {
						// Failed decodes are not cached, so they are tried again on the next
						// request.
						if (isThumbnail && bitmap != null) {
							mThumbnailCache.put(path, bitmap);
						}
					}
					postResult(path, bitmap, viewRef, callback);
				}
			});
		}
	}

	private void postResult(final String path, final Bitmap bitmap, final WeakReference<ImageView> viewRef,
			final ImgCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ImageView view = viewRef.get();
				synchronized (ImageLoader.this) {
					// The callback still runs, with the bitmap but a null view, when the view was
					// collected or has since been given another path.
					if (view != null && !samePath(path, mViewPaths.get(view))) {
						view = null;
					}
				}
				if (callback != null) {
					callback.refresh(bitmap, view);
				}
			}
		});
	}

	private static boolean samePath(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}

	private static Bitmap decode(String path, boolean isThumbnail) {
		if (path == null) {
			return null;
		}
		try {
			if (isThumbnail) {
				return BitmapFactory.decodeFile(path);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// A size of 0 means the file is missing or not a decodable image.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			DisplayMetrics dm = GlobalApplication.getInstance().getResources().getDisplayMetrics();
			// Example: a 1080x1920 screen gives maxSide 3840. An 8000x6000 picture goes 8000 >
			// 3840, then 4000 > 3840, then stops at sample 4, so it decodes at about 2000x1500.
			// The maxSide > 0 test stops an endless loop when the metrics are 0.
			int maxSide = 2 * Math.max(dm.widthPixels, dm.heightPixels);
			int sample = 1;
			while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			CustomLog.printLogE(TAG, "decode out of memory: " + path);
			return null;
		}
	}

	/**
	 * Drops the pending loads and the kept thumbnails.
	 */
	public synchronized void release() {
		if (mExecutor != null) {
			// Queued loads never run. A decode already under way may still finish and call back.
			mExecutor.shutdownNow();
			mExecutor = null;
		}
		mThumbnailCache.clear();
		mViewPaths.clear();
	}
}
