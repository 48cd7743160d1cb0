/*
 * Keeps the shared device list held by GlobalAppManager and the database behind its DbEngine in
 * step when devices are added, edited or removed. Add and remove write to the database first and
 * change the in-memory list only when that succeeds. Removal also cascades into favorite and
 * selected items. The lookup methods scan the same shared list and skip entries with the probed
 * device's own ID, so a device being edited never matches itself.
 */
package com.elvoro.stealthmobile.devicemanager;

import com.elvoro.stealthmobile.channelmanager.FavoriteInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;

import java.util.ArrayList;

/**
 * 
 * 设备管理器。
 * 
 */
public class DeviceManager {
	public static final String TAG = "DeviceManager";
	/**
	 * Adding is refused once the shared list holds exactly this many devices.
	 */
	static final int MAX_DEVICE_NUM = 100;

	/**
	 * 添加设备
	 * 
	 * @param device
	 * @return
	 */
	public boolean addDevice(DeviceInfo device) {
		boolean ret = false;
		if (null != device) {
			if (MAX_DEVICE_NUM != GlobalAppManager.getInstance().getDeviceList()
					.size()) { // 未达到最大数
				// The duplicate check runs before the insert, so a device that matches an existing
				// one never reaches the database.
				if (!isDeviceExist(device)) {
					// 保存到数据库
					long deviceID = GlobalAppManager.getInstance().getDbEngine().addDevice(device);
					// The database returns -1 for a failed insert; only a real ID lets the device
					// join the in-memory list.
					if (-1 != deviceID) {
						GlobalAppManager.getInstance().getDeviceList().add(device);
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 修改设备。
	 * 
	 * @param device
	 * @return
	 */
	public boolean modifyDevice(DeviceInfo device) {
		if (null == device) {
			return false;
		}

		// 修改数据库
		return GlobalAppManager.getInstance().getDbEngine().updateDevice(device);

	}

	/**
	 * 删除
	 * 
	 * @param deviceID
	 * @return
	 */
	public boolean removeDevice(long deviceID) {
		boolean ret = false;
		// 写入数据库
		ret = GlobalAppManager.getInstance().getDbEngine().removeDevice(deviceID);
		// All cleanup below runs only after the database delete succeeds, and the method then
		// returns true whatever the later steps do.
		if (ret) {
			// 从当前设备列表中查找要删除的设备
			ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
			for (DeviceInfo device : deviceList) {
				if (device.getID() == deviceID) {
					// The device is logged out before removal. The break right after the remove
					// stops the for-each loop from advancing over the changed list.
					device.logoutImmediately();
					deviceList.remove(device);
					break;
				}
			}

			// 将当前收藏列表中的相应自己的电视墙通道数据删除
			GlobalAppManager.getInstance().getDbEngine().removeFavoriteItemsByDeviceID(deviceID);
			GlobalAppManager.getInstance().getDbEngine().removeSelectItemsByDeviceID(deviceID);

			// 将电视墙中对应通道删除
			ArrayList<FavoriteInfo> favoriteList = GlobalAppManager.getInstance()
					.getFavoriteManager().getFavoriteList();
			
			for (FavoriteInfo favorite : favoriteList) {
				
				// Each favorite drops its own items for this device in memory, to match the
				// database rows removed just above.
				favorite.updateFavoriteByDeleteDevice(deviceID);
			}

			// 将没有通道内容的电视墙也删除
			ArrayList<FavoriteInfo> tempSaveList = new ArrayList<FavoriteInfo>();
			ArrayList<FavoriteInfo> tempRemoveList = new ArrayList<FavoriteInfo>();
			// Favorites left with no items are split off. For example, with three favorites where
			// one held only this device's channels, two are kept and one is removed.
			for (FavoriteInfo favorite : favoriteList) {
				if (favorite.getFavoriteItemVector().size() > 0) {
					tempSaveList.add(favorite);
				} else {
					tempRemoveList.add(favorite);
				}
			}

			if (tempRemoveList.size() > 0) {
				// The kept list replaces the manager's list, and the empty favorites are deleted
				// from the database by ID; when none are empty, the list object is left as it was.
				GlobalAppManager.getInstance().getFavoriteManager().setFavoriteList(tempSaveList);
				for (FavoriteInfo favorite : tempRemoveList) {
					GlobalAppManager.getInstance().getDbEngine().removeFavorite(favorite.getID());
				}

			}

			return true;
		}

		return false;
	}



	/**
	 * 删除设备下的通道信息，然后根据新的设备类型信息，增加新的通道信息
	 * 
	 * @param device
	 */
	public void reCreateDeviceChannels(DeviceInfo device) {
		GlobalAppManager.getInstance().getDbEngine().reCreateDeviceChannels(device);
	}

	/**
	 * 获得设备列表
	 * 
	 * @param isNeedDecrypt
	 *            是否需要解密查询结果
	 */
	public void getDeviceList(boolean isNeedDecrypt) {
		ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
		// Fills the shared list in place from the database, so callers read the result from
		// GlobalAppManager rather than from a return value.
		GlobalAppManager.getInstance().getDbEngine().getDeviceList(deviceList, isNeedDecrypt);
	}

	/**
	 * 判断是否已有重名的设备存在
	 * 
	 * @param device
	 *            要查询的设备
	 * 
	 * @return true:已有重名，自己与自己不会判重
	 */
	public boolean deviceNameExist(DeviceInfo device) {
		boolean ret = false;
		ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
		for (DeviceInfo listedDevice : deviceList) {
			// Names are compared with equals, so the check is case-sensitive.
			if (listedDevice.getID() != device.getID() && listedDevice.getName().equals(device.getName())) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * 判断该设备是否已经存在
	 * 
	 * @param device
	 *            要查询的设备
	 * @return
	 */
	public boolean isDeviceExist(DeviceInfo device) {
		boolean ret = false;
		ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
		for (DeviceInfo listedDevice : deviceList) {
			// Whether two devices count as the same is left to isSameDevice.
			if (listedDevice.getID() != device.getID() && device.isSameDevice(listedDevice)) {
				ret = true;
				break;
			}
		}

		return ret;
	}



	/**
	 * 根据一个通道的ID、通道类型和通道编号，找出当前的通道。
	 * 
	 * @param reference
	 *            参考通道
	 * @return 返回当前从设备得到的该通道
	 */
	public static ChannelInfo getCurrentChannel(ChannelInfo reference) {
		ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
		for (DeviceInfo listedDevice : deviceList) {
			// The reference supplies a device ID, channel type and channel number. The first
			// source channel matching all three is returned, or null when the device or channel is
			// absent.
			if (listedDevice.getID() == reference.getDeviceID()) {
				for (ChannelInfo channel : listedDevice.getSourceChannelList()) {
					if (channel.getChannelType() == reference.getChannelType() && channel.getChannelNo() == reference.getChannelNo()) {
						return channel;
					}
				}
			}
		}

		return null;
	}

}
