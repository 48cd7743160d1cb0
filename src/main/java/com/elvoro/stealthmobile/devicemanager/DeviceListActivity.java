/*
 * Lists every stored device and routes to the add, view and delete flows. Each device is wrapped
 * in a one-entry map under device_item_key for the adapter. refreshData rebuilds that list from
 * the global device list on each onStart, unless DeviceInfoActivity.mIsStartLive asks for live
 * view instead. Add and view both give the base class an edit device before starting the next
 * screen: a new one for add and a clone for view, so the view screen works on a copy. Deleting
 * goes through a confirmation dialog and, for devices with push messages on, a background
 * unregister task before local state is cleaned up.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.channelmanager.SelectedChannelManager;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.cloudmessage.CloudConstant;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.info.InfoManager;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;
import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceListActivity extends DeviceBaseActivity 
{
	public static String TAG = "DeviceListActivity";
	private ListView mDeviceListView;
	private List<HashMap<String, DeviceInfo>> mListData = new ArrayList<HashMap<String, DeviceInfo>>();
	private DeviceListAdapter mDeviceListAdapter;
	private DeviceManager mDeviceManager;
	private SelectedChannelManager mSelectedChannelManager;
	
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.setToolbarVisible(false);
		setContentView(R.layout.devicelist_activity);
		
		mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();
		mSelectedChannelManager = GlobalAppManager.getInstance().getSelectedChannelManager();
		findView();
		setListener();
		mProgressDialog = new ProgressDialog(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The flag is cleared after use so the next return here refreshes normally; the list is
		// not refreshed in this branch.
		if (DeviceInfoActivity.mIsStartLive) {
			startRealPlayActivity(true);
			DeviceInfoActivity.mIsStartLive = false;
		} else {
			refreshData();
		}
		
	}
	
	private void findView()
	{
		setTitle(R.string.kDeviceManage);
		mDeviceListView = findViewById(R.id.devicemanager_device_list);
		mDeviceListAdapter = new DeviceListAdapter(this, mListData);
		mDeviceListView.setAdapter(mDeviceListAdapter);
		super.setRightButtonBG(R.drawable.navigationbar_add_button_selector);
		super.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refuses to add once the global list holds MAX_DEVICE_NUM devices, showing the
				// full-list error instead.
				if(GlobalAppManager.getInstance().getDeviceList().size() >= DeviceManager.MAX_DEVICE_NUM)
				{
					String str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_NUM_FULL);
					CustomToast.makeText(DeviceListActivity.this, str, Toast.LENGTH_SHORT).show();
				}
				else
				{
					setIsNewDevice(true);
					DeviceInfo deviceInfo = new DeviceInfo();
					// The new device takes the last chosen mode so DeviceInfoActivity shows the
					// matching rows and defaults.
					DeviceListActivity.super.setEditDevice(deviceInfo);
					deviceInfo.setRegMode(getLastRegMode());
					
					Intent intent = new Intent();
					intent.putExtra("device_action_key", FinalInfo.DEVICE_ACTION_EDIT);
					intent.setClass(DeviceListActivity.this, DeviceEditActivity.class);
					DeviceListActivity.this.startActivity(intent, false);
				}
			}
		});
	}
	
	public void refreshData()
	{
		mListData.clear();
		for(DeviceInfo info : GlobalAppManager.getInstance().getDeviceList())
		{
			HashMap<String, DeviceInfo> deviceData = new HashMap<String, DeviceInfo>();
			deviceData.put("device_item_key", info);
			mListData.add(deviceData);
		}
		mDeviceListAdapter.notifyDataSetChanged();
	}
	private void setListener()
	{
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// position indexes mListData, the adapter's data. The stored device is cloned so
				// the view screen edits a copy.
				DeviceInfo origDeviceInfo = mListData.get(position).get("device_item_key");
				DeviceInfo deviceInfo = new DeviceInfo();
				origDeviceInfo.cloneDevice(deviceInfo);
				DeviceListActivity.super.setIsNewDevice(false);
				DeviceListActivity.super.setEditDevice(deviceInfo);
				Intent intent = new Intent();
				intent.putExtra("device_action_key", FinalInfo.DEVICE_ACTION_VIEW);
				intent.setClass(DeviceListActivity.this, DeviceViewActivity.class);
				DeviceListActivity.this.startActivity(intent, false);
			}
		});
		
		
		mDeviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeviceInfo deviceInfo = mListData.get(position).get("device_item_key");
				BuildDeviceDialog.buildDeleteDeviceDialog(deleteDeviceListener, DeviceListActivity.this, deviceInfo.getName(), deviceInfo.getID()).show();
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
		
		// Set here rather than at its declaration; the long-click handler above reads the field
		// only when clicked, by which time it holds this listener.
		deleteDeviceListener = new OnDeleteDeviceListener() {
			
			@Override
			public void onDevice(long deviceID) {
				DeviceInfo deviceInfo = GlobalAppManager.getInstance().getDeviceById(deviceID);
				// devices registered for push messages must be unregistered at the server first
				if (deviceInfo.getMsgPushRcvFlag() == CloudConstant.CLOUDMESSAGE_OPEN) {
					mProgressDialog.show();
					// The callback hides the dialog. Only on success is the device removed
					// locally; on failure it stays and an error toast is shown.
					new DeleteDeviceTask(deviceID, new DeleteDeviceTask.DeleteDeviceTaskCallback() {
						
						@Override
						public void onDeleteDevice(boolean succ, long deviceID) {
							mProgressDialog.dismiss();
							if (succ) {
								deletedDevice(deviceID);
							} else {
								CustomToast.makeText(DeviceListActivity.this, R.string.kErrorNotificationDdnsServerUnregDevice, Toast.LENGTH_SHORT).show();
							}
							
						}
					}).execute(null, null, null);
				} else {
					deletedDevice(deviceID);
				}
			}
		};
		
	}
	
	/**
	 * Removes the device from the manager, the shown list and the selected-channel manager, and
	 * clears the playback selection if that selection points to it. The adapter is notified last.
	 * The loop breaks right after remove, so iteration does not continue over the changed list.
	 */
	private void deletedDevice (long deviceID) {
		mDeviceManager.removeDevice(deviceID);
		for(HashMap<String, DeviceInfo> deviceMap : mListData)
		{
			DeviceInfo deviceInfo = deviceMap.get("device_item_key");
			if (deviceInfo.getID() == deviceID) {
				mListData.remove(deviceMap);
				break;
			}
		}
		
		mSelectedChannelManager.deleteDevice(deviceID);
		
		SelectedItemInfo selectedItem = GlobalAppManager.getInstance().getPlayBackSelectedItem();
		if(null != selectedItem)
		{
			if(selectedItem.getDeviceID() == deviceID)
			{
				GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
			}
		}
		mDeviceListAdapter.notifyDataSetChanged();
	}
	private OnDeleteDeviceListener deleteDeviceListener;
	
	/**
	 * isReStart travels as the need_restart_live extra; onStart passes true.
	 */
	private void startRealPlayActivity(boolean isReStart)
	{
		Intent intent = new Intent();
		intent.setClass(this, RealPlayActivity.class);
		intent.putExtra("need_restart_live", isReStart);
		startActivity(intent, true);
	}
	
}
