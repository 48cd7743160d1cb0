/*
 * Closes cloud push for one device on a background thread and reports the outcome to a callback on
 * the UI thread. doInBackground looks the device up by ID and asks the network manager to delete
 * it from DDNS. Only on success does it unregister the push address and mark the push flag closed.
 * onPostExecute hands the result and the ID to the callback, if one was given.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.os.AsyncTask;

import com.elvoro.stealthmobile.cloudmessage.CloudConstant;
import com.elvoro.stealthmobile.cloudmessage.NetWorkManager;
import com.elvoro.stealthmobile.global.GlobalAppManager;

public class DeleteDeviceTask extends AsyncTask<Object, Object, Boolean>{
	private long mDeviceID;
	private DeleteDeviceTaskCallback mDeleteCallback;
	
	public DeleteDeviceTask(long id, DeleteDeviceTaskCallback callback) {
		this.mDeviceID = id;
		this.mDeleteCallback = callback;
	}
	@Override
	protected Boolean doInBackground(Object... params) {
		DeviceInfo device = GlobalAppManager.getInstance().getDeviceById(mDeviceID);
		if (device == null) {
			return false;
		}
		// Push is already closed, so there is nothing to undo; this counts as success without any
		// network call.
		if (device.getMsgPushRcvFlag() == CloudConstant.CLOUDMESSAGE_CLOSE) {
			return true;
		}
		boolean succ = NetWorkManager.getInstance().addOrDeleteOneDeviceToDDNS(device, CloudConstant.DELETE_DEVICE_TO_DDNS);
		if (succ) {
			NetWorkManager.getInstance().registerPushAddressToDevice(device, false);
			device.setMsgPushRcvFlag(CloudConstant.CLOUDMESSAGE_CLOSE);
			GlobalAppManager.getInstance().isHaveCloudMessageOpen();
		}
		return succ;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mDeleteCallback != null) {
			mDeleteCallback.onDeleteDevice(result, mDeviceID);
		}
	}
	
	public interface DeleteDeviceTaskCallback {
		public void onDeleteDevice(boolean result, long deviceId);
	}

}
