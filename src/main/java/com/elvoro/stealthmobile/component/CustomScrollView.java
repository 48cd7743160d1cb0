package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Digital zoom of one window. While zoom is on, a pinch enlarges the window's surface (up to the
 * max scale and the max surface width and height) and a one-finger drag pans over it; while zoom
 * is off every touch passes on to the window group. The gesture detector set by the screen sees
 * every touch, so its single tap works in both states.
 */
public class CustomScrollView extends FrameLayout {
	private boolean mIsZoom = false;
	/**
	 * Default largest zoom factor, used until setMaxScale is called.
	 */
	private float mMaxScale = 2.8f;
	private float mScale = 1.0f;
	private int mMaxWidth = 0;
	private int mMaxHeight = 0;
	/**
	 * Unscaled size of the zoomed view, taken when a pinch starts at scale 1.
	 */
	private int mBaseWidth = 0;
	private int mBaseHeight = 0;
	/**
	 * The size last given to the zoomed view; a different size means the callers laid the window
	 * out again, and the zoom starts over from that size.
	 */
	private int mAppliedWidth = -1;
	private int mAppliedHeight = -1;
	private float mLastX;
	private float mLastY;
	private boolean mIsScaling = false;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public CustomScrollView(Context context) {
		super(context);
		init(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mIsScaling = true;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				mIsScaling = false;
			}
		});
	}

	public void setGestureDetector(GestureDetector detector) {
		mGestureDetector = detector;
	}

	public boolean isZoom() {
		return mIsZoom;
	}

	/**
	 * Turning zoom off returns the surface to its unscaled size and the view to its origin.
	 */
	public void setZoom(boolean zoom) {
		if (!zoom && mIsZoom) {
			// The unscaled size is restored only when this view's own size is still applied. A
			// size the callers set since is left alone.
			if (mScale != 1.0f && isSameAsApplied()) {
				applySize(mBaseWidth, mBaseHeight);
			}
			mScale = 1.0f;
			mAppliedWidth = -1;
			mAppliedHeight = -1;
			// The scrollTo override clamps this to the target's bounds.
			scrollTo(0, 0);
		}
		mIsZoom = zoom;
	}

	public void setMaxScale(float scale) {
		mMaxScale = scale;
		// Lowering the limit while zoomed shrinks the surface at once, around the view's center.
		if (mIsZoom && mScale > mMaxScale) {
			zoomTo(mMaxScale, getWidth() / 2f, getHeight() / 2f);
		}
	}

	/**
	 * The largest surface width the renderer takes; 0 or less means no limit.
	 */
	public void setMaxWidth(int width) {
		mMaxWidth = width;
	}

	public void setMaxHeight(int height) {
		mMaxHeight = height;
	}

	public float getScale() {
		return mScale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector != null) {
			// Fed first and in both states, so its taps work whether or not zoom is on.
			mGestureDetector.onTouchEvent(event);
		}
		if (!mIsZoom) {
			// Returning false lets the touch go on to the window group.
			return false;
		}
		// Fed before the pan code, so mIsScaling is current for this event.
		mScaleDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_DOWN: {
			// The finger left on the view becomes the pan anchor.
			int index = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP
					&& event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		}
		case MotionEvent.ACTION_MOVE:
			// No panning during a pinch or with two fingers, so moving the pinch focus does not
			// also scroll.
			if (!mIsScaling && event.getPointerCount() == 1) {
				float x = event.getX();
				float y = event.getY();
				// The content follows the finger: a drag 10 px to the right scrolls x by -10.
				scrollBy((int) (mLastX - x), (int) (mLastY - y));
				mLastX = x;
				mLastY = y;
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		View target = getZoomTarget();
		int maxX = 0;
		int maxY = 0;
		if (target != null) {
			// The scroll range is how far the target exceeds this view, e.g. target 1000 wide and
			// view 400 gives x from 0 to 600. A target no larger than the view gives 0.
			maxX = Math.max(0, target.getWidth() - getWidth());
			maxY = Math.max(0, target.getHeight() - getHeight());
		}
		x = Math.max(0, Math.min(x, maxX));
		y = Math.max(0, Math.min(y, maxY));
		super.scrollTo(x, y);
	}

	/**
	 * Sets the scale, keeping the surface point under (focusX, focusY) in place.
	 */
	private void zoomTo(float scale, float focusX, float focusY) {
		View target = getZoomTarget();
		if (target == null) {
			return;
		}
		if (!isSameAsApplied() || mScale == 1.0f) {
			// First pinch, or the window was laid out again: its present size is the unscaled one.
			mScale = 1.0f;
			// An exact width in the layout params is preferred; MATCH_PARENT and WRAP_CONTENT are
			// negative, so the measured width is used then.
			mBaseWidth = target.getLayoutParams().width > 0 ? target.getLayoutParams().width : target.getWidth();
			mBaseHeight = target.getLayoutParams().height > 0 ? target.getLayoutParams().height : target.getHeight();
		}
		// A target not yet laid out has size 0; going on would divide by zero in the limit below.
		if (mBaseWidth <= 0 || mBaseHeight <= 0) {
			return;
		}
		float limit = mMaxScale;
		if (mMaxWidth > 0) {
			limit = Math.min(limit, (float) mMaxWidth / mBaseWidth);
		}
		if (mMaxHeight > 0) {
			limit = Math.min(limit, (float) mMaxHeight / mBaseHeight);
		}
		// Keeps the scale between 1 and the limit, e.g. base 800x450, max 1920x1080 and max scale
		// 2.8 give min(2.8, 2.4, 2.4) = 2.4. The outer max(1, limit) means a surface limit below
		// the base size never shrinks the surface below its unscaled size.
		scale = Math.max(1.0f, Math.min(scale, Math.max(1.0f, limit)));
		float ratio = scale / mScale;
		// The content point under the focus is at (scroll + focus) and moves to (scroll + focus) *
		// ratio. Subtracting focus keeps it under the finger, e.g. scroll 0, focus 200 and ratio 2
		// give a new scroll of 200.
		int newScrollX = (int) ((getScrollX() + focusX) * ratio - focusX);
		int newScrollY = (int) ((getScrollY() + focusY) * ratio - focusY);
		mScale = scale;
		applySize((int) (mBaseWidth * scale), (int) (mBaseHeight * scale));
		// The new size is known only after layout; scroll then.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(newScrollX, newScrollY);
			}
		});
	}

	private boolean isSameAsApplied() {
		View target = getZoomTarget();
		// Compares layout params, not the measured size, with the size this view last set.
		return target != null && target.getLayoutParams().width == mAppliedWidth
				&& target.getLayoutParams().height == mAppliedHeight;
	}

	private void applySize(int width, int height) {
		View target = getZoomTarget();
		if (target == null) {
			return;
		}
		ViewGroup.LayoutParams p = target.getLayoutParams();
		p.width = width;
		p.height = height;
		target.setLayoutParams(p);
		// Recorded so a later size set by the callers can be told from this view's own.
		mAppliedWidth = width;
		mAppliedHeight = height;
	}

	/**
	 * The view zoom resizes: the first surface inside, else the first child.
	 */
	private View getZoomTarget() {
		if (getChildCount() == 0) {
			return null;
		}
		View surface = findSurface(this);
		return surface != null ? surface : getChildAt(0);
	}

	/**
	 * Depth-first: the first SurfaceView in child order wins.
	 */
	private static View findSurface(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof SurfaceView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findSurface((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Children may be larger than this view (that is the zoom), so they are measured without its
	 * bounds, as a scroll view does; a child that fills the view is at least its size.
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		int parentWidth = MeasureSpec.getSize(parentWidthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(parentHeightMeasureSpec);
		// Exact sizes are kept; MATCH_PARENT and WRAP_CONTENT are measured unbounded, so the child
		// may grow past this view.
		child.measure(getUnboundedSpec(p.width), getUnboundedSpec(p.height));
		int width = child.getMeasuredWidth();
		int height = child.getMeasuredHeight();
		// A MATCH_PARENT side that came out smaller is measured again at this view's size, e.g. a
		// view 400 wide and a child measured 0 wide gives exactly 400.
		if ((p.width == LayoutParams.MATCH_PARENT && width < parentWidth)
				|| (p.height == LayoutParams.MATCH_PARENT && height < parentHeight)) {
			if (p.width == LayoutParams.MATCH_PARENT) {
				width = Math.max(width, parentWidth);
			}
			if (p.height == LayoutParams.MATCH_PARENT) {
				height = Math.max(height, parentHeight);
			}
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	private static int getUnboundedSpec(int size) {
		// Sizes of 0 or more are exact pixels; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
		// unbounded.
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}
}
