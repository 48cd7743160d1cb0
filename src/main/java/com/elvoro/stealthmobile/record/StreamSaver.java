/*
 * Saves one recording at a time in one of two modes, chosen from the header when StartSave runs.
 * When isRtpPacket returns true, bytes go through a StreamConvert handle that writes the file
 * itself. Otherwise raw bytes go to a buffered file stream that starts with the saved header.
 * InputData, SwitchFile and StopSave follow the mode set by the last StartSave, and the public
 * methods share this object's lock.
 */
package com.elvoro.stealthmobile.record;

import com.hik.streamconvert.StreamConvert;
import com.elvoro.stealthmobile.util.CustomLog;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 码流流数据保存，转换及保存
 * 根据海康头确定是否是rtp包
 * 如果是rtp包，则调用StreamConvert进行rtp的流数据保存
 * 如果不是rtp包，则根据每次回调的码流，转为文件
 */
public class StreamSaver {
	private static final String TAG = "StreamSaver";  //日志TAG
	
	/**
	 * -1 means no converter handle; valid handles are tested with >= 0.
	 */
	private int mTransHandle;                //码流转换实例句柄
	private boolean mIsRtpPacket;           //是否是rtp码流
	/**
	 * Always 40 bytes, copied from each start header and written at the head of every raw file,
	 * including files opened by SwitchFile.
	 */
	private byte[] mHikHeader;                 //码流头，用来在分段录像时，在段头生成头数据
	private BufferedOutputStream mOutputStream; //文件输出流
	
	public StreamSaver() {
		mIsRtpPacket = false;  
		mTransHandle = -1;
		mOutputStream = null;
		mHikHeader = new byte[40];
	}
	
	/**
	 * 开始录像
	 * @param filePath            录像文件路径
	 * @param hikHeader           录像文件头
	 * @param headerLen           HIK头长度
	 * @return                    成功返回true
	 */
	public synchronized boolean StartSave(String filePath, byte[] hikHeader, int headerLen) {
		boolean isSuccess = false;
		//判断是否是rtp包，如果是rtp包，调用另一套录像存储方法
		System.arraycopy(hikHeader, 0, mHikHeader, 0, mHikHeader.length);
		mIsRtpPacket = isRtpPacket(hikHeader);
		if(mIsRtpPacket) {
			// 生成流转换句柄
			mTransHandle = StreamConvert.getInstance().Create(hikHeader, headerLen, 2);
			if(-1 == mTransHandle) {
				CustomLog.printLogI(TAG, "StreamConvert Create failed!");
				return isSuccess;
			}
			
			// 开始数据转换
			if(!StreamConvert.getInstance().Start(mTransHandle, null, filePath)) {
				// The handle is released and reset to -1 after a failed start, so StopSave and
				// InputData skip the converter.
				StreamConvert.getInstance().Release(mTransHandle);
				mTransHandle = -1;
				CustomLog.printLogI(TAG, "StreamConvert start failed");
				return isSuccess;
			}
		} else {
			//直接生成流文件
			if(!CreateNewFile(filePath)) {
				return isSuccess;
			}
		}
		
		isSuccess = true;
		return isSuccess;
	}
	
	/**
	 * 结束流数据录像
	 * @return             成功返回true
	 */
	public synchronized boolean StopSave() {
		if(mIsRtpPacket) {
			if(mTransHandle >= 0) {
				// Stop comes before Release, and resetting the handle makes a repeated StopSave do
				// nothing.
				StreamConvert.getInstance().Stop(mTransHandle);
				StreamConvert.getInstance().Release(mTransHandle);
				mTransHandle = -1;
			}
		} else {
			// In raw mode, closing flushes the buffered bytes still held in memory.
			CloseFile();
		}
		
		return true;
	}
	
	/**
	 * 输入数据，向录像中填充数据
	 * @param dataBuf      数据内容
	 * @param dataLen      数据长度
	 * @return             成功返回true
	 */
	public synchronized boolean InputData(byte[] dataBuf, int dataLen) {
		boolean isSuccess = false;
		//判断是否是rtp包，如果是rtp包，直接调用码流转换类，进行录像文件填充
		if(mIsRtpPacket) {
			// With no valid handle the data is dropped and true is still returned; raw mode does
			// the same when no stream is open.
			if(mTransHandle >= 0) {
				if(!StreamConvert.getInstance().InputData(mTransHandle, 0, dataBuf, dataLen)) {
					return isSuccess;
				}
			}
		} else {
			if(mOutputStream != null) {
				try {
					mOutputStream.write(dataBuf, 0, dataLen);
				} catch (IOException e) {
					e.printStackTrace();
					return isSuccess;
				}
			}
		}
		
		isSuccess = true;
		return isSuccess;
	}
	
	/**
	 * 另起一个新的录像文件，供录像切换使用
	 * @param filePath      录像文件路径
	 * @return              是否切换成功
	 */
	public synchronized boolean SwitchFile(String filePath) {
		//根据码流类型，使用不同的方法进行录像切换
		boolean isSuccess = false;
		if(mIsRtpPacket) {
			// The converter rolls to the new file itself, and no header is written here.
			isSuccess = StreamConvert.getInstance().ManualSwitch(mTransHandle, filePath);
		} else {
			//关闭原有文件，创建新的文件
			CloseFile();
			// The new raw file gets the saved 40-byte header before any further data.
			isSuccess = CreateNewFile(filePath);
		}
		return isSuccess;
	}
	
	/**
	 * 生成新的文件
	 * @param filePath    文件路径
	 * @return            是否创建成功
	 */
	private boolean CreateNewFile(String filePath)
	{
		//重生成文件
		if(mOutputStream != null) {
			// Any open stream is flushed and closed first, so only one raw file is open at a time.
			CloseFile();
		}
		
		//创建文件
		try {
			// The header is then written through InputData, which takes this object's lock again;
			// a write error there is caught inside InputData and does not fail the creation.
			mOutputStream = new BufferedOutputStream(new FileOutputStream(filePath));
			//写入头数据到文件头
			InputData(mHikHeader, mHikHeader.length);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 关闭文件
	 */
	private void CloseFile()
	{
		if(mOutputStream != null) {
			try {
				mOutputStream.flush();
				mOutputStream.close();
			} catch (IOException e) {
				// A failed flush or close is only logged, and the stream is dropped anyway.
				e.printStackTrace();
			}
			mOutputStream = null;
		}
	}
	
	/**
	 * 根据海康头判断是否是rtp包，判断下标为8的字节是否为0x4
	 * @param pHeadData   海康头数据
	 * @return            是否是rtp数据
	 */
	private boolean isRtpPacket(byte[] pHeadData) {
		// The mode depends only on the byte at index 8 of the header.
		if(pHeadData[8] == (byte) 0x4) {
			return true;
		} else {
			return false;
		}
	}
}
