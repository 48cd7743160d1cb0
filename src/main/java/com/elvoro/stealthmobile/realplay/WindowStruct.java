/*
 * Holds the state of one video window: its live and playback players, their queued actions, its
 * view container, status flags and the timing of its error display. Only the status getter and
 * setter are synchronized. showLiveErrorInfo(true) records an error time and posts a RevertLiveOSD
 * runnable on the application handler. That runnable waits until FAIL_TIME ms have passed since
 * the latest error, then restores the window's info text from the first live action. The
 * OSD-running flag stops showLiveErrorInfo from posting a second runnable while one is pending,
 * and compareTo orders windows by their container's serial.
 */
package com.elvoro.stealthmobile.realplay;

import android.view.View;

import com.elvoro.stealthmobile.component.LiveViewItemContainer;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.playback.PlayBack;
import com.elvoro.stealthmobile.playback.PlayBackBaseAction;
import com.elvoro.stealthmobile.playback.TimeBarShowInfo;
import com.elvoro.stealthmobile.util.Utility;

import java.util.Vector;

public class WindowStruct implements Comparable<WindowStruct>
{
	/**
	 * Milliseconds an error stays shown after its latest occurrence before the info text is
	 * restored.
	 */
	private static final long FAIL_TIME = 5000;
	
	private final RealPlay mRealPlay;    // real preview parameter
	private final PlayBack mPlayBack;    // playback parameter
	private final TimeBarShowInfo mTimeBarShowInfo;
	private LiveViewItemContainer mLiveViewItemContainer; // Window View Container
	public enum WindowStatusEnum
	{
		REQUEST_PLAYING,
		PLAYING,
		REQUEST_STOPING,
		PLAY_FAIL,    //播放失败
		IDLE
	}
	private WindowStatusEnum mWindowStatus = WindowStatusEnum.IDLE; //Window status
	/**
	 * Live actions for this window; while playing, the first entry is read as the current channel
	 * and device.
	 */
	private final Vector<BaseAction> mActionTaskQueue;
	private final Vector<PlayBackBaseAction> mPlayBackActionTaskQueue;
	private boolean mIsVoiceTalking; //talk status
	private int mLastInfoCode;  //last info code
	private boolean mIsHaveError;  //the window have error
	private long mErrorStartTime; //error code shows time
	private boolean mMonitorOSDThreadRunning;  //check window monitor info thread is run
	private boolean mIsAcceptCallBackTime; //the window accept the calculate call back time
	
	public WindowStruct()
	{
		mRealPlay = new RealPlay(); //new RealPlay object
		mPlayBack = new PlayBack(); //new PlayBack object
		mTimeBarShowInfo = new TimeBarShowInfo(); //new TimeBar object
		mActionTaskQueue = new Vector< BaseAction >(); //new Live action object
		mPlayBackActionTaskQueue = new Vector<PlayBackBaseAction>();  //new playback action object
		
		mIsVoiceTalking = false;
		mLastInfoCode = -1;
		mIsHaveError = false;
		mErrorStartTime = 0;
		mMonitorOSDThreadRunning = false;
		mIsAcceptCallBackTime = true;
	}
	
	public RealPlay getRealPlay()
	{
		return mRealPlay;
	}
	
	public PlayBack getPlayBack()
	{
		return mPlayBack;
	}
	
	public TimeBarShowInfo getTimeBarShowInfo()
	{
		return mTimeBarShowInfo;
	}
	
	public void setLiveViewItemContainer(LiveViewItemContainer container)
	{
		mLiveViewItemContainer = container;
	}
	
	public LiveViewItemContainer getPlayViewItemContainer()
	{
		return mLiveViewItemContainer;
	}
	
	public synchronized void setWindowStatus(WindowStatusEnum status)
	{
		mWindowStatus = status;
	}
	
	public synchronized WindowStatusEnum getWindowStatus()
	{
		return mWindowStatus;
	}
	
	public Vector<BaseAction> getLiveActionVector()
	{
		return mActionTaskQueue;
	}
	
	public Vector<PlayBackBaseAction> getPlayBackActionVector()
	{
		return mPlayBackActionTaskQueue;
	}
	
	public void setIsVoiceTalking(boolean isVoiceTalking)
	{
		mIsVoiceTalking = isVoiceTalking;
	}
	
	public boolean isVoiceTalking()
	{
		return mIsVoiceTalking;
	}
	
	public void setLastInfoCode(int lastCode)
	{
		mLastInfoCode = lastCode;
	}
	
	public int getLastInfoCode()
	{
		return mLastInfoCode;
	}
	
	@Override
	public int compareTo(WindowStruct another)
	{
		// The reversed comparison sorts larger serials first: with this serial 2 and another 5 it
		// returns 1, so a sorted list reads 5, 2.
		if (another.getPlayViewItemContainer().getWindowSerial() > getPlayViewItemContainer().getWindowSerial())
		{
			return 1;
		} else if (another.getPlayViewItemContainer().getWindowSerial() < getPlayViewItemContainer().getWindowSerial())
		{
			return -1;
		}
		return 0;
	}
	
	public ChannelInfo getLivePlayingChannelInfo()
	{
		ChannelInfo channel;
		// Assumes a playing window has at least one queued action; an empty queue makes get(0)
		// throw.
		if (!getRealPlay().isPlaying())
		{
			channel = null;
		} else
		{
			channel = mActionTaskQueue.get(0).getChannel();
		}
		return channel;
	}
	
	public ChannelInfo getPlayBackPlayingChannelInfo()
	{
		ChannelInfo channel;
		
		// Same rule as the live case, applied to the playback player and its own queue.
		if (!getPlayBack().isPlaying())
		{
			channel = null;
		} else
		{
			channel = mPlayBackActionTaskQueue.get(0).getChannel();
		}
		return channel;
	}
	
	public void showLiveErrorInfo(final boolean isHaveError)
	{	
		mIsHaveError = isHaveError;
		// Each new error moves the start time forward, which lengthens the wait of a pending
		// runnable; a runnable is posted only if none is pending.
		if (isHaveError)
		{
			setErrorStartTime();
			if (!isMonitorOSDRunning())
			{
				setMonitorOSDThreadRunning(true);
				GlobalApplication.getInstance().getHandler().postDelayed(new RevertLiveOSD(), FAIL_TIME);
			}
		}
	}
	
	public boolean isHaveErrorInfo()
	{
		return mIsHaveError;
	}
	
	public void setErrorStartTime()
	{
		mErrorStartTime = System.currentTimeMillis();
	}
	
	public long getErrorStartTime()
	{
		return mErrorStartTime;
	}
	
	public void setIsAcceptCallBackTime(boolean is)
	{
		mIsAcceptCallBackTime = is;
	}
	
	public boolean isAcceptCallBackTime()
	{
		return mIsAcceptCallBackTime;
	}
	
	public void setMonitorOSDThreadRunning(boolean is)
	{
		mMonitorOSDThreadRunning = is;
	}
	
	public boolean isMonitorOSDRunning()
	{
		return mMonitorOSDThreadRunning;
	}
	
	/**
	 * A null listener leaves any earlier listener and click handler in place. The handler reads
	 * mListener at click time, so a later call changes the target without adding another handler.
	 */
	public void setOnRefreshClickListener(final OnRefreshClickListener listener) {
		if (listener != null) {
			mListener = listener;
			getPlayViewItemContainer().getRefreshImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onReFresh(WindowStruct.this);
				}
			});
		}
	}
	private OnRefreshClickListener mListener;
	
	public class RevertLiveOSD implements Runnable
	{

		@Override
		public void run()
		{
			if (isHaveErrorInfo())
			{
				// Example: an error at 0 ms and another at 3000 ms; the run at 5000 ms sees 2000 <
				// 5000 and reposts, and the run at 10000 ms sees 7000 and restores the text.
				if (System.currentTimeMillis() - getErrorStartTime() < FAIL_TIME)
				{
					GlobalApplication.getInstance().getHandler().postDelayed(new RevertLiveOSD(), FAIL_TIME);
				} else
				{
					// Rebuilds the normal quality text from the device and channel of the first
					// live action, which must exist at this point.
					BaseAction action =  getLiveActionVector().get(0);
					String info = Utility.updateQualityText(action.getDevice(), action.getChannel());
					getPlayViewItemContainer().getWindowInfoText().setText(info);
					getPlayViewItemContainer().getWindowInfoText().requestLayout();
					setMonitorOSDThreadRunning(false);
				}
			} else
			{
				// The error was already cleared, so nothing is restored; resetting the flag lets
				// the next error post a new runnable.
				setMonitorOSDThreadRunning(false);
			}
		}
	}
	
}
