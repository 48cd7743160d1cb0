package com.elvoro.stealthmobile.exception;

/**
 * Passes the network SDK's exception callback on to the one listener set last (the live or the
 * playback screen). The SDK calls it on its own thread.
 */
public class SDKExceptionCallBackManager {

	private static SDKExceptionCallBackManager mInstance = null;

	private SDKExceptionCallBackListener mListener = null;

	/**
	 * Synchronized so that threads calling at the same time get the same instance.
	 */
	public static synchronized SDKExceptionCallBackManager getInstance() {
		if (null == mInstance) {
			mInstance = new SDKExceptionCallBackManager();
		}
		return mInstance;
	}

	private SDKExceptionCallBackManager() {
	}

	/**
	 * Replaces the current listener; null removes it.
	 */
	public synchronized void setCallBackListener(SDKExceptionCallBackListener listener) {
		mListener = listener;
	}

	/**
	 * Removes the listener only if it is still the one set last.
	 */
	public synchronized void removeCallBackListener(SDKExceptionCallBackListener listener) {
		// Compared by identity, so a screen that goes away after another has set its listener
		// leaves the newer one in place.
		if (mListener == listener) {
			mListener = null;
		}
	}

	/**
	 * Called from the SDK exception callback with its type, user id and handle.
	 */
	public void onException(int type, int userID, int handle) {
		SDKExceptionCallBackListener listener;
		synchronized (this) {
			// The listener is called outside the lock, so it may set or remove listeners. One
			// removed just after this read still gets this call.
			listener = mListener;
		}
		if (null != listener) {
			listener.onException(type, userID, handle);
		}
	}

	public interface SDKExceptionCallBackListener {
		public void onException(int type, int userID, int handle);
	}
}
