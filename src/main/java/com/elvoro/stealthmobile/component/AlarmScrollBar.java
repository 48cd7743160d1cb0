/*
 * Shows a horizontally scrolling strip of alarm-output buttons in pages of four, with a More slot
 * between the pages. setAlarmDataList copies the given items, pads them with hidden placeholders
 * and inserts More entries. It then rebuilds the child views through refreshAlarmBar and scrolls
 * back to the first page. initAlarmBar must run first, since it creates the content layout and the
 * Scroller and computes the item and page widths. Touch handling drags the strip, snaps it to page
 * 0 or 1 on release, and turns a short tap into a hit test that reports the tapped button to the
 * listener.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.realplay.WindowStruct;

import java.util.ArrayList;

public class AlarmScrollBar extends LinearLayout {
	public static final String TAG = "AlarmScrollBar";
	public static final  int LANDSACPE_EXTERNAL = 3;
	public static enum AlarmItemType {ALARM, MORE};
	/**
	 * Pixel distance a drag must reach before the strip scrolls; a release closer than this to the
	 * down point counts as a tap.
	 */
	private static final int TOUCH_SLOP = 20;
	/**
	 * Alarm slots per page; lists are padded to four or eight entries.
	 */
	public static final int MAX_ALARM_COUNT = 4; 
	/**
	 * Scroller duration, in milliseconds, for snapping and for returning to the first page.
	 */
	private static final int SCROLL_SCREEN_TIME = 200;
	
	int mBarWidth;
	private int mAlarmButtonWidth;
	private int mAlarmItemHeight;
	private float mAlarmItemWidth;
	private int mMoreButtonWidth;
	private float mMargin;
	/**
	 * Set once a drag passes isCanMove and stays set until the next down; while set, the tap check
	 * on release is skipped.
	 */
	private boolean mIsCanMove;
	/**
	 * Scroll distance between page 0 and page 1: four alarm slots plus one More button.
	 */
	private int mPageWidth;
	private int mCurrentPage;
	private LinearLayout mContentLayout;
	private ArrayList<BaseItemData> mAlarmDataList = new ArrayList<BaseItemData>();
	/**
	 * Holds only the layouts of real alarms (non-negative index), which serve as tap targets.
	 */
	private ArrayList<AlarmItemLayout> mVisibleAlarmList = new ArrayList<AlarmScrollBar.AlarmItemLayout>();
	private OnAlarmItemClickListener mItemClickListener;
	private boolean mHaveManyPage;
	private Scroller mScroller;
	private float mRawX;
	/**
	 * Local x at the last applied scroll step; it is not updated while the drag is below the slop,
	 * so the threshold is measured from the down point.
	 */
	private float mLastLeftRightX;
	private float mDownX;
	private float mUpX;
	
	
	public AlarmScrollBar(Context context) {
		super(context);
		mCurrentPage = 0;
		mIsCanMove = false;
	}

	public AlarmScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCurrentPage = 0;
		mIsCanMove = false;
	}
	
	/**
	 * Must run before setAlarmDataList or any touch, because those use the content layout, the
	 * Scroller and the widths set here. In landscape the bar's layout params are cast to
	 * LinearLayout.LayoutParams, so the bar must already have a LinearLayout parent.
	 */
	public void initAlarmBar(boolean isLandscape) {
		mContentLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mContentLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(mContentLayout, params);
		
		Resources r = GlobalApplication.getInstance().getResources();
		mAlarmButtonWidth = r.getDrawable(R.drawable.alarm_open).getIntrinsicWidth();
		mMoreButtonWidth = r.getDrawable(R.drawable.alarm_more).getIntrinsicWidth();
		mAlarmItemHeight = r.getDrawable(R.drawable.alarm_open).getIntrinsicHeight();
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		Rect controlbarPadding = GlobalApplication.getInstance().getControlBarRect();
		Rect skatePadding = GlobalApplication.getInstance().getSkateRect();
		
		if (isLandscape) {
			Rect padding = new Rect();
			r.getDrawable(R.drawable.landscape_alarmbar).getPadding(padding);
			mAlarmItemWidth = mAlarmButtonWidth + 6;
			mBarWidth = (int) (mAlarmItemWidth * MAX_ALARM_COUNT + mMoreButtonWidth*2 + 6.0F)
											+ padding.left
											+ padding.right;
			
			LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) getLayoutParams();
			l.width = mBarWidth;
			mMargin = 3;
			l.leftMargin = (int) mMargin;
			setLayoutParams(l);
			requestLayout();
			
		} else {
			mBarWidth = screenWidth 
							- (controlbarPadding.left + controlbarPadding.right + skatePadding.left + skatePadding.right);
			
			// Portrait splits the space left after four buttons and two More buttons into ten
			// margins; e.g. bar 700, button 100 and More 50 give margin (700-400-100)/10 = 20 and
			// item width (700-2*70)/4 = 140.
			mMargin = (mBarWidth - mAlarmButtonWidth*MAX_ALARM_COUNT - mMoreButtonWidth*2) / 10.0F;
			mAlarmItemWidth = (mBarWidth - 2*(mMoreButtonWidth + mMargin)) / MAX_ALARM_COUNT;	//four alarm button
		}
		// With the portrait example, page width is 4*140 + 50 = 610.
		mPageWidth = (int) (mAlarmItemWidth*MAX_ALARM_COUNT + mMoreButtonWidth);
		mScroller = new Scroller(getContext()); 
	}
	
	@Override
	public void computeScroll() {
		// Called on each redraw; while the Scroller still runs, jumping to its current position
		// and invalidating again keeps the animation going frame by frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switchScreen(event);
		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}
	
	private void switchScreen(MotionEvent event) {
		float x = event.getX();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running snap so the drag starts from where the strip currently
			// is.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mRawX = event.getRawX(); 	//records the raw x of the touch down
			mLastLeftRightX = x;
			mDownX = x;
			mIsCanMove = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved left, which scrolls the content right towards page 1.
			int deltaX = (int) (mLastLeftRightX - x);
			if (!mIsCanMove) {
				mIsCanMove = isCanMove(deltaX);
			}
			if (mIsCanMove) {
				mLastLeftRightX = x;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			mUpX = event.getRawX();
			// Releases are ignored while the page width is zero, as it is before initAlarmBar.
			if (mPageWidth > 0) {
				// The page changes only if the strip sits off its page start; a release left of
				// the down point picks page 1, otherwise page 0, so any distance is enough.
				if (getScrollX() != mCurrentPage * mPageWidth) {
					if (mUpX < mRawX) {
						mCurrentPage = 1;
					} else {
						mCurrentPage = 0;
					}
				}
				snapToScreen(mCurrentPage);
				// A tap is a release with no drag whose local x is within the slop of the down x.
				if (!mIsCanMove) {
					if (isCanClick(x - mDownX, 0)) {
						calculateButtonClick();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hit-tests the down raw x against each real alarm's window position and width and reports
	 * every layout containing it, so the listener must be set before a tap.
	 */
	private void calculateButtonClick() {
		for (int i = 0; i < mVisibleAlarmList.size(); i++) {
			AlarmItemLayout v = mVisibleAlarmList.get(i);
			int[] location = new int[2];
			v.getLocationInWindow(location);
			if (location[0] <= mRawX && mRawX <= location[0] + v.getWidth()) {
				mItemClickListener.onAlarmItemClick(v.getActionImageButton());
			}
		}
	}

	private boolean isCanClick(float deltaX, float deltaY) {
		return !(Math.abs(deltaX) > TOUCH_SLOP || Math.abs(deltaY)>TOUCH_SLOP);
	}

	/**
	 * A move starts only with several pages, beyond the touch slop and
	 * not past the first or the last page.
	 */
	private boolean isCanMove(int deltaX) {
		// For example, on page 0 (scrollX 0) a rightward drag gives a negative delta and is
		// refused.
		return (mHaveManyPage 
				&& Math.abs(deltaX) >= TOUCH_SLOP
				&& !((getScrollX() <= 0 && deltaX < 0) || (getScrollX() >= mPageWidth && deltaX > 0)));
	}
	
	/**
	 * to snap the whole Linearlayout container to the left or right when up finished 
	 */
	
	public void snapToScreen(int whichScreen) {
		// Nothing is started when the strip already sits at the target page's offset.
		if (getScrollX() != (mPageWidth * whichScreen)) {
			final int delta = mPageWidth*whichScreen - getScrollX();	//the two page separated pixel
			mScroller.startScroll(getScrollX(), 0, delta, 0, SCROLL_SCREEN_TIME);
			invalidate();
		}
	}


	/**
	 * A null list only clears the stored data; the views and page state stay as they were.
	 */
	public void setAlarmDataList(ArrayList<AlarmItemData> list) {
		mAlarmDataList.clear();
		WindowStruct window = null;
		if (list != null) {
			if (list.size() > 0) {
				AlarmItemData d = list.get(0);
				// Every copy takes the window of the first item, not its own.
				window = d.getWindowStruct();
			}
			for (AlarmItemData d : list) {
				AlarmItemData data = new AlarmItemData(window, d.getItemType(), 
													d.getUserID(), d.getChannelType(), d.getChannelNumber(), 
													d.getAlarmIndex(), d.isAlarmOpen(), d.isAlarmEnable());
				// Resolves to AlarmItemData.cloneData, which rewrites type, user ID, alarm index
				// and open flag on the copy; the constructor has already set the channel fields
				// and the enable flag.
				d.cloneData(data);
				mAlarmDataList.add(data);
			}
			// pad with empty items up to one page of four or two pages of eight
			int addEmptyCount = 0;
			// For example, six outputs get two placeholders to reach eight and three get one to
			// reach four; exactly four, exactly eight or more than eight get none.
			if (list.size() < MAX_ALARM_COUNT) {
				addEmptyCount = MAX_ALARM_COUNT - list.size(); 
			} else if (list.size() > MAX_ALARM_COUNT && list.size() < 2*MAX_ALARM_COUNT) {
				addEmptyCount = 2*MAX_ALARM_COUNT - list.size();
			}
			
			for (int i = 0; i < addEmptyCount; i ++) {
				// Placeholders have alarm index -1, which hides their button and keeps them out of
				// the tap targets.
				AlarmItemData item = new AlarmItemData(window, AlarmItemType.ALARM, -1, -1, -1, -1, false, false);
				mAlarmDataList.add(item);
			}
			// With one page a hidden More goes at the end; with two pages a visible More is
			// inserted at index 4, between the pages. Above eight outputs neither is added.
			if (mAlarmDataList.size() == MAX_ALARM_COUNT) {
				MoreItemData item;
				//default button
				item = new MoreItemData(AlarmItemType.MORE, false);
				mAlarmDataList.add(item);
			} else if (mAlarmDataList.size() == 2*MAX_ALARM_COUNT) {
				MoreItemData item;
				item = new MoreItemData(AlarmItemType.MORE, true);
				mAlarmDataList.add(MAX_ALARM_COUNT, item);
			}
			
			MoreItemData item = new MoreItemData(AlarmItemType.MORE, false);
			// A hidden More always leads the list, so six outputs give [More hidden, A0..A3, More
			// visible, A4, A5, empty, empty], ten entries.
			mAlarmDataList.add(0, item);
			
			
			// a second page is built past four outputs
			mHaveManyPage = list.size() > MAX_ALARM_COUNT;
			refreshAlarmBar();
			toPageOne();
		}
	}
	
	/**
	 * Rebuilds every child view from mAlarmDataList. Alarm slots get the computed item width and
	 * More slots the More button width, all at the button height.
	 */
	private void refreshAlarmBar() {
		mContentLayout.removeAllViews();
		mVisibleAlarmList.clear();
		for (int i = 0; i < mAlarmDataList.size(); i++) {
			BaseItemData data = mAlarmDataList.get(i);
			AlarmItemLayout layout = new AlarmItemLayout(getContext());
			layout.initContent(data);
			// Layouts are disabled and their buttons are not clickable; taps are resolved by the
			// bar's own hit test instead.
			layout.setEnabled(false);
			LinearLayout.LayoutParams p;
			if (data.getItemType() == AlarmItemType.ALARM) {
				p = new LayoutParams((int)mAlarmItemWidth, mAlarmItemHeight);
			} else {
				p = new LayoutParams(mMoreButtonWidth, mAlarmItemHeight);
			}
			mContentLayout.addView(layout, p);
			if (data.getItemType() == AlarmItemType.ALARM) {
				AlarmItemData alarmData = (AlarmItemData) data;
				if (alarmData.getAlarmIndex() >= 0) {
					mVisibleAlarmList.add(layout);
				}
			}
		}
		LinearLayout.LayoutParams p =  (LayoutParams) mContentLayout.getLayoutParams();
		p.width = ((int)(mAlarmItemWidth*mAlarmDataList.size() + mMoreButtonWidth*2));
		p.leftMargin = (int) mMargin;
		mContentLayout.setLayoutParams(p);
	}
	
	/**
	 * Resets the page index and animates the scroll back to offset 0 from wherever it is. Unlike
	 * snapToScreen, it starts the Scroller even when already at 0.
	 */
	public void toPageOne() {
		mCurrentPage = 0;
		mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, SCROLL_SCREEN_TIME);
		invalidate();
	}
	
	public void setOnAlarmItemClickListener(OnAlarmItemClickListener listener) {
		mItemClickListener = listener;
	}
	

	public interface OnAlarmItemClickListener {
		
		/**
		 * Receives the button of the tapped real alarm; its getItemData returns the copied item
		 * data.
		 */
		void onAlarmItemClick(AlarmImageButton button);
	}

	public static class BaseItemData {
		private AlarmItemType mType;
		public BaseItemData(AlarmItemType t) {
			mType = t;
		}
		
		public void setItemType(AlarmItemType t) {
			mType = t;
		}
		
		public AlarmItemType getItemType() {
			return mType;
		}
		
		/**
		 * Copies into the given object rather than returning a new one.
		 */
		public void cloneData(BaseItemData data) {
			data.setItemType(getItemType());
		}
	}
	
	public static class AlarmItemData extends BaseItemData {
		private long mDeviceUserID;
		private int mChannelType;
		private int mChannelNumber;
		private int mAlarmIndex;
		private boolean mIsAlarmOpen;
		private boolean mIsEnable;
		private WindowStruct mWindow;
		
		public AlarmItemData(AlarmItemType t) {
			super(t);
			mDeviceUserID = -1;
			mChannelType = -1;
			mChannelNumber = -1;
			mAlarmIndex = -1;
			mIsAlarmOpen = false;
			mIsEnable = false;
		}
		
		public AlarmItemData(WindowStruct window, AlarmItemType t, long deviceUserID, int channelType,
												int channelNumber, int alarmIndex, boolean isAlarmOpen, boolean isEnable) {
			super(t);
			mWindow = window;
			mDeviceUserID = deviceUserID;
			mChannelType = channelType;
			mChannelNumber = channelNumber;
			mAlarmIndex = alarmIndex;
			mIsAlarmOpen = isAlarmOpen;
			mIsEnable = isEnable;
		}
		
		public void setUserID(long id) {
			mDeviceUserID = id;
		}
		
		public long getUserID() {
			return mDeviceUserID;
		}
		
		public void setChannelNumber(int channelNum) {
			mChannelNumber = channelNum;
		}
		
		public int getChannelNumber() {
			return mChannelNumber;
		}
		
		public void setChannelType(int type) {
			mChannelType = type;
		}
		
		public int getChannelType() {
			return mChannelType;
		}
		
		public void setAlarmIndex(int index) {
			mAlarmIndex = index;
		}
		
		public int getAlarmIndex() {
			return mAlarmIndex;
		}
		
		public void setIsAlarmOpen(boolean is) {
			mIsAlarmOpen = is;
		}
		
		public boolean isAlarmOpen() {
			return mIsAlarmOpen;
		}
		public void setIsEnable(boolean is) {
			mIsEnable = is;
		}
		
		public boolean isAlarmEnable() {
			return mIsEnable;
		}
		
		public void setWindowStruct(WindowStruct window) {
			mWindow = window;
		}
		
		public WindowStruct getWindowStruct() {
			return mWindow;
		}
		
		/**
		 * This overload is picked only when the argument's static type is AlarmItemData; channel
		 * fields, enable flag and window are not copied.
		 */
		public void cloneData(AlarmItemData data) {
			super.cloneData(data);
			data.setUserID(getUserID());
			data.setAlarmIndex(getAlarmIndex());
			data.setIsAlarmOpen(isAlarmOpen());
		}
	}
	
	public static class AlarmImageButton extends ImageButton {
		private BaseItemData mItemData;
		
		public AlarmImageButton(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}
		public AlarmImageButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public AlarmImageButton(Context context) {
			super(context);
		}
		
		/**
		 * For an alarm, an enabled item shows selected when open, a disabled one is disabled, and
		 * a negative index makes it invisible. A More item is shown only when its flag is set. The
		 * data is kept for the listener.
		 */
		public void setItemData(BaseItemData itemData) {
			if (itemData.getItemType() == AlarmItemType.ALARM) {
				AlarmItemData data = (AlarmItemData) itemData;
				setBackgroundResource(R.drawable.alarm_item_selector);
				if (data.isAlarmEnable()) {
					if (data.isAlarmOpen()) {
						setSelected(true);
					} else {
						setSelected(false);
					}
				} else {
					setEnabled(false);
				}
				if (data.getAlarmIndex() < 0) {
					setVisibility(View.INVISIBLE);
				}
			} else {
				setBackgroundResource(R.drawable.alarm_more);
				MoreItemData data = (MoreItemData) itemData;
				if (data.isVisible()) {
					this.setVisibility(View.VISIBLE);
				} else {
					this.setVisibility(View.INVISIBLE);
				}
			}
			mItemData = itemData;
		}
		
		public BaseItemData getItemData() {
			return mItemData;
		}
	}
	
	/**
	 * Wraps one button in a vertical, horizontally centred layout. Each initContent call adds
	 * another button, and getActionImageButton returns the latest.
	 */
	private class AlarmItemLayout extends LinearLayout {
		private AlarmImageButton button;
		public AlarmItemLayout(Context context) {
			super(context);
			initLayout();
		}

		public AlarmItemLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			initLayout();
		}
		
		private void initLayout() {
			super.setGravity(Gravity.CENTER_HORIZONTAL);
			super.setPadding(0, 0, 0, 0);
			super.setOrientation(LinearLayout.VERTICAL);
		}
		/**
		 * 
		 * @param itemData hold information of alarm button
		 */
		public void initContent(BaseItemData itemData) {
			button = new AlarmImageButton(getContext());
			button.setItemData(itemData);
			// Non-clickable buttons leave the touch to the bar's onTouchEvent.
			button.setClickable(false);
			LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			super.addView(button, params);
			
		}
		
		public AlarmImageButton getActionImageButton() {
			return button;
		}
	}
	
	/**
	 * Data for a More slot; setItemData reads only its visibility flag.
	 */
	public static class MoreItemData extends BaseItemData {
		private boolean mIsVisible;
		public MoreItemData(AlarmItemType t, boolean visible) {
			super(t);
			mIsVisible = visible;
		}
		
		public void setItemVisible(boolean is) {
			mIsVisible = is;
		}
		
		public boolean isVisible() {
			return mIsVisible;
		}
	}
}
