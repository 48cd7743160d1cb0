/*
 * Wraps one live-view session from an HCNetSDK device and feeds it to the PlayM4 decoder.
 * startPlay opens the network stream with mRealDataCallback. The first system-header packet in
 * that callback opens a decoder port on the surface. Later packets go into that port and, while
 * recording, to the record manager. mPlayHandle (network stream) and mPlayPort (decoder) both use
 * -1 for "not open", and stopPlay releases recording, then stream, then decoder.
 */
package com.elvoro.stealthmobile.realplay;

import android.view.SurfaceHolder;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;
import com.elvoro.stealthmobile.baseplay.BasePlay;
import com.elvoro.stealthmobile.util.FinalInfo;

import org.MediaPlayer.PlayM4.Player;

public class RealPlay extends BasePlay
{
	public static final String TAG = "RealPlay";
	// 预览回调
	private RealPlayCallBack mRealDataCallback = new RealPlayCallBack()
	{
		@Override
		public void fRealDataCallBack(int iRealHandle, int iDataType,
				byte[] pDataBuffer, int iDataSize)
		{
			// A header packet restarts decoding: any open port is closed, a new one is opened from
			// the header, and the header bytes and size are kept. The pending action is marked
			// finished whether or not the open succeeded.
			if (HCNetSDK.NET_DVR_SYSHEAD == iDataType)
			{
				if (mPlayPort != -1)
				{
					// 先关闭播放结构
					closePlayer();
				}
				// 打开播放库解码
				boolean succ = openPlayer(pDataBuffer, iDataSize);
				if (succ)
				{
					mDataHeadBuffer = new byte[pDataBuffer.length];
					System.arraycopy(pDataBuffer, 0, mDataHeadBuffer, 0, pDataBuffer.length);
					mHeadDataSize = iDataSize;
				}
				setPlayActionFinish(true);
			} else
			{
				// Data that arrives before a decoder port exists is dropped, and it only ends the
				// pending action.
				if (mPlayPort == -1)
				{
					setPlayActionFinish(true);
				} else
				{
					Player.getInstance().inputData(mPlayPort, pDataBuffer,
							iDataSize);
					// Recording gets the same raw packets as the decoder, so it depends on a port
					// having been opened from a header.
					if (mRecordManager.isRecording())
					{
						mRecordManager.inputData(pDataBuffer, iDataSize);
					}
				}
			}
		}
	};

	public boolean startPlay(int userID, int channelType, int chanNo,
			int streamType, SurfaceHolder holder)
	{
		boolean succ = false;
		// Cleared here and, on success, left cleared until the header callback sets it; each early
		// exit sets it back at once.
		setPlayActionFinish(false);
		if (mPlayHandle != -1)
		{
			setPlayActionFinish(true);
		} else
		{
			mSurfaceHolder = holder;
			if (FinalInfo.CHANNEL_TYPE_ZERO != channelType)
			{
				// Normal channel
				NET_DVR_CLIENTINFO clientInfo = new NET_DVR_CLIENTINFO();
				clientInfo.lChannel = chanNo;
				// The main stream uses link mode 0; any other stream type passes the other mode
				// value.
				clientInfo.lLinkMode = (streamType == FinalInfo.MAINSTREAM) ? 0
						: 0x80000000;
				clientInfo.sMultiCastIP = null;
				mPlayHandle = HCNetSDK.getInstance()
						.NET_DVR_RealPlay_V30(userID, clientInfo,
								mRealDataCallback, true);

			} else
			{
				// Zero channel
				NET_DVR_CLIENTINFO clientInfo = new NET_DVR_CLIENTINFO();
				// The zero channel always asks for channel 1 in link mode 0, ignoring chanNo and
				// streamType.
				clientInfo.lChannel = 1;
				clientInfo.lLinkMode = 0;
				clientInfo.sMultiCastIP = null;
				mPlayHandle = HCNetSDK.getInstance().NET_DVR_ZeroStartPlay(
						userID, clientInfo, mRealDataCallback, true);
			}
			if (-1 == mPlayHandle)
			{
				setPlayActionFinish(true);
			} else
			{
				// Added only once a handle exists; stopPlay removes it under the same condition.
				mSurfaceHolder.addCallback(this);
				succ = true;
			}
		}
		return succ;
	}

	public void stopPlay()
	{
		if (mRecordManager.isRecording())
		{
			stopSave();
		}

		if (mPlayHandle != -1)
		{
			HCNetSDK.getInstance().NET_DVR_StopRealPlay(mPlayHandle);
			mPlayHandle = -1;
			// registered in startPlay once the handle was taken
			mSurfaceHolder.removeCallback(this);
		}
		if (mPlayPort != -1)
		{
			closePlayer();
		}
	}

	@Override
	public boolean openSound()
	{
		if (-1 == mPlayPort)
		{
			return false;
		}
		return Player.getInstance().playSound(mPlayPort);
	}

	@Override
	public void stopSound()
	{
		if (-1 != mPlayPort)
		{
			Player.getInstance().stopSound();
		}
	}

	@Override
	protected boolean openPlayer(byte[] mediaHeader, int size)
	{
		boolean succ = false;
		if (mPlayPort == -1)
		{
			mPlayPort = Player.getInstance().getPort();
			if (-1 != mPlayPort)
			{
				if (!Player.getInstance().openStream(mPlayPort, mediaHeader,
						size, PLAYBUF_SIZE))
				{
					// Each failed step releases what earlier steps took, so after a failed open or
					// play the port is freed and reset to -1.
					Player.getInstance().freePort(mPlayPort);
					mPlayPort = -1;
				} else if (!Player.getInstance().play(mPlayPort, mSurfaceHolder))
				{
					Player.getInstance().closeStream(mPlayPort);
					Player.getInstance().freePort(mPlayPort);
					mPlayPort = -1;
				} else
				{
					succ = true;
				}
			}
		}
		return succ;
	}

	@Override
	protected void closePlayer()
	{
		if (mPlayPort != -1)
		{
			// Undoes openPlayer in reverse order: stop decoding, close the stream, free the port.
			Player.getInstance().stop(mPlayPort);
			Player.getInstance().closeStream(mPlayPort);
			Player.getInstance().freePort(mPlayPort);
			mPlayPort = -1;
		}
	}

	public boolean PTZControl(int iOperateID, int iStop, int iSpeed)
	{
		if (mPlayHandle < 0)
		{
			return false;
		} else
		{
			return HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed(
					mPlayHandle, iOperateID, iStop, iSpeed);
		}
	}

	public boolean PTZSetPreset(int iOperateID, int iPresetIndex)
	{
		return HCNetSDK.getInstance().NET_DVR_PTZPreset(mPlayHandle,
				iOperateID, iPresetIndex);
	}
}
