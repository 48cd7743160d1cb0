/*
 * Runs one recording session for one player. startRecord checks storage, names the file from the
 * device and channel, opens a StreamSaver on it, captures a thumbnail and registers with the
 * shared one-second RecordTimer; inputData then feeds stream bytes to the saver while recording.
 * On each tick, OnRecordTimerCallback retries a missing thumbnail, stops and reports when free
 * space drops below the minimum, and rolls over to a new file once the current one reaches the
 * size cap. stopRecord unregisters from the timer, closes the saver and notifies the listener, and
 * mIsRecording gates the other entry points.
 */
package com.elvoro.stealthmobile.record;

import com.elvoro.stealthmobile.util.CaptureUtil;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.LocalFileUtils;
import com.elvoro.stealthmobile.util.SdCardUtils;

import java.io.File;

/**
 * 实况录像管理
 * 如果SD卡没有足够的空间，则不启动录像，并提示用户
 * 如果开始录像前，SD卡设备没有足够的空间，提示用户
 * 如果录像过程中，SD卡中可用空间不够，则停止录像，并提示用户
 * 录像过程中每1S回调一次，补抓缩略图，如果SD卡可用空间不够，则停止录像
 * 如果录像过程中，录像文件大小超过512M，则切换到新的录像文件中
 */
public class RecordManager implements RecordTimer.IRecordTimerCallback {
	private static final String TAG = "RecordManager";  //日志TAG
	/**
	 * 128*1024*1024 = 134,217,728 bytes, computed in int and widened to long; the record controls
	 * also check it before starting.
	 */
	public static final long MIN_FREE_SPACE_SIZE = 128*1024*1024; //创建一个新的录像文件，需要的手机存储空间大小：128M
	/**
	 * 512*1024*1024 = 536,870,912 bytes, which still fits in int, so the product does not
	 * overflow.
	 */
	private static final long MAX_RECORD_FILE_SIZE = 512*1024*1024; //录像文件最大为0.5G
	
	private StreamSaver mStreamSaver = new StreamSaver(); //码流存储类，负责海康码流头转换及保存录像文件
	private String mThumbnailsFilePath;   //缩略图文件路径
	private boolean mIsThumbnailsCaptured = false; //是否已经抓拍了缩略图
	/**
	 * Set only as the last step of startRecord, so any failed step leaves it false; stopRecord
	 * clears it.
	 */
	private boolean mIsRecording;           //是否正在录像
	private String mDeviceName;               //设备名称
	private int mChannelNo = -1;               //通道号
	private int mPlayPort = -1;                   //解码播放port号
	private File mCurrentFile = null;             //当前正在录制的文件
	/**
	 * Holds one listener; a later set replaces the earlier one.
	 */
	private IRecordExceptionListener mListener = null;    //录像错误监听器
	
	/**
	 * 是否正在录像
	 * @return             录像状态
	 */
	public boolean isRecording() {
		return mIsRecording;
	}
	
	public void setRecordExceptionListener(IRecordExceptionListener listener) {
		mListener = listener;
	}
	
	/**
	 * 播放开始后，启动录像
	 * @param deviceName    设备名称
	 * @param channelNo    通道号
	 * @param playPort     播放播的播放端口号
	 * @param hikHeader   开始后返回的海康头数据
	 * @param headerLen   头部数据长度
	 * @return                    是否启动成功
	 */
	public synchronized boolean startRecord(String deviceName, int channelNo, int playPort, byte[] hikHeader, int headerLen) {
		//如果目前正在录像，退出函数
		if(mIsRecording) {
			// A second start while already recording returns false instead of opening another
			// file.
			return false;
		}
		
		//判断SD是否正常能够正常使用
		if(!SdCardUtils.isCanUseSdCard()) {
			CustomLog.printLogI(TAG, "isCanUseSdCard failed");
			return false;
		}
		//判断当前SD卡空间是否足够
		if(SdCardUtils.getFreeSpace() <= MIN_FREE_SPACE_SIZE) {
			// The test is <=, so exactly 128 MiB free is refused here.
			CustomLog.printLogI(TAG, "getFreeSpace failed");
			return false;
		}
		
		//保存通道信息
		mDeviceName = deviceName;
		mChannelNo = channelNo;
		// Kept so the size-based rollover can build the next file name from the same device and
		// channel.
		mPlayPort = playPort;
		
		//获取录像名字
		String fileName = LocalFileUtils.getFormatedFileName(deviceName, channelNo);
		CustomLog.printLogI(TAG, "record file name: " + fileName);
		
		//获取录像文件路径
		String recordFilePath = LocalFileUtils.getRecordFileFullPath(fileName, true);
		CustomLog.printLogI(TAG, "record file path: " + recordFilePath);
		
		//向StreamSaver发起开始录像
		if(mStreamSaver.StartSave(recordFilePath, hikHeader, headerLen)) {
			// The File is kept only so each tick can read its length.
			mCurrentFile = new File(recordFilePath);
		} else {
			// Nothing has been registered yet, so a failure here leaves the manager idle.
			return false;
		}
		
		//通过录像名字获取缩略图地址
		mThumbnailsFilePath = LocalFileUtils.getThumbnailsFileFullPath(fileName, true);
		
		//抓拍缩略图
		if(CaptureUtil.captureThumbnailsPicture(mPlayPort, mThumbnailsFilePath)){
			mIsThumbnailsCaptured = true;
		} else {
			// A missed thumbnail is retried on each timer tick until a capture succeeds.
			mIsThumbnailsCaptured = false;
		}
		
		//注册录像每1S回调，在回调中处理
		RecordTimer.getInstance().registerRecordTimerCallback(this);
		
		//标记当前录像标志
		mIsRecording = true;
		// Registration has started the shared timer thread if it was idle, so the first tick comes
		// about a second later.
		return true;
	}
	
	/**
	 * 录像结束后，停止录像
	 */
	public synchronized void stopRecord() {

		//如果没有录像，退出函数
		if(!mIsRecording) {
			return;
		}
		
		//注销录像每1S回调函数
		RecordTimer.getInstance().unregisterRecordTimerCallback(this);
		//停止流数据录像
		mStreamSaver.StopSave();
		
		//更新录像状态
		mIsRecording = false;
		// A null file also makes a tick that is already running skip the rollover check.
		mCurrentFile = null;
		
		//通知录像结束
		if(mListener != null) {
			// Fired on whichever thread called stopRecord, including the timer thread when space
			// runs out.
			mListener.onStopRecord();
		}
	}
	
	/**
	 * 输入码流数据，转换为文件保存
	 * @param dataBuf            数据内容
	 * @param dataLen            数据长度
	 * @return                   是否保存成功
	 */
	public synchronized boolean inputData(byte[] dataBuf, int dataLen) {
		//如果没有录像，退出
		if(!mIsRecording) {                
			return false;
		}
		// False means the saver rejected or failed to write the bytes.
		return mStreamSaver.InputData(dataBuf, dataLen);
	}
	
	/**
	 * Not synchronized: it runs on the RecordTimer thread and takes this object's lock only
	 * through the calls it makes.
	 */
	@Override
	public void OnRecordTimerCallback() {
		//抓拍缩略图
		if(!mIsThumbnailsCaptured) {
			CustomLog.printLogD(TAG, "Capture thumbnails oicture int OnRecordTimerCallback");
			if(CaptureUtil.captureThumbnailsPicture(mPlayPort, mThumbnailsFilePath)){
				mIsThumbnailsCaptured = true; 
			}
		}
		
		//检测SD卡空间，如果SD空间不足，向callback反馈
		if(SdCardUtils.getFreeSpace() < MIN_FREE_SPACE_SIZE) {
			// stopRecord unregisters on the timer thread itself, and RecordTimer does not join its
			// own thread in that case. The listener gets onStopRecord before the exception, and
			// with mCurrentFile now null the size check below is skipped.
			stopRecord();
			if(mListener != null) {
				mListener.OnRecordExceptionCallback(RecordException.NO_ENOUGH_SPACE);
			}
		}
		
		//判断文件大小是否已经大于最大值
		if(mCurrentFile != null && mCurrentFile.length() >= MAX_RECORD_FILE_SIZE) {
			//切换录像文件，切换到新的文件进行录像
			switchRecordFile();
		}
	}
	
	/**
	 * 录像超过指定大小后，停止当前录像，开始新的录像
	 * @return                 是否切换成功
	 */
	private boolean switchRecordFile()
	{
		//重新获取新的录像文件路径
		String newName = LocalFileUtils.getFormatedFileName(mDeviceName, mChannelNo);
		// Reached once the current file is at least 536,870,912 bytes; the new name comes from the
		// saved device name and channel.
		String newFilePath = LocalFileUtils.getRecordFileFullPath(newName, true);
		CustomLog.printLogI(TAG, "Switch to new file: " + newFilePath);
		
		if(mStreamSaver.SwitchFile(newFilePath)) {
			// The thumbnail path follows the new name only after the saver has switched, and the
			// capture's result is not checked here.
			mThumbnailsFilePath = LocalFileUtils.getThumbnailsFileFullPath(newName, true);
			CaptureUtil.captureThumbnailsPicture(mPlayPort, mThumbnailsFilePath);
			mCurrentFile = new File(newFilePath);
			return true;
		} else {
			// On failure mCurrentFile still points at the full file, so the next tick tries the
			// switch again.
			return false;
		}
	}
	
	/**
	 * 录像过程中异常类型，目前定义SD卡空间不足
	 *
	 */
	public enum RecordException {
		NO_ENOUGH_SPACE,
	}
	
	/**
	 * 录像过程中异常监听类，在录像出现错误时，抛出错误内容，供上层记录处理
	 *
	 */
	public interface IRecordExceptionListener {
		void OnRecordExceptionCallback(RecordException status);
		void onStopRecord();
	}
	
}
