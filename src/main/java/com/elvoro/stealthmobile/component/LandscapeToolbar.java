package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.ArrayList;

/**
 * Landscape live-view control bar: the main row of buttons, the quality row and the PTZ row, one
 * shown at a time. Like PlayBackLandscapeToolBar it takes every touch itself: a tap on a button
 * clicks it, a long press or a drag past the slop expands the bar and moves it over the screen.
 */
public class LandscapeToolbar extends LinearLayout {
	private final static String TAG = "LandscapeToolbar";
	/**
	 * Pixels the finger must travel, as straight-line distance, before a press becomes a drag.
	 */
	private final static int TOUCH_SLOP = 10;
	/**
	 * Growth when expanded: width +16, height +8, top/left margins -4.
	 */
	private final static int EXTEND_SPACE = 16;
	private final static int LONG_CLICK_TIME = 500;

	private int mLastX;
	private int mLastY;

	private View mControlBarContent;
	private View mPTZControlBar;
	private View mQualityControlBar;

	private View mCaptureButton;
	private View mPtzButton;
	private View mQualityButton;
	private View mVoiceTalkButton;
	private View mSoundButton;
	private View mRecordButton;
	private View mAlarmButton;
	private View mStopResumeButton;
	private View mEnlargeButton;
	private View mPTZBackButton;
	private View mPTZAutoButton;
	private View mPTZZoomButton;
	private View mPTZFocusButton;
	private View mPTZApertureButton;
	private View mPTZPresetButton;
	private View mClearButton;
	private View mBalanceButton;
	private View mFluentButton;
	private View mCustomButton;
	private View mQualityBackButton;
	private final ArrayList<View> mControlChildList = new ArrayList<View>();

	private LandControlbarClickListener mLandControlbarListener;
	private QualityClickListener mQualityClickListener;

	/**
	 * The layout size before expanding (often WRAP_CONTENT), put back on collapse.
	 */
	private int mSavedWidth;
	private int mSavedHeight;
	private int mOffSpace = 0;
	/**
	 * Counts pending long-press runnables; only the last one may act.
	 */
	private int mTouchCount = 0;
	private boolean mIsCancleLongTouch = false;
	private boolean mClickMode = true;
	private boolean mIsCanMove = false;
	private View mClickButton;
	private boolean mIsControlBarExpanded = false;

	public interface LandControlbarClickListener {
		void landControlbarClick(View bt);
	}

	public interface QualityClickListener {
		void qualityClick(View bt);
	}

	public LandscapeToolbar(Context context) {
		super(context);
	}

	public LandscapeToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before any touch, getter or show call.
	 */
	public void findViews() {
		mControlChildList.clear();
		mControlBarContent = findViewById(R.id.landscape_liveview_controlbar_content);
		mPTZControlBar = findViewById(R.id.landscape_liveview_ptz_control_bar);
		mQualityControlBar = findViewById(R.id.landscape_liveview_quality_control_bar);

		mCaptureButton = findViewById(R.id.landscape_liveview_capture_button);
		mPtzButton = findViewById(R.id.landscape_liveview_ptz_button);
		mQualityButton = findViewById(R.id.landscape_liveview_quality_button);
		mVoiceTalkButton = findViewById(R.id.landscape_liveview_voicetalk_button);
		mSoundButton = findViewById(R.id.landscape_liveview_sound_button);
		mRecordButton = findViewById(R.id.landscape_liveview_record_button);
		mAlarmButton = findViewById(R.id.landscape_liveview_alarm_button);
		mStopResumeButton = findViewById(R.id.landscape_liveview_delete_button);
		mEnlargeButton = findViewById(R.id.landscape_liveview_enlarge_button);

		mPTZBackButton = findViewById(R.id.landscape_liveview_ptz_bar_back);
		mPTZAutoButton = findViewById(R.id.landscape_liveview_ptz_auto);
		mPTZZoomButton = findViewById(R.id.landscape_liveview_ptz_focal_length);
		mPTZFocusButton = findViewById(R.id.landscape_liveview_ptz_focus);
		mPTZApertureButton = findViewById(R.id.landscape_liveview_ptz_aperture);
		mPTZPresetButton = findViewById(R.id.landscape_liveview_ptz_preset_point);

		mClearButton = findViewById(R.id.landscape_liveview_quality_clear_button);
		mBalanceButton = findViewById(R.id.landscape_liveview_quality_balance_button);
		mFluentButton = findViewById(R.id.landscape_liveview_quality_fluent_button);
		mCustomButton = findViewById(R.id.landscape_liveview_quality_custom_button);
		mQualityBackButton = findViewById(R.id.landscape_liveview_quality_back_button);

		mControlChildList.add(mCaptureButton);
		mControlChildList.add(mPtzButton);
		mControlChildList.add(mQualityButton);
		mControlChildList.add(mVoiceTalkButton);
		mControlChildList.add(mSoundButton);
		mControlChildList.add(mRecordButton);
		mControlChildList.add(mAlarmButton);
		mControlChildList.add(mStopResumeButton);
		mControlChildList.add(mEnlargeButton);
		mControlChildList.add(mPTZBackButton);
		mControlChildList.add(mPTZAutoButton);
		mControlChildList.add(mPTZZoomButton);
		mControlChildList.add(mPTZFocusButton);
		mControlChildList.add(mPTZApertureButton);
		mControlChildList.add(mPTZPresetButton);
		mControlChildList.add(mClearButton);
		mControlChildList.add(mBalanceButton);
		mControlChildList.add(mFluentButton);
		mControlChildList.add(mCustomButton);
		mControlChildList.add(mQualityBackButton);

		showControlbar();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		expandedControl(false);
	}

	/**
	 * The bar handles all touches itself, whatever its buttons would do.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int screenHeight = GlobalApplication.getInstance().getAppHeight();
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mClickMode = true;
			mIsCancleLongTouch = false;
			mTouchCount++;
			mIsCanMove = false;
			mLastX = (int) event.getRawX();
			mLastY = (int) event.getRawY();
			mClickButton = findPressedButton(event);
			if (mClickButton != null) {
				mClickButton.setPressed(true);
			}
			postDelayed(new LongPressRunnable(), LONG_CLICK_TIME);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int x = (int) event.getRawX();
			final int y = (int) event.getRawY();
			final int deltaX = x - mLastX;
			final int deltaY = y - mLastY;
			int left = getLeft() + deltaX;
			int top = getTop() + deltaY;
			int right = getRight() + deltaX;
			int bottom = getBottom() + deltaY;

			// Kept on screen: a pinned edge fixes the opposite one by the bar's size.
			if (left < -mOffSpace) {
				left = -mOffSpace;
				right = left + getWidth();
			}
			if (right > (screenWidth + mOffSpace)) {
				right = screenWidth + mOffSpace;
				left = right - getWidth();
			}
			if (top < -mOffSpace) {
				top = -mOffSpace;
				bottom = top + getHeight();
			}
			if (bottom > (screenHeight + mOffSpace)) {
				bottom = screenHeight + mOffSpace;
				top = bottom - getHeight();
			}

			if (!mIsCanMove) {
				mIsCanMove = isCanMove(deltaX, deltaY);
			}

			if (mIsCanMove) {
				cancleAction();
				mIsCancleLongTouch = true;
				// The first move past the slop only expands the bar; later moves drag it.
				if (mClickMode) {
					mClickMode = false;
					expandedControl(true);
				} else {
					mLastX = x;
					mLastY = y;
					// The parent must be a RelativeLayout.
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
					p.leftMargin = left;
					p.topMargin = top;
					setLayoutParams(p);
				}
				requestLayout();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			mIsCanMove = false;
			mIsCancleLongTouch = true;
			// After a drag or a long press lifting collapses the bar; only a plain tap clicks.
			if (!mClickMode) {
				expandedControl(false);
			} else if (mClickButton != null && action == MotionEvent.ACTION_UP) {
				clickAction(mClickButton);
				playSoundEffect(SoundEffectConstants.CLICK);
			}
			cancleAction();
			mClickButton = null;
			break;
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * A long press with no movement also expands the bar and starts the drag.
	 */
	private class LongPressRunnable implements Runnable {
		@Override
		public void run() {
			mTouchCount--;
			if ((mTouchCount <= 0) && !mIsCancleLongTouch && mClickMode) {
				mClickMode = false;
				cancleAction();
				expandedControl(true);
				mIsCanMove = true;
			}
		}
	}

	/**
	 * Expand and collapse alternate: collapse puts back the size and margins saved by expand.
	 */
	public synchronized void expandedControl(boolean is) {
		if (is) {
			if (isShown() && !isControlBarExpanded()) {
				setControlBarExpanded(true);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
				mSavedWidth = p.width;
				mSavedHeight = p.height;
				p.topMargin -= (EXTEND_SPACE / 4);
				p.leftMargin -= (EXTEND_SPACE / 4);
				p.width = getMeasuredWidth() + EXTEND_SPACE;
				p.height = getMeasuredHeight() + (EXTEND_SPACE / 2);
				setLayoutParams(p);
				requestLayout();
			}
		} else {
			if (isControlBarExpanded()) {
				setControlBarExpanded(false);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
				p.topMargin += (EXTEND_SPACE / 4);
				p.leftMargin += (EXTEND_SPACE / 4);
				p.width = mSavedWidth;
				p.height = mSavedHeight;
				setLayoutParams(p);
				requestLayout();
			}
		}
	}

	private boolean isCanMove(int deltaX, int deltaY) {
		return (Math.sqrt(deltaX * deltaX + deltaY * deltaY) > TOUCH_SLOP);
	}

	/**
	 * The shown, enabled button under the finger, found by screen position.
	 */
	private View findPressedButton(MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		if (!isShown()) {
			return null;
		}
		int[] location = new int[2];
		for (View b : mControlChildList) {
			if (b == null || !b.isShown() || !b.isEnabled()) {
				continue;
			}
			b.getLocationOnScreen(location);
			if (x >= location[0] && x < location[0] + b.getWidth() && y >= location[1]
					&& y < location[1] + b.getHeight()) {
				return b;
			}
		}
		return null;
	}

	private void cancleAction() {
		for (View b : mControlChildList) {
			if (b != null) {
				b.setPressed(false);
			}
		}
	}

	/**
	 * Bar buttons go to the control bar listener, quality levels to the quality listener; the PTZ
	 * row's buttons are clicked, so their own click listeners (set by PTZControl) run.
	 */
	private void clickAction(View btn) {
		switch (btn.getId()) {
		case R.id.landscape_liveview_capture_button:
		case R.id.landscape_liveview_ptz_button:
		case R.id.landscape_liveview_quality_button:
		case R.id.landscape_liveview_voicetalk_button:
		case R.id.landscape_liveview_sound_button:
		case R.id.landscape_liveview_record_button:
		case R.id.landscape_liveview_alarm_button:
		case R.id.landscape_liveview_delete_button:
		case R.id.landscape_liveview_enlarge_button:
		case R.id.landscape_liveview_ptz_bar_back:
		case R.id.landscape_liveview_quality_back_button:
			if (mLandControlbarListener != null) {
				mLandControlbarListener.landControlbarClick(btn);
			}
			break;
		case R.id.landscape_liveview_quality_clear_button:
		case R.id.landscape_liveview_quality_balance_button:
		case R.id.landscape_liveview_quality_fluent_button:
		case R.id.landscape_liveview_quality_custom_button:
			if (mQualityClickListener != null) {
				mQualityClickListener.qualityClick(btn);
			}
			break;
		case R.id.landscape_liveview_ptz_auto:
		case R.id.landscape_liveview_ptz_focal_length:
		case R.id.landscape_liveview_ptz_focus:
		case R.id.landscape_liveview_ptz_aperture:
		case R.id.landscape_liveview_ptz_preset_point:
			btn.performClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the main row of buttons.
	 */
	public void showControlbar() {
		setRowVisible(mControlBarContent, true);
		setRowVisible(mPTZControlBar, false);
		setRowVisible(mQualityControlBar, false);
		relayout();
	}

	public void showQualityControlBar() {
		setRowVisible(mControlBarContent, false);
		setRowVisible(mPTZControlBar, false);
		setRowVisible(mQualityControlBar, true);
		relayout();
	}

	public void hideQualitybar() {
		if (mQualityControlBar != null && mQualityControlBar.getVisibility() == View.VISIBLE) {
			showControlbar();
		}
	}

	public void showPTZControlBar() {
		setRowVisible(mControlBarContent, false);
		setRowVisible(mQualityControlBar, false);
		setRowVisible(mPTZControlBar, true);
		relayout();
	}

	public void hidePTZControlBar() {
		if (mPTZControlBar != null && mPTZControlBar.getVisibility() == View.VISIBLE) {
			showControlbar();
		}
	}

	private void setRowVisible(View row, boolean visible) {
		if (row != null) {
			row.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The rows differ in width: an expanded bar is collapsed first so it takes the new row's size.
	 */
	private void relayout() {
		expandedControl(false);
		ViewGroup.LayoutParams p = getLayoutParams();
		if (p != null) {
			setLayoutParams(p);
		}
		requestLayout();
	}

	/**
	 * Selects the button of quality level 0 (clear) to 3 (custom); other values select none.
	 */
	public void setQualityLevel(int level) {
		mClearButton.setSelected(level == FinalInfo.QUALITY_TYPE_CLEAR);
		mBalanceButton.setSelected(level == FinalInfo.QUALITY_TYPE_BALANCE);
		mFluentButton.setSelected(level == FinalInfo.QUALITY_TYPE_FLUENT);
		mCustomButton.setSelected(level == 3);
	}

	public void setRecordButtonSelected(boolean selected) {
		mRecordButton.setSelected(selected);
	}

	public View getPtzButton() {
		return mPtzButton;
	}

	public View getVoiceTalkButton() {
		return mVoiceTalkButton;
	}

	public View getSoundButton() {
		return mSoundButton;
	}

	public View getAlarmButton() {
		return mAlarmButton;
	}

	public View getStopResumeButton() {
		return mStopResumeButton;
	}

	public View getEnlargeButton() {
		return mEnlargeButton;
	}

	public View getClearButton() {
		return mClearButton;
	}

	public View getBalanceButton() {
		return mBalanceButton;
	}

	public View getFluentButton() {
		return mFluentButton;
	}

	public View getCustomButton() {
		return mCustomButton;
	}

	public void setOnControlbarClickListener(LandControlbarClickListener listener) {
		mLandControlbarListener = listener;
	}

	public void setOnQualityClickListener(QualityClickListener listener) {
		mQualityClickListener = listener;
	}

	public void setControlBarExpanded(boolean expanded) {
		mIsControlBarExpanded = expanded;
	}

	public boolean isControlBarExpanded() {
		return mIsControlBarExpanded;
	}
}
