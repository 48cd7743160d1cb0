package com.elvoro.stealthmobile.channelmanager;

import com.elvoro.stealthmobile.database.DBEngine;
import com.elvoro.stealthmobile.global.GlobalAppManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the global selected-channel list and the selectedchannel table in step. The list is
 * fetched from GlobalAppManager on every call, since setSelectedList may replace it.
 */
public class SelectedChannelManager {

	/**
	 * Loads the stored rows into the global selected list, replacing its contents.
	 */
	public synchronized void getAllSelected() {
		// The list is filled in place, so holders of the global list see the stored rows.
		GlobalAppManager manager = GlobalAppManager.getInstance();
		manager.getDbEngine().getAllSelected(manager.getSelectedList());
	}

	/**
	 * Rewrites the table from the global selected list: all rows go, then one row per entry, and
	 * each entry takes its new row id.
	 *
	 * @param isImmediately true where the caller needs the table written before it goes on (it
	 *            closes the database next, or already runs off the UI thread). The write is
	 *            always finished when this returns, so both values act the same.
	 */
	public synchronized void reCreateAllSelected(boolean isImmediately) {
		GlobalAppManager manager = GlobalAppManager.getInstance();
		DBEngine db = manager.getDbEngine();
		// Rows are added only when removal reports success; after a failed removal nothing is
		// added.
		if (db.removeAllSelected()) {
			db.addAllSelected(manager.getSelectedList());
		}
	}

	/**
	 * Drops the device's channels from the global selected list. The table rows are removed with
	 * the device (DeviceManager.removeDevice).
	 */
	public synchronized void deleteDevice(long deviceID) {
		// Java monitors are reentrant, so calling the other synchronized overload here does not
		// block.
		deleteDevice(deviceID, GlobalAppManager.getInstance().getSelectedList());
	}

	/**
	 * Drops the device's channels from the given list.
	 */
	public synchronized void deleteDevice(long deviceID, ArrayList<SelectedItemInfo> list) {
		// Removing through the iterator avoids the ConcurrentModificationException a for-each with
		// list.remove would throw.
		Iterator<SelectedItemInfo> iter = list.iterator();
		while (iter.hasNext()) {
			if (iter.next().getDeviceID() == deviceID) {
				iter.remove();
			}
		}
	}
}
