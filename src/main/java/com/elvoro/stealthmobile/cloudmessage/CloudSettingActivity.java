/*
 * Lists the devices from getCloneDeviceList, each with a push switch. Tapping the switch or its
 * container starts a SetPushTask asking for the opposite of the state the row shows. The task
 * shows the progress frame, registers the phone first when opening, then adds or deletes the
 * device on DDNS. Only when that succeeds does it set the push address on the device, store the
 * new flag and save the device. A failure shows a toast instead, and the list is redrawn either
 * way. The back key and the left button both lead to CloudMessageActivity.
 */
package com.elvoro.stealthmobile.cloudmessage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.BaseActivity;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;

import java.util.ArrayList;

/**
 * The alarm push switch of each device. Turning it on adds the device to the DDNS server and
 * points the device's alarm notifications at the push server; turning it off undoes both. The
 * switch is kept in the device's push flag (database column nMsgPushFlag).
 */
public class CloudSettingActivity extends BaseActivity {

	private ListView mListView;
	private View mProgressFrame;
	private DeviceSetAdapter mAdapter;
	/**
	 * Filled once in findViews; each task changes these DeviceInfo objects in place.
	 */
	private ArrayList<DeviceInfo> mDeviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudmessage_set_activity);

		// findViews must run before any SetPushTask starts, since the task uses mProgressFrame and
		// mAdapter.
		initViews();
		findViews();
		setListener();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back returns to the cloud message screen.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
			startCloudMessageActivity();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void initViews() {
		super.setTitle(R.string.kAlarmPush);
		super.setToolbarVisible(false);
		super.setUnderBarVisible(false);
		super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		super.setRightButtonVisibility(View.INVISIBLE);
	}

	private void findViews() {
		mListView = findViewById(R.id.cloudmessage_set_listview);
		mProgressFrame = findViewById(R.id.cloudmessage_set_progress_frame);
		// Hidden until a task starts; onPreExecute shows it and onPostExecute hides it again.
		mProgressFrame.setVisibility(View.GONE);
		mDeviceList = GlobalAppManager.getInstance().getCloneDeviceList();
		mAdapter = new DeviceSetAdapter(this, mDeviceList);
		mListView.setAdapter(mAdapter);
	}

	private void setListener() {
		super.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCloudMessageActivity();
			}
		});
	}

	private void startCloudMessageActivity() {
		Intent intent = new Intent();
		intent.setClass(this, CloudMessageActivity.class);
		startActivity(intent, true);
	}

	/**
	 * Turns the device's push on or off in the background while the progress frame shows.
	 */
	private class SetPushTask extends AsyncTask<Object, Object, Boolean> {
		private DeviceInfo mDevice;
		private boolean mIsOpen;

		public SetPushTask(DeviceInfo device, boolean isOpen) {
			mDevice = device;
			mIsOpen = isOpen;
		}

		@Override
		protected void onPreExecute() {
			mProgressFrame.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			NetWorkManager netWorkManager = NetWorkManager.getInstance();
			if (mIsOpen) {
				// The phone itself must be known to the push server (done once per process).
				netWorkManager.registerToPushService(1, true);
			}
			// Example: a switch shown as on starts a task with mIsOpen false, so the device is
			// deleted from DDNS and the phone is not registered.
			int type = mIsOpen ? CloudConstant.ADD_DEVICE_TO_DDNS : CloudConstant.DELETE_DEVICE_TO_DDNS;
			boolean succ = netWorkManager.addOrDeleteOneDeviceToDDNS(mDevice, type);
			// On failure the device's flag and its stored row are left as they were.
			if (succ) {
				netWorkManager.registerPushAddressToDevice(mDevice, mIsOpen);
				// mDevice is the same object as in the adapter's list, so the new flag shows on
				// the next redraw.
				mDevice.setMsgPushRcvFlag(mIsOpen ? CloudConstant.CLOUDMESSAGE_OPEN
						: CloudConstant.CLOUDMESSAGE_CLOSE);
				GlobalAppManager.getInstance().getDeviceManager().modifyDevice(mDevice);
				if (!mIsOpen) {
					GlobalAppManager.getInstance().isHaveCloudMessageOpen();
				}
			}
			return succ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressFrame.setVisibility(View.GONE);
			if (!result) {
				int resID = mIsOpen ? R.string.kErrorNotificationDdnsServerRegDevice
						: R.string.kErrorNotificationDdnsServerUnregDevice;
				CustomToast.makeText(CloudSettingActivity.this, resID, Toast.LENGTH_SHORT).show();
			}
			// Runs for both outcomes; after a failure the row is redrawn with its unchanged flag.
			mAdapter.notifyDataSetChanged();
		}
	}

	private class DeviceSetAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<DeviceInfo> mDataList;

		public DeviceSetAdapter(Context context, ArrayList<DeviceInfo> list) {
			mDataList = list;
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are device ids.
			return mDataList.get(position).getID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (null == view) {
				view = mLayoutInflater.inflate(R.layout.cloudmessage_devicelist_item_layout, parent, false);
			}
			final DeviceInfo device = mDataList.get(position);
			TextView nameText = view.findViewById(R.id.cloudmessage_set_devicetextview);
			View button = view.findViewById(R.id.cloudmessage_set_button);
			View buttonContainer = view.findViewById(R.id.cloudmessage_set_button_container);

			nameText.setText(device.getName());
			// Selected shows the "on" picture of cloudmessage_set_button_selector.
			final boolean isOpen = CloudConstant.CLOUDMESSAGE_OPEN == device.getMsgPushRcvFlag();
			button.setSelected(isOpen);

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new SetPushTask(device, !isOpen).execute();
				}
			};
			button.setOnClickListener(listener);
			// The same listener is set on the button and on its container, so a tap on either
			// toggles alike.
			buttonContainer.setOnClickListener(listener);
			return view;
		}
	}
}
