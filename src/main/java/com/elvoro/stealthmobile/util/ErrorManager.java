/*
 * Keeps one last-error code per thread in a ThreadLocal owned by a lazily created singleton, and
 * turns error codes into localized text. A thread records a failure with setLastError and reads it
 * back later with getLastError on the same thread; values set on other threads are never seen.
 * getErrorString is static and reads strings through the GlobalApplication instance's Resources,
 * so that instance must exist first.
 */
package com.elvoro.stealthmobile.util;

import android.content.res.Resources;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.global.GlobalApplication;

/**
 * <li>ThreadLocal为每个线程持有特定的错误状况
 * <li>该class为整个系统，每个线程提供一个错误的寄存器
 */
public class ErrorManager {
	
	public static final int NO_ERROR = 0;
	
	private ThreadLocal<Integer> mThreadLocal;
	private static ErrorManager mInstance;
	
	/**
	 * Synchronized so that threads racing on the first call share one instance and therefore one
	 * ThreadLocal.
	 */
	public synchronized static  ErrorManager getInstace(){
		if(mInstance == null)
			mInstance = new ErrorManager();
		return mInstance;
	}

	private ErrorManager() {
		mThreadLocal = new ThreadLocal<Integer>();
	}
	
	public void setLastError(int errorCode) {
		mThreadLocal.set(errorCode);
	}

	public int getLastError() {
		Integer errorCode = mThreadLocal.get();
		// A thread that never called setLastError reads NO_ERROR; a stored code stays until the
		// same thread overwrites it.
		return errorCode == null ? NO_ERROR : errorCode;
	}
	
	public static String getErrorString(int errorCode){
		String errorString = null;
		Resources resource = GlobalApplication.getInstance().getResources();
		try{
			// Codes below 1000 without a case, and every code from 1000 up, become the kErrorCode
			// text plus the number; for example 3 gives that text followed by ":3".
			if (errorCode < 1000) {
				switch (errorCode) {
				case 1:errorString = resource.getString(R.string.kNetDvrErrorPasswordError); break;
				case 2:errorString = resource.getString(R.string.kNetDvrErrorNoEnoughPri); break;
				case 4:errorString = resource.getString(R.string.kNetDvrErrorChannelError); break;
				case 5:errorString = resource.getString(R.string.kNetDvrErrorOverMaxLink); break;
				case 7:errorString = resource.getString(R.string.kNetDvrErrorNetworkConnectFail); break;
				case 8:errorString = resource.getString(R.string.kNetDvrErrorNetworkSendError); break;
				case 9:errorString = resource.getString(R.string.kNetDvrErrorNetworkRecvError); break;
				case 10:errorString = resource.getString(R.string.kNetDvrErrorNetworkRecvTimeOut); break;
				case 11:errorString = resource.getString(R.string.kNetDvrErrorNetworkErrorData); break;
				case 13:errorString = resource.getString(R.string.kNetDvrErrorOperNoPermit); break;
				case 14:errorString = resource.getString(R.string.kNetDvrErrorCommandTimeout); break;
				case 23:errorString = resource.getString(R.string.kNetDvrErrorNoSupport); break;
				case 28:errorString = resource.getString(R.string.kNetDvrErrorNoResource); break;
				case 31:errorString = resource.getString(R.string.kNetDvrErrorDvrVoiceOpened); break;
				case 96:errorString = resource.getString(R.string.kNetDvrErrorDdnsDevOffline); break;
				case 97:errorString = resource.getString(R.string.kNetDvrErrorDdnsInterError); break;
				default:errorString = String.format("%1$s:%2$d", resource.getString(R.string.kErrorCode),
						errorCode);break;
				}
			} else {
				errorString = String.format("%1$s:%2$d", resource.getString(R.string.kErrorCode),
						errorCode);
			}
		}catch(Exception e){
			// If a lookup throws, the message falls back to the same generic text with the number.
			errorString = String.format("%1$s:%2$d", resource.getString(R.string.kErrorCode),
					errorCode);
		}
		
		return errorString;
	}

}
