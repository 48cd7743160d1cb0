package com.elvoro.stealthmobile.devicemanager;

import android.os.AsyncTask;

import com.elvoro.stealthmobile.global.GlobalAppManager;

/**
 * Logs every device in and out off the UI thread, so each device's online state and channel list
 * are refreshed; then tells the listener (if any) on the UI thread.
 */
public class LoginDevicesAsyncTask extends AsyncTask<Object, Object, Object> {

	private LoginDevicesFinishListener mFinishListener;
	private boolean mIsUpdateChannelName;

	/**
	 * @param listener may be null
	 * @param isUpdateChannelName passed to DeviceInfo.login: true also reads the channel names
	 *            from each device that logs in
	 */
	public LoginDevicesAsyncTask(LoginDevicesFinishListener listener, boolean isUpdateChannelName) {
		mFinishListener = listener;
		mIsUpdateChannelName = isUpdateChannelName;
	}

	@Override
	protected Object doInBackground(Object... params) {
		DeviceManager deviceManager = GlobalAppManager.getInstance().getDeviceManager();
		for (DeviceInfo device : GlobalAppManager.getInstance().getCloneDeviceList()) {
			DeviceInfo.DEVICE_STATUS_ENUM status = device.login(mIsUpdateChannelName);
			// A failed login holds nothing to release and is not stored.
			if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == status) {
				continue;
			}
			// Each SUCC or READY holds one login, released here.
			device.logout();
			// A fresh login (SUCC) rebuilt the channel list: store it.
			if (DeviceInfo.DEVICE_STATUS_ENUM.SUCC == status) {
				deviceManager.modifyDevice(device);
				deviceManager.reCreateDeviceChannels(device);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// onPostExecute runs on the UI thread.
		if (null != mFinishListener) {
			mFinishListener.onLoginFinishedUI();
		}
	}

	public interface LoginDevicesFinishListener {
		void onLoginFinishedUI();
	}
}
