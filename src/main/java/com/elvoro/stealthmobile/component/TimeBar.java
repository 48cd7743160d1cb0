package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elvoro.stealthmobile.playback.FileInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Playback time bar: a time ruler that scrolls under a fixed cursor in the middle. The recorded
 * spans are drawn on the ruler, the cursor shows the current time; when the user has scrolled
 * the ruler and it comes to rest, the time under the cursor goes to the TimePickedCallBack.
 * While the user holds or the ruler still moves, setCurrentTime is ignored.
 */
public class TimeBar extends FrameLayout {
	public static final String TAG = "TimeBar";
	private static final long HOUR = 60 * 60 * 1000L;
	private static final long DAY = 24 * HOUR;
	private static final long TEN_MINUTES = 10 * 60 * 1000L;
	/**
	 * Ruler scale: dp per hour.
	 */
	private static final float DP_PER_HOUR = 80f;
	private static final float DEFAULT_HEIGHT_DP = 48f;
	/**
	 * How often a released ruler is checked for having come to rest.
	 */
	private static final long SETTLE_CHECK_TIME = 80;

	private final TimeBarHorizontalScrollView mScrollView;
	private final RulerView mRuler;
	private final float mDensity;
	/**
	 * Example: at density 2 an hour is 160 px, so a day is 3840 px and one px is 22.5 s.
	 */
	private final float mPxPerMs;

	/**
	 * Each entry is {start ms, stop ms, file type}.
	 */
	private final ArrayList<long[]> mSpans = new ArrayList<long[]>();
	/**
	 * The ruler runs from mRangeStart (a midnight) for mRangeDays days.
	 */
	private long mRangeStart;
	private int mRangeDays = 1;
	private long mCurrentTime;

	private boolean mIsTouching = false;
	private boolean mIsSettling = false;
	private boolean mIsScrollPending = false;
	private int mDownScrollX;
	private int mLastCheckScrollX;

	private TimePickedCallBack mTimePickedCallBack;

	private final Paint mCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCursorTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCursorTextBgPaint = new Paint();

	public interface TimePickedCallBack {
		void onTimePickedCallback(Calendar calendar);
	}

	public TimeBar(Context context) {
		this(context, null);
	}

	public TimeBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getResources().getDisplayMetrics().density;
		mPxPerMs = DP_PER_HOUR * mDensity / HOUR;

		mScrollView = new TimeBarHorizontalScrollView(context);
		mScrollView.setHorizontalScrollBarEnabled(false);
		mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mRuler = new RulerView(context);
		mScrollView.addView(mRuler, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScrollView.setTimeScrollBarScrollListener(new TimeBarHorizontalScrollView.TimeScrollBarScrollListener() {
			@Override
			public void onScrollChange(int l, int t, int oldl, int oldt) {
				if (mIsTouching || mIsSettling) {
					// The ruler starts half a view width before mRangeStart and the cursor sits in
					// the middle, so scrollX 0 puts mRangeStart under the cursor. At density 2,
					// scrollX 1920 is mRangeStart plus 12 h.
					mCurrentTime = mRangeStart + (long) (l / mPxPerMs);
					invalidate();
				}
			}
		});

		mCursorPaint.setColor(Color.YELLOW);
		mCursorPaint.setStrokeWidth(2 * mDensity);
		mCursorTextPaint.setColor(Color.YELLOW);
		mCursorTextPaint.setTextSize(11 * mDensity);
		mCursorTextPaint.setTextAlign(Paint.Align.CENTER);
		mCursorTextBgPaint.setColor(0x99000000);
		setWillNotDraw(false);

		// The width is still 0 here, so the first scroll waits for a layout.
		setRangeAround(System.currentTimeMillis(), System.currentTimeMillis());
		mCurrentTime = System.currentTimeMillis();
		mIsScrollPending = true;
	}

	public void setTimeBarCallback(TimePickedCallBack callback) {
		mTimePickedCallBack = callback;
	}

	/**
	 * Moves the ruler so the cursor is on the given time; the time is copied. A null time, or one
	 * given while the user moves the ruler, is ignored.
	 */
	public void setCurrentTime(Calendar calendar) {
		if (calendar == null || mIsTouching || mIsSettling) {
			return;
		}
		long time = calendar.getTimeInMillis();
		mCurrentTime = time;
		if (time < mRangeStart || time >= mRangeStart + mRangeDays * DAY) {
			// The range only grows. The upper bound is the last millisecond of the current last
			// day, so that day is kept without adding the next one.
			setRangeAround(Math.min(time, mRangeStart), Math.max(time, mRangeStart + mRangeDays * DAY - 1));
		}
		scrollToCurrent();
	}

	public Calendar getCurrentTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mCurrentTime);
		return c;
	}

	/**
	 * Adds the recorded files to the spans drawn; the ruler grows to take in their days.
	 */
	public void addFileInfoList(List<FileInfo> fileList) {
		if (fileList == null) {
			return;
		}
		for (FileInfo file : fileList) {
			// A file without a start or a stop time is not drawn.
			if (file.getStartTime() == null || file.getStopTime() == null) {
				continue;
			}
			long start = file.getStartTime().getTimeInMillis();
			long stop = file.getStopTime().getTimeInMillis();
			int type = file.getFileType();
			mSpans.add(new long[] { start, stop, type });
		}
		if (mSpans.size() > 0) {
			long first = Long.MAX_VALUE;
			long last = Long.MIN_VALUE;
			for (long[] span : mSpans) {
				first = Math.min(first, span[0]);
				last = Math.max(last, span[1]);
			}
			// The range comes from the first start and last stop of all spans held, not only the
			// new ones.
			setRangeAround(first, last);
			scrollToCurrent();
		}
		mRuler.invalidate();
	}

	/**
	 * Clears the spans; the ruler shows today with the cursor on the present time.
	 */
	public void reset() {
		mSpans.clear();
		mIsTouching = false;
		mIsSettling = false;
		removeCallbacks(mSettleChecker);
		long now = System.currentTimeMillis();
		setRangeAround(now, now);
		mCurrentTime = now;
		scrollToCurrent();
		mRuler.invalidate();
		invalidate();
	}

	/**
	 * The ruler covers the whole days from the day of start to the day of stop.
	 */
	private void setRangeAround(long start, long stop) {
		long rangeStart = dayStart(start);
		// Counts whole days inclusively. Monday 10:00 to Wednesday 08:00 is 2 days apart, so 3
		// days.
		int days = (int) ((dayStart(stop) - rangeStart) / DAY) + 1;
		if (days < 1) {
			days = 1;
		}
		// The ruler is laid out again only when the range really changed.
		if (rangeStart != mRangeStart || days != mRangeDays) {
			mRangeStart = rangeStart;
			mRangeDays = days;
			updateRulerWidth();
		}
	}

	private static long dayStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Half a view width of empty ruler at each end lets the cursor reach both ends of the range.
	 */
	private void updateRulerWidth() {
		// Example: a 1080 px view showing one day at density 2 gives 1080 + 3840 = 4920 px.
		int width = getWidth() + (int) (mRangeDays * DAY * mPxPerMs);
		LayoutParams p = (LayoutParams) mRuler.getLayoutParams();
		if (p.width != width) {
			p.width = width;
			mRuler.setLayoutParams(p);
		}
	}

	private int getScrollForTime(long time) {
		// The cast truncates toward zero; a time before mRangeStart gives a negative scroll.
		return (int) ((time - mRangeStart) * mPxPerMs);
	}

	private void scrollToCurrent() {
		if (getWidth() == 0 || isLayoutRequested() || mRuler.isLayoutRequested()
				|| mRuler.getWidth() != ((LayoutParams) mRuler.getLayoutParams()).width) {
			// The ruler has its new size only after the next layout.
			mIsScrollPending = true;
			requestLayout();
		} else {
			mScrollView.scrollTo(getScrollForTime(mCurrentTime), 0);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Without an exact height the bar is 48 dp, or less when the parent's limit is
			// smaller.
			int height = (int) (DEFAULT_HEIGHT_DP * mDensity);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			mIsScrollPending = true;
			// The ruler width depends on this width; it is laid out again after this pass.
			post(new Runnable() {
				@Override
				public void run() {
					updateRulerWidth();
					requestLayout();
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The scroll waits until the ruler has the width in its params, so it is made against the
		// ruler at its final size.
		if (mIsScrollPending && mRuler.getWidth() == ((LayoutParams) mRuler.getLayoutParams()).width) {
			mIsScrollPending = false;
			mScrollView.scrollTo(getScrollForTime(mCurrentTime), 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mSettleChecker);
			mIsTouching = true;
			mIsSettling = false;
			// Remembered so that a tap that does not move the ruler reports no time.
			mDownScrollX = mScrollView.getScrollX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsTouching = false;
			// A fling keeps moving after the finger lifts. mIsSettling keeps onScrollChange
			// updating the time and keeps setCurrentTime ignored until the ruler stops.
			mIsSettling = true;
			mLastCheckScrollX = mScrollView.getScrollX();
			postDelayed(mSettleChecker, SETTLE_CHECK_TIME);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Waits until a fling ends; the picked time is reported only if the ruler was moved.
	 */
	private final Runnable mSettleChecker = new Runnable() {
		@Override
		public void run() {
			int scrollX = mScrollView.getScrollX();
			// The ruler counts as at rest once scrollX is the same at two checks 80 ms apart.
			if (scrollX != mLastCheckScrollX) {
				mLastCheckScrollX = scrollX;
				postDelayed(this, SETTLE_CHECK_TIME);
				return;
			}
			mIsSettling = false;
			if (scrollX != mDownScrollX) {
				mCurrentTime = mRangeStart + (long) (scrollX / mPxPerMs);
				invalidate();
				if (mTimePickedCallBack != null) {
					Calendar picked = Calendar.getInstance();
					picked.setTimeInMillis(mCurrentTime);
					mTimePickedCallBack.onTimePickedCallback(picked);
				}
			}
		}
	};

	/**
	 * The cursor and the time under it, drawn over the ruler.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float centerX = getWidth() / 2f;
		canvas.drawLine(centerX, 0, centerX, getHeight(), mCursorPaint);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mCurrentTime);
		String text = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		float textWidth = mCursorTextPaint.measureText(text);
		float textHeight = mCursorTextPaint.getTextSize();
		float pad = 2 * mDensity;
		// The dark box runs from the top to the text height plus padding above and below; the text
		// baseline is at textHeight.
		canvas.drawRect(centerX - textWidth / 2 - pad, 0, centerX + textWidth / 2 + pad, textHeight + 2 * pad,
				mCursorTextBgPaint);
		canvas.drawText(text, centerX, textHeight, mCursorTextPaint);
	}

	/**
	 * The ruler: hour and ten-minute ticks, hour labels, the date at each midnight, and the
	 * recorded spans along the bottom (scheduled recordings in one colour, event recordings in
	 * another).
	 */
	private class RulerView extends View {
		private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mSpanPaint = new Paint();

		RulerView(Context context) {
			super(context);
			mTickPaint.setColor(Color.LTGRAY);
			mTickPaint.setStrokeWidth(mDensity);
			mLabelPaint.setColor(Color.WHITE);
			mLabelPaint.setTextSize(10 * mDensity);
			mLabelPaint.setTextAlign(Paint.Align.CENTER);
		}

		/**
		 * The scroll view measures its child without a width limit; the ruler takes the width set
		 * in its layout params.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Before updateRulerWidth the width is WRAP_CONTENT (negative), which this turns into
			// 0.
			int width = Math.max(0, getLayoutParams().width);
			setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The same half-width offset as updateRulerWidth, so the time at scrollX lies under
			// the cursor.
			float origin = TimeBar.this.getWidth() / 2f;
			int height = getHeight();
			float spanTop = height * 0.6f;

			for (long[] span : mSpans) {
				float left = origin + (span[0] - mRangeStart) * mPxPerMs;
				float right = origin + (span[1] - mRangeStart) * mPxPerMs;
				// File type 0 gets one colour, every other type the other.
				mSpanPaint.setColor(span[2] == 0 ? 0xFF2F8FD8 : 0xFFE04040);
				// At least 1 px wide, so a very short file still shows.
				canvas.drawRect(left, spanTop, Math.max(right, left + 1), height, mSpanPaint);
			}

			long end = mRangeStart + mRangeDays * DAY;
			Calendar c = Calendar.getInstance();
			// The <= also draws the tick and date at the closing midnight.
			for (long t = mRangeStart; t <= end; t += TEN_MINUTES) {
				float x = origin + (t - mRangeStart) * mPxPerMs;
				// mRangeStart is a midnight, so an offset of 0 falls on a full hour.
				long offset = (t - mRangeStart) % HOUR;
				if (offset == 0) {
					canvas.drawLine(x, height * 0.3f, x, height, mTickPaint);
					c.setTimeInMillis(t);
					String label;
					if (c.get(Calendar.HOUR_OF_DAY) == 0) {
						label = String.format(Locale.US, "%02d-%02d", c.get(Calendar.MONTH) + 1,
								c.get(Calendar.DAY_OF_MONTH));
					} else {
						label = String.format(Locale.US, "%02d:00", c.get(Calendar.HOUR_OF_DAY));
					}
					canvas.drawText(label, x, height * 0.28f, mLabelPaint);
				} else {
					canvas.drawLine(x, height * 0.6f, x, height, mTickPaint);
				}
			}
		}
	}
}
