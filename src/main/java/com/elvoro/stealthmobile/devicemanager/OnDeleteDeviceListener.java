package com.elvoro.stealthmobile.devicemanager;

/**
 * Told when the user confirms deleting a device (BuildDeviceDialog).
 */
public interface OnDeleteDeviceListener {
	/**
	 * Gets the id of the device the user chose to delete.
	 */
	void onDevice(long deviceID);
}
