/*
 * Runs the live view's picture quality controls: four preset buttons in a portrait frame and on a
 * landscape toolbar, plus a custom pop-up holding an expandable list of stream type, resolution,
 * frame rate and bitrate groups. initCustomListData must run before the pop-up is used: it stores
 * the window and channel, builds a CurStreamInfo from the channel's current stream parameters and
 * fills the list through createListData. Each child tap works out a full set of indices, writes
 * them into CurStreamInfo and rebuilds the list from them. Confirming the dialog hands the window,
 * channel and pending CurStreamInfo to the registered set listener. Preset button taps from both
 * orientations go to one OnQualityButtonClickListener.
 */
package com.elvoro.stealthmobile.quality;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.LandscapeToolbar;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.quality.QualityGroupInfo.QualityGroupTypeEnum;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;
import com.elvoro.stealthmobile.realplay.WindowStruct;
import com.elvoro.stealthmobile.util.FinalInfo;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;

import java.util.ArrayList;
import java.util.List;

public class QualityControl {
	/**
	 * The adapter is built on this exact list object, so createListData clears and refills it in
	 * place rather than replacing it; after a build it holds the stream, resolution, frame rate
	 * and bitrate groups in that order.
	 */
	private List<QualityGroupInfo> mListData = new ArrayList<QualityGroupInfo>();
	private RealPlayActivity mRealActivity;
	/**
	 * Both open flags are only stored by their setters and read back through isQuaityOpen and
	 * isCustomOpen; nothing in this class decides anything from them.
	 */
	private boolean mIsQualityOpen = false;
	private boolean mIsCustomOpen;
	// quality button
	private LinearLayout mPortraitQualityFrame;
	private LandscapeToolbar mLandControlbar;
	private Button mClearButton;
	private Button mBalanceButton;
	private Button mFluentButton;
	private Button mCustomButton;
	private RelativeLayout mCustomPopFrame;
	private LinearLayout mQualityCustomPopPanel;
	private QualityExpandableListAdapter mAdapter;
	private ExpandableListView mCustomListView;
	private Button mCustomCancleButton;
	private Button mCustomSetButton;
	private ChannelInfo mChannelInfo;
	private WindowStruct mWindowStruct;
	/**
	 * Pending selection from the custom pop-up; it is only sent out when the confirm dialog's
	 * positive button is pressed.
	 */
	private CurStreamInfo mCurrentStreamInfo;

	private OnQualityButtonClickListener mQualityButtonClickListener;
	private OnCustomSetButtonClickListener mSetListener;

	/**
	 * findView must run first because setListener attaches handlers to the views it looks up.
	 */
	public QualityControl(RealPlayActivity activity) {
		mRealActivity = activity;
		findView(activity);
		setListener();
	}

	/**
	 * The activity's layout must contain all of these ids. Passing mListData to the adapter here
	 * is what lets later notifyDataSetChanged calls show each rebuilt list.
	 */
	private void findView(Activity activity) {
		mPortraitQualityFrame = activity.findViewById(R.id.quality_frame);
		mLandControlbar = activity.findViewById(R.id.landscape_liveview_control_frame);
		mClearButton = activity.findViewById(R.id.quality_clear_button);
		mBalanceButton = activity.findViewById(R.id.quality_balance_button);
		mFluentButton = activity.findViewById(R.id.quality_fluent_button);
		mCustomButton = activity.findViewById(R.id.quality_custom_button);
		mCustomPopFrame = activity.findViewById(R.id.quality_custom_pop_frame);
		mQualityCustomPopPanel = activity.findViewById(R.id.quality_custom_pop_panel);
		mAdapter = new QualityExpandableListAdapter(activity, mListData);
		mCustomListView = activity.findViewById(R.id.quality_custom_expandablelistview);
		mCustomListView.setAdapter(mAdapter);
		mCustomSetButton = activity.findViewById(R.id.quality_custom_pop_leftbutton);
		mCustomCancleButton = activity.findViewById(R.id.quality_custom_pop_rightbutton);
	}

	/**
	 * CurStreamInfo is built before createListData because the bitrate group falls back to the
	 * custom bitrate name stored in mCurrentStreamInfo when no preset index matches.
	 */
	public void initCustomListData(WindowStruct window, ChannelInfo channel) {
		mWindowStruct = window;
		mChannelInfo = channel;
		ChannelInfo.ChannelStreamInfo streamInfo = channel.getAbilityAndStreamInfo();
		int streamType = channel.getStreamType();
		int resolutionIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
		int framerateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
		int bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);
		mCurrentStreamInfo = new CurStreamInfo(mChannelInfo);
		createListData(channel, streamType, resolutionIndex, framerateIndex, bitrateIndex);
	}

	/**
	 * Handlers are attached only once, in the constructor, so they must read the current fields
	 * each time rather than values captured at setup.
	 */
	private void setListener() {
		// One listener serves all four portrait buttons and passes the tapped View on, so the
		// receiver tells the buttons apart by the view; the landscape toolbar feeds the same
		// callback. The click listener must be registered before any of these buttons is tapped.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQualityButtonClickListener.onPortraitQualityButtonClickListener(v);
			}
		};
		mClearButton.setOnClickListener(listener);
		mBalanceButton.setOnClickListener(listener);
		mFluentButton.setOnClickListener(listener);
		mCustomButton.setOnClickListener(listener);
		// landscape control bar
		mLandControlbar.setOnQualityClickListener(new LandscapeToolbar.QualityClickListener() {
			@Override
			public void qualityClick(View bt) {
				mQualityButtonClickListener.onPortraitQualityButtonClickListener(bt);
			}
		});
		mCustomListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				customListChildClickAction(groupPosition, childPosition);
				return false;
			}
		});

		// The set button only asks for confirmation; the selection is applied in the dialog's
		// positive handler.
		mCustomSetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createConfirmDialog().show();
			}
		});
		mCustomCancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCustomPopFrame(false);
				setIsCustomOpen(false);
			}
		});
		// A touch that reaches the backdrop frame closes the pop-up, and returning true consumes
		// it so nothing behind the frame receives it.
		mCustomPopFrame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showCustomPopFrame(false);
				setIsCustomOpen(false);
				return true;
			}
		});
	}

	/**
	 * Each branch takes the tapped child's value index for its own group, fills the other three
	 * from current state, updates CurStreamInfo, then rebuilds the list so the frame rate and
	 * bitrate groups follow the chosen resolution.
	 */
	private void customListChildClickAction(int groupPosition, int childPosition) {
		QualityGroupInfo group = mListData.get(groupPosition);
		switch (group.getGroupType()) {
		case STREAM:
			// Switching stream type drops any pending edits for the new type: its resolution,
			// frame rate and bitrate indices are read again from the channel's current parameters.
			// The other stream's fields in CurStreamInfo are left untouched.
			QualityChildInfo streamChild = mListData.get(groupPosition).getChild().get(childPosition);
			int streamType = streamChild.getValueIndex();
			ChannelInfo.ChannelStreamInfo streamInfo = mChannelInfo.getAbilityAndStreamInfo();
			int resolutionIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
			int framerateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
			int bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);
			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			break;
		case RESOLUTION:
			QualityChildInfo resolutionChild = mListData.get(groupPosition).getChild().get(childPosition);
			streamType = mCurrentStreamInfo.getStreamType();
			resolutionIndex = resolutionChild.getValueIndex();
			// Only the resolution changes. The frame rate and bitrate indices of the current
			// stream are kept, but they are matched against the new resolution's lists. A frame
			// rate index the new resolution lacks leaves the previous FrameRate object in
			// CurStreamInfo; a bitrate index it lacks turns the bitrate to custom.
			if (FinalInfo.SUBSTREAM == streamType) {
				framerateIndex = mCurrentStreamInfo.getSubFrameRate().getIndex();
				if (mCurrentStreamInfo.getSubBitrate() != null) {
					bitrateIndex = mCurrentStreamInfo.getSubBitrate().getIndex();
				} else {
					// With no preset bitrate held, the custom bitrate value goes in the bitrate
					// slot; updateInfo then either matches it to a preset index of the new
					// resolution or reads the custom value from the channel again.
					bitrateIndex = mCurrentStreamInfo.getCustomSubBitrateValue();
				}
			} else {
				framerateIndex = mCurrentStreamInfo.getMainFrameRate().getIndex();
				if (mCurrentStreamInfo.getMainBitrate() != null) {
					bitrateIndex = mCurrentStreamInfo.getMainBitrate().getIndex();
				} else {
					bitrateIndex = mCurrentStreamInfo.getCustomMainBitrateValue();
				}
			}

			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			break;
		case FRAMERATE:
			QualityChildInfo frameChild = mListData.get(groupPosition).getChild().get(childPosition);
			streamType = mCurrentStreamInfo.getStreamType();
			// This branch tests streamType == MAINSTREAM, while the RESOLUTION and BITRATE branches
			// test SUBSTREAM == streamType. The two agree only while the stream type is 0 or 1.
			if (streamType == FinalInfo.MAINSTREAM) {
				resolutionIndex = mCurrentStreamInfo.getMainResolution().getIndex();
			} else {
				resolutionIndex = mCurrentStreamInfo.getSubResolution().getIndex();
			}
			// Only the frame rate changes; resolution and bitrate come from the current stream's
			// held values.
			framerateIndex = frameChild.getValueIndex();
			if (streamType == FinalInfo.MAINSTREAM) {
				if (mCurrentStreamInfo.getMainBitrate() != null) {
					bitrateIndex = mCurrentStreamInfo.getMainBitrate().getIndex();
				} else {
					bitrateIndex = mCurrentStreamInfo.getCustomMainBitrateValue();
				}
			} else {
				if (mCurrentStreamInfo.getSubBitrate() != null) {
					bitrateIndex = mCurrentStreamInfo.getSubBitrate().getIndex();
				} else {
					bitrateIndex = mCurrentStreamInfo.getCustomSubBitrateValue();
				}
			}
			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			break;

		case BITRATE:
			QualityChildInfo bitrateChild = mListData.get(groupPosition).getChild().get(childPosition);
			streamType = mCurrentStreamInfo.getStreamType();
			if (FinalInfo.SUBSTREAM == streamType) {
				resolutionIndex = mCurrentStreamInfo.getSubResolution().getIndex();
				framerateIndex = mCurrentStreamInfo.getSubFrameRate().getIndex();
			} else {
				resolutionIndex = mCurrentStreamInfo.getMainResolution().getIndex();
				framerateIndex = mCurrentStreamInfo.getMainFrameRate().getIndex();
			}
			// Only the bitrate changes; resolution and frame rate are kept from the current
			// stream.
			bitrateIndex = bitrateChild.getValueIndex();
			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			break;

		default:
			break;
		}

	}

	/**
	 * The flag is set before the frame is shown, so the two always change together here.
	 */
	public void openQuality() {
		setQualityOpen(true);
		showQualityFrame();
	}

	public void closeQuaity() {
		setQualityOpen(false);
		hideQualityFrame();
	}

	/**
	 * Orientation is read when called, so only the view for the current orientation changes; the
	 * other one keeps whatever visibility it had.
	 */
	public void showQualityFrame() {
		if (GlobalApplication.getInstance().isLandScape()) {
			mLandControlbar.showQualityControlBar();
		} else {
			mPortraitQualityFrame.setVisibility(View.VISIBLE);
		}
	}

	public void hideQualityFrame() {
		if (GlobalApplication.getInstance().isLandScape()) {
			mLandControlbar.hideQualitybar();
		} else {
			mPortraitQualityFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Clearing all four buttons first leaves at most one portrait button selected. The level is
	 * passed to the landscape toolbar whatever its value; a level outside the four cases leaves
	 * every portrait button unselected.
	 */
	public void setQualityLevel(int level) {
		unSelectedAllButton();
		mLandControlbar.setQualityLevel(level);
		switch (level) {
		case FinalInfo.QUALITY_TYPE_CLEAR:
			mClearButton.setSelected(true);
			break;
		case FinalInfo.QUALITY_TYPE_BALANCE:
			mBalanceButton.setSelected(true);
			break;
		case FinalInfo.QUALITY_TYPE_FLUENT:
			mFluentButton.setSelected(true);
			break;
		case 3:
			mCustomButton.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Each support method enables or disables the portrait button and its landscape counterpart
	 * together, so both orientations offer the same presets.
	 */
	public void supportClear(boolean isSupport) {
		mClearButton.setEnabled(isSupport);
		mLandControlbar.getClearButton().setEnabled(isSupport);
	}

	public void supportBalance(boolean isSupport) {
		mBalanceButton.setEnabled(isSupport);
		mLandControlbar.getBalanceButton().setEnabled(isSupport);
	}

	public void supportFluent(boolean isSupport) {
		mFluentButton.setEnabled(isSupport);
		mLandControlbar.getFluentButton().setEnabled(isSupport);
	}

	public void supportCustom(boolean isSupport) {
		mCustomButton.setEnabled(isSupport);
		mLandControlbar.getCustomButton().setEnabled(isSupport);
	}

	private void unSelectedAllButton() {
		mClearButton.setSelected(false);
		mBalanceButton.setSelected(false);
		mFluentButton.setSelected(false);
		mCustomButton.setSelected(false);
	}

	public void setQualityOpen(boolean is) {
		mIsQualityOpen = is;
	}

	public boolean isQuaityOpen() {
		return mIsQualityOpen;
	}

	public void setPortraitQualityButtonClickListener(OnQualityButtonClickListener listener) {
		mQualityButtonClickListener = listener;
	}

	public void setCustomSetButtonListener(OnCustomSetButtonClickListener listener) {
		mSetListener = listener;
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden frame takes no layout space. The open flag is not
	 * changed here; the callers pair this with setIsCustomOpen.
	 */
	public void showCustomPopFrame(boolean show) {
		if (show) {
			mCustomPopFrame.setVisibility(View.VISIBLE);
		} else {
			mCustomPopFrame.setVisibility(View.GONE);
		}
	}

	public void setIsCustomOpen(boolean is) {
		mIsCustomOpen = is;
	}

	public boolean isCustomOpen() {
		return mIsCustomOpen;
	}

	/**
	 * Rebuilds all four groups from scratch. A child is marked selected when its value index
	 * equals the index passed in, and each group's header value is the selected child's name.
	 */
	private void createListData(ChannelInfo channel, int streamType, int resolutionIndex, int framerateIndex, int bitrateIndex) {
		String valueName;
		mListData.clear();
		ArrayList<QualityChildInfo> streamTypeChildList = new ArrayList<QualityChildInfo>();
		String mainStr = mRealActivity.getString(R.string.kMainStream);
		valueName = mainStr;
		QualityChildInfo main = new QualityChildInfo(QualityGroupTypeEnum.STREAM, FinalInfo.MAINSTREAM, mainStr);
		streamTypeChildList.add(main);
		// The main stream is always offered; the sub stream only when the channel's ability
		// reports support. If streamType is SUBSTREAM but sub is unsupported, main is selected and
		// shown.
		if (channel.getAbilityAndStreamInfo().isAbilitySupportSubStream()) {
			String subStr = mRealActivity.getString(R.string.kSubStream);
			QualityChildInfo sub = new QualityChildInfo(QualityGroupTypeEnum.STREAM, FinalInfo.SUBSTREAM, subStr);
			streamTypeChildList.add(sub);
			if (FinalInfo.SUBSTREAM == streamType) {
				valueName = subStr;
				sub.setSelected(true);
			} else {
				main.setSelected(true);
			}
		} else {
			main.setSelected(true);
		}
		// add stream type group
		String streamTypeStr = mRealActivity.getString(R.string.kStreamType);
		mListData.add(new QualityGroupInfo(streamTypeStr, valueName, QualityGroupTypeEnum.STREAM, streamTypeChildList));

		// The matched resolution supplies the frame rate and bitrate lists below, so those two
		// groups only offer what the chosen resolution allows.
		String resolutionValueName = "";
		Resolution curResolution = null;
		ArrayList<QualityChildInfo> resolutionChildList = new ArrayList<QualityChildInfo>();
		if (FinalInfo.SUBSTREAM == streamType) {
			for (Resolution r : channel.getAbilityAndStreamInfo().getAbilitySubResolutions()) { // add support resolution
				QualityChildInfo resolutionChild = new QualityChildInfo(QualityGroupTypeEnum.RESOLUTION, r.getIndex(), r.getName());
				if (r.getIndex() == resolutionIndex) { // current resolution is selected
					resolutionChild.setSelected(true);
					resolutionValueName = r.getName();
					curResolution = r;
				} else {
					resolutionChild.setSelected(false);
				}
				resolutionChildList.add(resolutionChild);
			}
		} else {
			for (Resolution r : channel.getAbilityAndStreamInfo().getAbilityMainResolutions()) { // add support resolution
				QualityChildInfo resolutionChild = new QualityChildInfo(QualityGroupTypeEnum.RESOLUTION, r.getIndex(), r.getName());
				if (r.getIndex() == resolutionIndex) { // current resolution is selected
					resolutionChild.setSelected(true);
					resolutionValueName = r.getName();
					curResolution = r;
				} else {
					resolutionChild.setSelected(false);
				}
				resolutionChildList.add(resolutionChild);
			}
		}

		String resolutionStr = mRealActivity.getString(R.string.kResolution);
		mListData.add(new QualityGroupInfo(resolutionStr, resolutionValueName, QualityGroupTypeEnum.RESOLUTION, resolutionChildList));

		// add frame rate group
		String frameValueName = "";
		ArrayList<QualityChildInfo> frameChildList = new ArrayList<QualityChildInfo>();
		// The frame rate header stays empty when no frame rate of the chosen resolution has a
		// matching index.
		if (FinalInfo.SUBSTREAM == streamType) {
			for (FrameRate frameRate : curResolution.getFrameRates()) {
				QualityChildInfo frameChild = new QualityChildInfo(QualityGroupTypeEnum.FRAMERATE, frameRate.getIndex(), frameRate.getName());
				if (frameChild.getValueIndex() == framerateIndex) {
					frameChild.setSelected(true);
					frameValueName = frameChild.getValueName();
				} else {
					frameChild.setSelected(false);
				}
				frameChildList.add(frameChild);
			}
		} else {
			for (FrameRate frameRate : curResolution.getFrameRates()) {
				QualityChildInfo frameChild = new QualityChildInfo(QualityGroupTypeEnum.FRAMERATE, frameRate.getIndex(), frameRate.getName());
				if (frameChild.getValueIndex() == framerateIndex) {
					frameChild.setSelected(true);
					frameValueName = frameChild.getValueName();
				} else {
					frameChild.setSelected(false);
				}
				frameChildList.add(frameChild);
			}
		}

		String frameStr = mRealActivity.getString(R.string.kFrameRate);
		mListData.add(new QualityGroupInfo(frameStr, frameValueName, QualityGroupTypeEnum.FRAMERATE, frameChildList));
		// add bitrate rate group
		String bitValueName = "";
		ArrayList<QualityChildInfo> bitChildList = new ArrayList<QualityChildInfo>();
		if (FinalInfo.SUBSTREAM == streamType) {
			for (Bitrate b : curResolution.getBitrates()) {
				QualityChildInfo bitChild = new QualityChildInfo(QualityGroupTypeEnum.BITRATE, b.getIndex(), b.getName());
				if (b.getIndex() == bitrateIndex) {
					bitChild.setSelected(true);
					bitValueName = bitChild.getValueName();
				} else {
					bitChild.setSelected(false);
				}
				bitChildList.add(bitChild);
			}
			// No preset matched, so the header shows the custom name stored in CurStreamInfo; for
			// a device value of 2048 that is the custom label followed by " 2048".
			if ("".equals(bitValueName)) {
				bitValueName = mCurrentStreamInfo.getCustomSubBitrateName();
			}
		} else {
			for (Bitrate b : curResolution.getBitrates()) {
				QualityChildInfo bitChild = new QualityChildInfo(QualityGroupTypeEnum.BITRATE, b.getIndex(), b.getName());
				if (b.getIndex() == bitrateIndex) {
					bitChild.setSelected(true);
					bitValueName = bitChild.getValueName();
				} else {
					bitChild.setSelected(false);
				}
				bitChildList.add(bitChild);
			}
			if ("".equals(bitValueName)) {
				bitValueName = mCurrentStreamInfo.getCustomMainBitrateName();
			}
		}

		String bitStr = mRealActivity.getString(R.string.kBitrate);
		mListData.add(new QualityGroupInfo(bitStr, bitValueName, QualityGroupTypeEnum.BITRATE, bitChildList));

		// Every group is collapsed after the refresh, so after each tap the list shows only the
		// four headers with their new values.
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < mListData.size(); i++) {
			mCustomListView.collapseGroup(i);
		}
	}

	/**
	 * The margin is written into the panel's existing LayoutParams object, so it takes effect when
	 * the panel is next laid out.
	 */
	public void upDatePopPanelMargin(boolean isLandscape) {
		int bottomMargin;
		if (isLandscape) {
			bottomMargin = (int) mRealActivity.getResources().getDimension(R.dimen.landscape_pop_frame_bottom_margin);
		} else {
			bottomMargin = (int) mRealActivity.getResources().getDimension(R.dimen.portrait_pop_frame_bottom_margin);
		}
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mQualityCustomPopPanel.getLayoutParams();
		p.bottomMargin = bottomMargin;
	}

	/**
	 * A new dialog is built on each set-button click. The negative button has no handler of its
	 * own. The positive button passes the window, the channel and the CurStreamInfo object held
	 * here to the set listener, then closes the pop-up.
	 */
	private Dialog createConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mRealActivity);
		builder.setTitle(R.string.kPrompt);
		builder.setMessage(R.string.kCustomizeQuality);

		builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSetListener.onCustomSetButtonClick(mWindowStruct, mChannelInfo, mCurrentStreamInfo);
				showCustomPopFrame(false);
				setIsCustomOpen(false);
			}
		});
		return builder.create();
	}

	/**
	 * Keeps separate main and sub resolution, frame rate and bitrate, so each stream keeps its own
	 * choices when the stream type changes. A bitrate is held either as a preset Bitrate object
	 * or, when that is null, as a custom value and display name.
	 */
	public class CurStreamInfo {
		private int mStreamType = FinalInfo.MAINSTREAM;
		private String mStreamStr = "";
		private Resolution mSubResolution;
		private Resolution mMainResolution;
		private FrameRate mSubFrameRate;
		private FrameRate mMainFrameRate;
		private Bitrate mSubBitrate;
		private Bitrate mMainBitrate;
		private int mCustomSubBitrateValue;
		private String mCustomSubBitrateName;
		private int mCustomMainBitrateValue;
		private String mCustomMainBitrateName;

		public CurStreamInfo(ChannelInfo channel) {
			initInfo(channel);
		}

		/**
		 * Main is always filled first. Sub is filled only when the channel supports it and is
		 * currently on the sub stream, so mStreamType ends as the channel's current type;
		 * otherwise the sub fields stay unset.
		 */
		public void initInfo(ChannelInfo channel) {
			int streamType, resolutionIndex, framerateIndex, bitrateIndex;
			ChannelInfo.ChannelStreamInfo streamInfo = channel.getAbilityAndStreamInfo();
			streamType = FinalInfo.MAINSTREAM;
			resolutionIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
			framerateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
			bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);
			updateInfo(channel, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			if (channel.getAbilityAndStreamInfo().isAbilitySupportSubStream() && FinalInfo.SUBSTREAM == channel.getStreamType()) {
				streamType = FinalInfo.SUBSTREAM;
				resolutionIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
				framerateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
				bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);
				updateInfo(channel, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			}

		}

		/**
		 * Resolution and frame rate are looked up by index in the given stream's ability lists.
		 * When no index matches, the previously held object stays in place, and the frame rate
		 * lookup then searches that held resolution.
		 */
		public void updateInfo(ChannelInfo channel, int streamType, int resolutionIndex, int framerateIndex, int bitrateIndex) {
			ChannelInfo.ChannelStreamInfo streamInfo = channel.getAbilityAndStreamInfo();
			mStreamType = streamType;
			// Only the two known stream types set the label; any other value leaves the previous
			// label.
			if (streamType == FinalInfo.MAINSTREAM) {
				mStreamStr = mRealActivity.getString(R.string.kMainStream);
			} else if (FinalInfo.SUBSTREAM == streamType) {
				mStreamStr = mRealActivity.getString(R.string.kSubStream);
			}
			if (streamType == FinalInfo.MAINSTREAM) {
				for (Resolution r : streamInfo.getAbilityMainResolutions()) {
					if (r.getIndex() == resolutionIndex) { // current resolution is selected
						mMainResolution = r;
					}
				}
			} else {
				for (Resolution r : streamInfo.getAbilitySubResolutions()) {
					if (r.getIndex() == resolutionIndex) { // current resolution is selected
						mSubResolution = r;
					}
				}

			}
			if (streamType == FinalInfo.MAINSTREAM) {
				for (FrameRate f : mMainResolution.getFrameRates()) {
					if (f.getIndex() == framerateIndex) {
						mMainFrameRate = f;
					}
				}
			} else {
				for (FrameRate f : mSubResolution.getFrameRates()) {
					if (f.getIndex() == framerateIndex) {
						mSubFrameRate = f;
					}
				}
			}
			if (streamType == FinalInfo.MAINSTREAM) {
				// A preset held from another resolution is dropped, so an index that the chosen
				// resolution lacks falls back to custom, as the list then shows.
				mMainBitrate = null;
				for (Bitrate b : mMainResolution.getBitrates()) {
					if (b.getIndex() == bitrateIndex) {
						mMainBitrate = b;
					}
				}
				// No preset matched: the custom value comes from the device's current setting,
				// not from bitrateIndex.
				if (mMainBitrate == null) {
					mCustomMainBitrateValue = streamInfo.getCurStreamPara().GetBitrateValue(streamType);
					mCustomMainBitrateName = mRealActivity.getResources().getString(R.string.kQualityCustom) + " " + mCustomMainBitrateValue;
				}
			} else {
				mSubBitrate = null;
				for (Bitrate b : mSubResolution.getBitrates()) {
					if (b.getIndex() == bitrateIndex) {
						mSubBitrate = b;
					}
				}
				if (mSubBitrate == null) {
					mCustomSubBitrateValue = streamInfo.getCurStreamPara().GetBitrateValue(streamType);
					mCustomSubBitrateName = mRealActivity.getResources().getString(R.string.kQualityCustom) + " " + mCustomSubBitrateValue;
				}
			}
		}

		public int getStreamType() {
			return mStreamType;
		}

		public String getStreamStr() {
			return mStreamStr;
		}

		public Resolution getSubResolution() {
			return mSubResolution;
		}

		public Resolution getMainResolution() {
			return mMainResolution;
		}

		public FrameRate getSubFrameRate() {
			return mSubFrameRate;
		}

		public FrameRate getMainFrameRate() {
			return mMainFrameRate;
		}

		public Bitrate getSubBitrate() {
			return mSubBitrate;
		}

		public Bitrate getMainBitrate() {
			return mMainBitrate;
		}

		public int getCustomSubBitrateValue() {
			return mCustomSubBitrateValue;
		}

		public String getCustomSubBitrateName() {
			return mCustomSubBitrateName;
		}

		public int getCustomMainBitrateValue() {
			return mCustomMainBitrateValue;
		}

		public String getCustomMainBitrateName() {
			return mCustomMainBitrateName;
		}
	}

	/**
	 * Receives the tapped preset button from either the portrait frame or the landscape toolbar.
	 */
	public interface OnQualityButtonClickListener {
		void onPortraitQualityButtonClickListener(View v);
	}

	/**
	 * Called only from the confirm dialog's positive button, with the pending stream choices to
	 * apply.
	 */
	public interface OnCustomSetButtonClickListener {
		void onCustomSetButtonClick(WindowStruct window, ChannelInfo channel, CurStreamInfo curstream);
	}

}
