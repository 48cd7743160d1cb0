package com.elvoro.stealthmobile.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Image view that can zoom and pan its bitmap. A base matrix fits the bitmap into the view
 * (mBaseZoom is that fit factor: below 1 the bitmap was shrunk); a second matrix holds the user's
 * zoom and pan, and getScale() is its zoom, from mMinZoom to mMaxZoom.
 */
public class ImageViewTouch extends ImageView {
	private static final int ZOOM_ANIMATION_DURATION = 200;

	/** The bitmap on show (null until one is set). */
	public static class DisplayedBitmap {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}

		void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
		}
	}

	final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
	float mBaseZoom = 1.0f;
	float mMinZoom = 1.0f;
	/**
	 * These bounds are for callers; no method in this class clamps a zoom to them.
	 */
	float mMaxZoom = 4.0f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	/**
	 * Only the latest call waiting for layout is kept; a newer one replaces an older one.
	 */
	private Runnable mOnLayoutRunnable = null;

	public ImageViewTouch(Context context) {
		super(context);
		init();
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cleared before running, so a call that defers itself again (width still 0) is not wiped
		// out.
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		} else if (changed && mBitmapDisplayed.getBitmap() != null) {
			// New size (e.g. rotation): fit again, keeping the user's zoom.
			getProperBaseMatrix(mBitmapDisplayed.getBitmap(), mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
			center(true, true);
		}
	}

	/**
	 * Shows bitmap (may be null) fitted to the view; resetSupp also drops the user's zoom and pan.
	 * Before the view has a size the work waits for the first layout.
	 */
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		// Before the first layout the width is 0 and no fit can be worked out.
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		if (bitmap != null) {
			getProperBaseMatrix(bitmap, mBaseMatrix);
		} else {
			// With no bitmap the base is the identity and the fit factor is 1.
			mBaseMatrix.reset();
			mBaseZoom = 1.0f;
		}
		super.setImageBitmap(bitmap);
		mBitmapDisplayed.setBitmap(bitmap);
		// When false, the previous zoom and pan carry over to the new bitmap.
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	private void getProperBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		matrix.reset();
		if (w <= 0 || h <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			mBaseZoom = 1.0f;
			return;
		}
		// Example: a 1080x1920 view and a 4000x3000 bitmap give scale min(0.27, 0.64) = 0.27. It
		// is drawn 1080x810, offset (1920 - 810) / 2 = 555 from the top.
		float scale = Math.min(viewWidth / w, viewHeight / h);
		mBaseZoom = scale;
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	/** Base matrix followed by the user's zoom and pan. */
	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// The user's matrix is applied after the fit, so its pan is in view pixels and a zoom of 1
		// means fitted.
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/** The user's zoom (1 = fitted). */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Only scales and translations are ever posted to mSuppMatrix, so MSCALE_X is the whole
		// zoom.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		// Posts the ratio so the zoom ends at scale: going from 2 to 3 posts 1.5.
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	/**
	 * Zooms to scale and brings the point (x, y) to the middle of the view.
	 */
	public void zoomToPoint(float scale, float x, float y) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Panning first moves (x, y) to the centre, and a scale about the centre leaves that point
		// fixed.
		panBy(cx - x, cy - y);
		zoomTo(scale, cx, cy);
	}

	/** Zooms to scale about (centerX, centerY) with no re-centring (used while pinching). */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		zoomToNoCenterValue(scale, centerX, centerY);
	}

	/** Sets the zoom to scale about (centerX, centerY) at once, with no animation or re-centring. */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		float current = getScale();
		// A zero zoom would make the ratio infinite, so the call is skipped.
		if (current == 0) {
			return;
		}
		float deltaScale = scale / current;
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Animates the view's drawing from fromScale to toScale about (centerX, centerY); the matrix
	 * itself is set by the caller.
	 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
		// ABSOLUTE means the pivot is in view pixels. The animation only changes drawing, not the
		// matrix.
		ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
				Animation.ABSOLUTE, centerX, Animation.ABSOLUTE, centerY);
		animation.setDuration(ZOOM_ANIMATION_DURATION);
		startAnimation(animation);
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Keeps the bitmap on screen: a side smaller than the view is centred on that axis, a larger
	 * one may not leave a gap at an edge.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0;
		float deltaY = 0;

		if (vertical) {
			int viewHeight = getHeight();
			if (height < viewHeight) {
				// Example: view height 1920, drawn height 810, top at 600 gives deltaY = 555 - 600
				// = -45.
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}

		if (horizontal) {
			int viewWidth = getWidth();
			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}

		// Pans only when a shift is needed.
		if (deltaX != 0 || deltaY != 0) {
			panBy(deltaX, deltaY);
		}
	}
}
