/*
 * Drives the pan-tilt-zoom controls of one live view, with portrait and landscape buttons sharing
 * the same listeners and state. The constructor finds the views and then attaches listeners.
 * Button presses become commands only through the listener set with setOnPTZActionListener, and
 * that listener calls ptzAction or ptzPresetAction with a window. Open flags for auto and each
 * panel are kept beside the views. ptzAction records whether the last zoom, focus or iris start
 * succeeded, so callers can tell whether a stop is owed.
 */
package com.elvoro.stealthmobile.realplay;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.component.LandscapeToolbar;
import com.elvoro.stealthmobile.global.GlobalApplication;

/**
 * PTZ of the selected live window: the PTZ bar (portrait frame or the landscape toolbar's PTZ
 * row) with auto, zoom, focus, iris and preset, the pop panel of the open one, and the commands
 * sent to the device through the window's RealPlay. Button actions go out through
 * OnPTZActionListener, which sends them to the selected window.
 */
public class PTZControl {
	public static final String TAG = "PTZControl";

	// PTZ command numbers of the DVR SDK.
	public static final int TILT_UP = 21;
	public static final int TILT_DOWN = 22;
	public static final int PAN_LEFT = 23;
	public static final int PAN_RIGHT = 24;
	public static final int UP_LEFT = 25;
	public static final int UP_RIGHT = 26;
	public static final int DOWN_LEFT = 27;
	public static final int DOWN_RIGHT = 28;
	public static final int PAN_AUTO = 29;
	public static final int ZOOM_IN = 11;
	public static final int ZOOM_OUT = 12;
	public static final int FOCUS_NEAR = 13;
	public static final int FOCUS_FAR = 14;
	public static final int IRIS_OPEN = 15;
	public static final int IRIS_CLOSE = 16;
	public static final int SET_PRESET = 8;
	public static final int GOTO_PRESET = 39;

	/**
	 * Every command sent through doPTZAction carries this speed; preset commands carry none.
	 */
	public static final int PTZ_SPEED = 4;
	/**
	 * The range is inclusive, so doPresetAction accepts "1" and "255" and refuses "0" and "256".
	 */
	public static final int MIN_PRESET_INDEX = 1;
	public static final int MAX_PRESET_INDEX = 255;

	/**
	 * Commands by arrow position, 0 to 7 clockwise from right (as PTZPopFrame reports it).
	 */
	private static final int[] POSITION_ACTIONS = { PAN_RIGHT, DOWN_RIGHT, TILT_DOWN, DOWN_LEFT, PAN_LEFT, UP_LEFT,
			TILT_UP, UP_RIGHT };

	/**
	 * Used for findViewById, resources and toasts.
	 */
	private RealPlayActivity mActivity;
	/**
	 * Null until setOnPTZActionListener is called; while it is null, presses send nothing but the
	 * open flags and button selection still change.
	 */
	private OnPTZActionListener mPTZActionListener;

	/**
	 * Written only by openPTZ and closePTZ.
	 */
	private boolean mIsPTZOpen = false;
	private boolean mIsAutoOpen = false;
	/**
	 * The panel flags change only through their setters, and show* methods change only views, so
	 * each caller pairs a setter with its show call to keep flag and view in step.
	 */
	private boolean mIsZoomOpen = false;
	private boolean mIsFocusOpen = false;
	private boolean mIsApertureOpen = false;
	private boolean mIsPresetPointOpen = false;

	// whether the start command of zoom, focus and iris succeeded, so the stop is needed
	private boolean mIsZoomOpenSucc = false;
	/**
	 * Written by ptzAction for each zoom, focus or iris command: true only after a start (stop
	 * flag 0) that succeeded, false after any stop or failed start. For example, a successful
	 * ZOOM_IN start sets it true, and the ZOOM_IN stop sets it false.
	 */
	private boolean mIsFocusOpenSucc = false;
	private boolean mIsApertureOpenSucc = false;

	// portrait PTZ bar
	private View mPTZFrame;
	private View mAutoButton;
	private View mZoomButton;
	private View mFocusButton;
	private View mApertureButton;
	private View mPresetButton;

	// landscape PTZ row
	private LandscapeToolbar mLandControlbar;
	private View mLandAutoButton;
	private View mLandZoomButton;
	private View mLandFocusButton;
	private View mLandApertureButton;
	private View mLandPresetButton;

	// pop panel
	private View mPopFrame;
	/**
	 * Its bottom margin is set by upDatePopPanelMargin.
	 */
	private View mPopPanel;
	private View mZoomFrame;
	private View mFocusFrame;
	private View mApertureFrame;
	private View mPresetFrame;
	private EditText mPresetEdit;

	public interface OnPTZActionListener {
		/**
		 * The hold buttons send 0 on press to start and 1 on release to stop.
		 */
		void onPTZAction(int iCommandID, int iStopFlag, int iSpeed);

		void onPTZPresetAction(int iCommandID, int index);
	}

	/**
	 * findViews runs first because setListeners attaches to the views it stores.
	 */
	public PTZControl(RealPlayActivity activity) {
		mActivity = activity;
		findViews(activity);
		setListeners();
	}

	private void findViews(RealPlayActivity activity) {
		mPTZFrame = activity.findViewById(R.id.ptz_frame);
		mAutoButton = activity.findViewById(R.id.ptz_auto);
		mZoomButton = activity.findViewById(R.id.ptz_focal_length);
		mFocusButton = activity.findViewById(R.id.ptz_focus);
		mApertureButton = activity.findViewById(R.id.ptz_aperture);
		mPresetButton = activity.findViewById(R.id.ptz_preset_point);

		mLandControlbar = activity.findViewById(R.id.landscape_liveview_control_frame);
		mLandAutoButton = activity.findViewById(R.id.landscape_liveview_ptz_auto);
		mLandZoomButton = activity.findViewById(R.id.landscape_liveview_ptz_focal_length);
		mLandFocusButton = activity.findViewById(R.id.landscape_liveview_ptz_focus);
		mLandApertureButton = activity.findViewById(R.id.landscape_liveview_ptz_aperture);
		mLandPresetButton = activity.findViewById(R.id.landscape_liveview_ptz_preset_point);

		mPopFrame = activity.findViewById(R.id.ptz_pop_frame);
		mPopPanel = activity.findViewById(R.id.ptz_pop_panel);
		mZoomFrame = activity.findViewById(R.id.ptz_pop_focal_length_frame);
		mFocusFrame = activity.findViewById(R.id.ptz_pop_focus_frame);
		mApertureFrame = activity.findViewById(R.id.ptz_pop_aperture_frame);
		mPresetFrame = activity.findViewById(R.id.ptz_pop_preset_frame);
		mPresetEdit = activity.findViewById(R.id.ptz_pop_preset_edit);

		// Everything starts hidden: the bar appears through openPTZ and the panels through their
		// buttons.
		mPTZFrame.setVisibility(View.GONE);
		mPopFrame.setVisibility(View.GONE);
		mZoomFrame.setVisibility(View.GONE);
		mFocusFrame.setVisibility(View.GONE);
		mApertureFrame.setVisibility(View.GONE);
		mPresetFrame.setVisibility(View.GONE);
	}

	private void setListeners() {
		View.OnClickListener autoListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second click stops auto pan through doCloseAuto, which sends PAN_AUTO with
				// stop flag 1.
				if (isAutoOpen()) {
					doCloseAuto();
				} else {
					doPTZAction(PAN_AUTO, 0);
					setAutoOpen(true);
					showAutoButton(true);
				}
			}
		};
		mAutoButton.setOnClickListener(autoListener);
		mLandAutoButton.setOnClickListener(autoListener);

		View.OnClickListener zoomListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wanted state is read before closeAllPanels clears the flag. Clicking the
				// open zoom panel therefore closes it, while clicking it when focus is open
				// switches to zoom. These listeners keep at most one panel open.
				boolean open = !isZoomOpen();
				closeAllPanels();
				if (open) {
					setZoomOpen(true);
					showZoom(true);
				}
			}
		};
		mZoomButton.setOnClickListener(zoomListener);
		mLandZoomButton.setOnClickListener(zoomListener);

		View.OnClickListener focusListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean open = !isFocusOpen();
				closeAllPanels();
				if (open) {
					setFocusOpen(true);
					showFocus(true);
				}
			}
		};
		mFocusButton.setOnClickListener(focusListener);
		mLandFocusButton.setOnClickListener(focusListener);

		View.OnClickListener apertureListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean open = !isApertureOpen();
				closeAllPanels();
				if (open) {
					setApertureOpen(true);
					showAperture(true);
				}
			}
		};
		mApertureButton.setOnClickListener(apertureListener);
		mLandApertureButton.setOnClickListener(apertureListener);

		View.OnClickListener presetListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean open = !isPresetPointOpen();
				closeAllPanels();
				if (open) {
					setPresetPointOpen(true);
					showPresetPoint(true);
				}
			}
		};
		mPresetButton.setOnClickListener(presetListener);
		mLandPresetButton.setOnClickListener(presetListener);

		// held down: start; released: stop
		setHoldAction(R.id.ptz_pop_focal_length_add, ZOOM_IN);
		setHoldAction(R.id.ptz_pop_focal_length_subtract, ZOOM_OUT);
		setHoldAction(R.id.ptz_pop_focus_add, FOCUS_NEAR);
		setHoldAction(R.id.ptz_pop_focus_subtract, FOCUS_FAR);
		setHoldAction(R.id.ptz_pop_aperture_add, IRIS_OPEN);
		setHoldAction(R.id.ptz_pop_aperture_subtract, IRIS_CLOSE);

		// Both preset buttons read the same edit field, so go-to and set act on the same number.
		mActivity.findViewById(R.id.ptz_pop_preset_get).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPresetAction(GOTO_PRESET);
			}
		});
		mActivity.findViewById(R.id.ptz_pop_preset_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPresetAction(SET_PRESET);
			}
		});
	}

	private void setHoldAction(int buttonId, final int command) {
		mActivity.findViewById(buttonId).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_CANCEL also sends the stop, so a start sent on ACTION_DOWN still gets its
				// stop when the gesture is taken away.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setPressed(true);
					doPTZAction(command, 0);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setPressed(false);
					doPTZAction(command, 1);
					break;
				default:
					break;
				}
				// Consuming the event is what keeps the rest of the gesture coming to this
				// listener, because Android sends no further events when ACTION_DOWN is not
				// consumed.
				return true;
			}
		});
	}

	private void doPTZAction(int command, int stopFlag) {
		if (mPTZActionListener != null) {
			mPTZActionListener.onPTZAction(command, stopFlag, PTZ_SPEED);
		}
	}

	/**
	 * Goes to or sets the preset typed in the panel; an empty or out-of-range number is refused
	 * with a message.
	 */
	private void doPresetAction(int command) {
		// Trimming lets " 12 " pass as 12, and input made only of spaces counts as empty.
		String text = mPresetEdit.getText().toString().trim();
		if (text.length() == 0) {
			CustomToast.makeText(mActivity, R.string.kEnterPreset, Toast.LENGTH_SHORT).show();
			return;
		}
		int index;
		try {
			// Text that does not parse, such as "abc" or a number beyond int range, becomes -1 and
			// so gets the range message rather than the empty one.
			index = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			index = -1;
		}
		if (index < MIN_PRESET_INDEX || index > MAX_PRESET_INDEX) {
			CustomToast.makeText(mActivity, R.string.kPresetPositionRange, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mPTZActionListener != null) {
			mPTZActionListener.onPTZPresetAction(command, index);
		}
	}

	/**
	 * Hides each open panel and clears its flag, then hides the pop frame, which showPanel never
	 * hides.
	 */
	private void closeAllPanels() {
		if (isZoomOpen()) {
			showZoom(false);
			setZoomOpen(false);
		}
		if (isFocusOpen()) {
			showFocus(false);
			setFocusOpen(false);
		}
		if (isApertureOpen()) {
			showAperture(false);
			setApertureOpen(false);
		}
		if (isPresetPointOpen()) {
			showPresetPoint(false);
			setPresetPointOpen(false);
		}
		hidePTZPopFrame();
	}

	/**
	 * Position 2 gives TILT_DOWN, while 8 or -1 gives -1.
	 */
	public static int getActionIdByPosition(int position) {
		if (position < 0 || position >= POSITION_ACTIONS.length) {
			return -1;
		}
		return POSITION_ACTIONS[position];
	}

	/**
	 * Sends a PTZ command to the window's device. The result of a zoom, focus or iris start is
	 * kept, so the matching stop is sent only after a start that succeeded.
	 */
	public boolean ptzAction(int iCommandID, int iStopFlag, int iSpeed, WindowStruct window) {
		if (window == null) {
			return false;
		}
		// The device result is returned unchanged; the switch below only records it.
		boolean isSuccess = window.getRealPlay().PTZControl(iCommandID, iStopFlag, iSpeed);
		// A stop (flag 1) always yields false here, which clears the matching flag even when the
		// stop succeeds.
		boolean started = (0 == iStopFlag) && isSuccess;
		switch (iCommandID) {
		case ZOOM_IN:
		case ZOOM_OUT:
			mIsZoomOpenSucc = started;
			break;
		case FOCUS_NEAR:
		case FOCUS_FAR:
			mIsFocusOpenSucc = started;
			break;
		case IRIS_OPEN:
		case IRIS_CLOSE:
			mIsApertureOpenSucc = started;
			break;
		default:
			break;
		}
		return isSuccess;
	}

	public boolean ptzPresetAction(int iCommandID, int index, WindowStruct window) {
		if (window == null) {
			return false;
		}
		// Unlike ptzAction, no result is kept for presets.
		return window.getRealPlay().PTZSetPreset(iCommandID, index);
	}

	public boolean isZoomOpenSucc() {
		return mIsZoomOpenSucc;
	}

	public boolean isFoucsOpenSucc() {
		return mIsFocusOpenSucc;
	}

	public boolean isApertureOpenSucc() {
		return mIsApertureOpenSucc;
	}

	/**
	 * Shows the PTZ bar of the present orientation.
	 */
	public void openPTZ() {
		mIsPTZOpen = true;
		// In landscape the portrait frame is hidden and the toolbar's PTZ row is shown, with its
		// PTZ button marked selected.
		if (GlobalApplication.getInstance().isLandScape()) {
			mPTZFrame.setVisibility(View.GONE);
			mLandControlbar.showPTZControlBar();
			mLandControlbar.getPtzButton().setSelected(true);
		} else {
			mPTZFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both bars are hidden whatever the orientation. Open panels and auto pan are left as they
	 * are.
	 */
	public void closePTZ() {
		mIsPTZOpen = false;
		mPTZFrame.setVisibility(View.GONE);
		mLandControlbar.hidePTZControlBar();
		mLandControlbar.getPtzButton().setSelected(false);
	}

	public boolean isPTZOpen() {
		return mIsPTZOpen;
	}

	public boolean isAutoOpen() {
		return mIsAutoOpen;
	}

	public void setAutoOpen(boolean open) {
		mIsAutoOpen = open;
	}

	/**
	 * Stops the auto pan.
	 */
	public void doCloseAuto() {
		// The stop is sent before the flag is cleared; with no listener only the flag and buttons
		// change.
		doPTZAction(PAN_AUTO, 1);
		setAutoOpen(false);
		showAutoButton(false);
	}

	/**
	 * Both orientations' buttons are kept in step, so turning the screen shows the same selection.
	 */
	public void showAutoButton(boolean show) {
		mAutoButton.setSelected(show);
		mLandAutoButton.setSelected(show);
	}

	public boolean isZoomOpen() {
		return mIsZoomOpen;
	}

	public void setZoomOpen(boolean open) {
		mIsZoomOpen = open;
	}

	public void showZoom(boolean show) {
		showPanel(mZoomFrame, mZoomButton, mLandZoomButton, show);
	}

	public boolean isFocusOpen() {
		return mIsFocusOpen;
	}

	public void setFocusOpen(boolean open) {
		mIsFocusOpen = open;
	}

	public void showFocus(boolean show) {
		showPanel(mFocusFrame, mFocusButton, mLandFocusButton, show);
	}

	public boolean isApertureOpen() {
		return mIsApertureOpen;
	}

	public void setApertureOpen(boolean open) {
		mIsApertureOpen = open;
	}

	public void showAperture(boolean show) {
		showPanel(mApertureFrame, mApertureButton, mLandApertureButton, show);
	}

	public boolean isPresetPointOpen() {
		return mIsPresetPointOpen;
	}

	public void setPresetPointOpen(boolean open) {
		mIsPresetPointOpen = open;
	}

	public void showPresetPoint(boolean show) {
		showPanel(mPresetFrame, mPresetButton, mLandPresetButton, show);
	}

	/**
	 * Showing a panel also shows the pop frame; hiding one leaves the frame to hidePTZPopFrame.
	 */
	private void showPanel(View panel, View button, View landButton, boolean show) {
		if (show) {
			mPopFrame.setVisibility(View.VISIBLE);
			panel.setVisibility(View.VISIBLE);
		} else {
			panel.setVisibility(View.GONE);
		}
		// The selection of both orientation buttons follows the panel.
		button.setSelected(show);
		landButton.setSelected(show);
	}

	public void hidePTZPopFrame() {
		mPopFrame.setVisibility(View.GONE);
	}

	/**
	 * The pop panel sits above the bar of the orientation, as the quality panel does.
	 */
	public void upDatePopPanelMargin(boolean isLandscape) {
		int bottomMargin;
		if (isLandscape) {
			// getDimension returns pixels as a float, and the cast drops the fraction.
			bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.landscape_pop_frame_bottom_margin);
		} else {
			bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.portrait_pop_frame_bottom_margin);
		}
		// The cast requires the panel's parent to be a RelativeLayout; otherwise it throws
		// ClassCastException.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPopPanel.getLayoutParams();
		p.bottomMargin = bottomMargin;
		mPopPanel.setLayoutParams(p);
	}

	/**
	 * Replaces any earlier listener, and passing null stops all sends.
	 */
	public void setOnPTZActionListener(OnPTZActionListener listener) {
		mPTZActionListener = listener;
	}
}
