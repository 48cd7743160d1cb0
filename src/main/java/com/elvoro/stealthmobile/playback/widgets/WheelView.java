/*
 * Row i is drawn at the middle plus i row heights plus mScrollingOffset, so the offset is the part
 * of a scroll not yet turned into a change of current item. Touches go to a GestureDetector.
 * onScroll feeds doScroll directly, while onFling starts a Scroller that computeScroll drains into
 * doScroll. justify then runs a short Scroller animation that brings the offset back to zero.
 * Scroll listeners hear when a scroll starts and when it has fully settled. Change listeners hear
 * every change of the current item, from setCurrentItem or from scrolling.
 */
package com.elvoro.stealthmobile.playback.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.elvoro.stealthmobile.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel of the adapter's items: the current item sits in the middle row. A drag or fling
 * scrolls the items and the wheel then settles on the nearest item. In cyclic mode the first item
 * follows the last.
 */
public class WheelView extends View {
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** Text size in dip. */
	private static final int TEXT_SIZE = 22;
	/** Extra height of a row over the text size, in dip. */
	private static final int ITEM_PADDING = 16;
	/**
	 * MIN_WIDTH is in dip and is scaled by density in onMeasure. SCROLL_DURATION is the settle
	 * animation's length in milliseconds.
	 */
	private static final int MIN_WIDTH = 40;
	private static final int SCROLL_DURATION = 300;

	private WheelAdapter mAdapter = null;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	private boolean mIsCyclic = false;

	private TextPaint mItemPaint;
	private TextPaint mValuePaint;
	private int mItemHeight;
	private Drawable mCenterDrawable;

	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	/**
	 * The Scroller position already applied, so computeScroll passes on only the new distance.
	 */
	private int mLastScrollY;
	/**
	 * The shift of the rows from rest, in pixels; positive moves them down. After doScroll it is
	 * the remainder of the shift divided by mItemHeight, so it stays under one row.
	 */
	private int mScrollingOffset;
	/**
	 * mIsScrollingPerformed covers a whole gesture, including its fling and settle. mIsJustifying
	 * marks that the running Scroller animation is the final settle, not a fling.
	 */
	private boolean mIsScrollingPerformed;
	private boolean mIsJustifying;

	private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mItemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mItemPaint.setTextSize(TEXT_SIZE * density);
		mItemPaint.setColor(Color.GRAY);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		// A copy of the item paint, so the middle row keeps its size and centering but is drawn
		// black and bold.
		mValuePaint = new TextPaint(mItemPaint);
		mValuePaint.setColor(Color.BLACK);
		mValuePaint.setFakeBoldText(true);
		// Row height: with density 2 it is (22 + 16) * 2 = 76 px.
		mItemHeight = (int) ((TEXT_SIZE + ITEM_PADDING) * density);

		setBackgroundResource(R.drawable.wheel_bg);
		mCenterDrawable = context.getResources().getDrawable(R.drawable.wheel_val);

		mGestureDetector = new GestureDetector(context, mGestureListener);
		// With long press off, a finger held still before dragging still produces onScroll events.
		mGestureDetector.setIsLongpressEnabled(false);
		mScroller = new Scroller(context);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// The old adapter's offset is dropped. The current item is clamped without telling the
		// listeners, so item 30 with a 28-item adapter becomes 27.
		mScrollingOffset = 0;
		if (mAdapter != null && mCurrentItem >= mAdapter.getItemsCount()) {
			mCurrentItem = Math.max(0, mAdapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Sets the current item; an index outside the adapter is wrapped in cyclic mode and ignored
	 * otherwise. The changed listeners hear of a real change.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (mIsCyclic) {
				// Also wraps negatives: with 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			// Listeners find the new index already stored in mCurrentItem.
			notifyChangingListeners(old, mCurrentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Width is as many "0" glyphs as the longest item, plus padding, and never less than
		// MIN_WIDTH dip: 4 characters at 25 px give 100 px.
		int maxLength = (mAdapter != null) ? mAdapter.getMaximumLength() : 0;
		int width = (int) Math.ceil(maxLength * mValuePaint.measureText("0"))
				+ getPaddingLeft() + getPaddingRight();
		width = Math.max(width, (int) (MIN_WIDTH * getResources().getDisplayMetrics().density));
		// EXACTLY takes the parent's size, AT_MOST caps the wanted size at it, and UNSPECIFIED
		// keeps the wanted size.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}

		// Five rows by default: with 76 px rows that is 380 px plus padding.
		int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Text of the item that is offset rows from the current one, or null where there is none.
	 */
	private String getItemText(int offset) {
		if (mAdapter == null) {
			return null;
		}
		int count = mAdapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		int index = mCurrentItem + offset;
		if (mIsCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return mAdapter.getItem(index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int centerY = getHeight() / 2;

		if (mCenterDrawable != null) {
			// The highlight stays on the middle row while the text moves with mScrollingOffset.
			mCenterDrawable.setBounds(0, centerY - mItemHeight / 2, width, centerY + mItemHeight / 2);
			mCenterDrawable.draw(canvas);
		}

		if (mAdapter == null) {
			return;
		}
		float x = width / 2f;
		// Baseline offset that puts the text's middle on the row's middle.
		float textShift = -(mItemPaint.ascent() + mItemPaint.descent()) / 2f;
		// One extra row beyond each visible half, so rows sliding in during a scroll are drawn: 5
		// visible items give i from -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(i);
			if (text == null) {
				continue;
			}
			float rowCenter = centerY + i * mItemHeight + mScrollingOffset;
			boolean isValue = (i == 0);
			canvas.drawText(text, x, rowCenter + textShift, isValue ? mValuePaint : mItemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming the touch even when disabled or empty stops it from going further.
		if (!isEnabled() || mAdapter == null) {
			return true;
		}
		// An UP or CANCEL that the detector did not consume, meaning no fling, settles the wheel
		// at once. A fling settles later from computeScroll.
		if (!mGestureDetector.onTouchEvent(event)
				&& (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels (positive moves them down, towards earlier items) and makes
	 * the item nearest the middle the current one.
	 */
	private void doScroll(int delta) {
		mScrollingOffset += delta;
		// Whole rows in the offset become a change of item. With 76 px rows, an offset of 160
		// gives count 2, so the item two before becomes current and 8 px remain. Division
		// truncates toward zero, so -160 gives -2 and -8.
		int count = mScrollingOffset / mItemHeight;
		int pos = mCurrentItem - count;
		int itemsCount = mAdapter.getItemsCount();
		if (itemsCount == 0) {
			mScrollingOffset = 0;
			return;
		}
		if (mIsCyclic) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (pos < 0) {
			pos = 0;
			mScrollingOffset = 0;
			count = 0;
		} else if (pos >= itemsCount) {
			pos = itemsCount - 1;
			mScrollingOffset = 0;
			count = 0;
		} else if (pos == 0 && mScrollingOffset - count * mItemHeight > 0) {
			// no room above the first item
			mScrollingOffset = count * mItemHeight;
		} else if (pos == itemsCount - 1 && mScrollingOffset - count * mItemHeight < 0) {
			// Nothing lies below the last item either, so a negative remainder is removed and the
			// last row stays in the middle.
			mScrollingOffset = count * mItemHeight;
		}
		// Saved before setCurrentItem, whose listeners may reset the offset through setAdapter.
		// This way the remainder still comes from the scroll itself.
		int offset = mScrollingOffset;
		if (pos != mCurrentItem) {
			setCurrentItem(pos);
		}
		mScrollingOffset = offset - count * mItemHeight;
		invalidate();
	}

	/**
	 * Sends the start notice once per gesture, so a drag followed by a fling counts as one scroll.
	 */
	private void startScrolling() {
		if (!mIsScrollingPerformed) {
			mIsScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	/**
	 * Settles on the nearest item once the finger is up or a fling has stopped.
	 */
	private void justify() {
		if (mAdapter == null) {
			return;
		}
		mLastScrollY = 0;
		int offset = mScrollingOffset;
		// The Scroller moves by -offset. With 76 px rows, an offset of 50 becomes -26: the
		// Scroller moves 26 px down, doScroll reaches 76 and steps to the previous item. An offset
		// of 30 stays, and the Scroller moves 30 px back up.
		if (Math.abs(offset) > mItemHeight / 2) {
			offset += (offset < 0) ? mItemHeight : -mItemHeight;
		}
		if (offset != 0) {
			mIsJustifying = true;
			// Stops any fling still running before the settle starts.
			mScroller.forceFinished(true);
			mScroller.startScroll(0, 0, 0, -offset, SCROLL_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		mIsJustifying = false;
		if (mIsScrollingPerformed) {
			mIsScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs as part of drawing. Each pass applies the distance the Scroller has moved since the
		// last pass.
		if (mScroller.isFinished()) {
			return;
		}
		mScroller.computeScrollOffset();
		int currY = mScroller.getCurrY();
		int delta = currY - mLastScrollY;
		mLastScrollY = currY;
		if (delta != 0) {
			doScroll(delta);
		}
		// A finished fling is followed by a settle. A finished settle clears any leftover offset
		// and ends the scroll.
		if (mScroller.isFinished()) {
			if (mIsJustifying) {
				mScrollingOffset = 0;
				finishScrolling();
			} else {
				justify();
			}
		} else {
			// Keeps drawing, and so keeps computeScroll running, until the Scroller ends.
			postInvalidate();
		}
	}

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a fling or settle stops it and keeps the scroll open, so a following
			// drag sends no second start notice.
			if (mIsScrollingPerformed) {
				mScroller.forceFinished(true);
				mIsJustifying = false;
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the last move reversed, positive when the finger goes up. Negating it
			// means dragging down moves the items down.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			mLastScrollY = 0;
			mIsJustifying = false;
			int maxY = 0x7FFFFFFF;
			int minY = -maxY;
			// The velocity is halved. The bounds are effectively unlimited because doScroll does
			// the clamping. The fling starts at 0, matching mLastScrollY.
			mScroller.fling(0, 0, 0, (int) velocityY / 2, 0, 0, minY, maxY);
			invalidate();
			return true;
		}
	};
}
