/*
 * Shows a device's details read-only. When opened with the save action, it logs into the device in
 * the background to add or update it, then shows the result. For a save, onCreate locks the three
 * buttons, sets the saving flag and starts SaveAsyncTask. onPostExecute then unlocks the buttons,
 * clears the flag, refreshes the channel count and shows or hides the login error. The back key is
 * swallowed while the flag is set. The live button loads the device's channels into the shared
 * selected list and finishes with mIsStartLive set.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.FinalInfo;

/**
 * 设备信息查看界面
 * 
 */
public class DeviceViewActivity extends DeviceInfoActivity {

	/**
	 * Set before the task starts and cleared in onPostExecute; onKeyUp reads it to block leaving
	 * in the middle of a save.
	 */
	private boolean mIsSaving = false; // 是否做保存操作，等待结果中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.kDeviceInfo);
		setAllEditViewDisabled();

		// Only the save action runs the task; any other action just displays the device.
		if (FinalInfo.DEVICE_ACTION_SAVE == this
				.getActionType()) { // 直接显示并保存信息
			// 设置下左右键为不可用，防止重复点击。
			mLeftButton.setEnabled(false);
			mRightButton.setEnabled(false);
			mStartLiveButton.setEnabled(false);

			this.setSaving(true);
			// 显示等待界面
			mProgressFrame.setVisibility(View.VISIBLE);

			// 启动异步处理功能
			new SaveAsyncTask(this.getEditDevice(), this.isNewDevice())
					.execute(null, null, null);
		}

		mStartLiveButton.setVisibility(View.VISIBLE);
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is ignored while a save is pending. Any other key, or back when idle, goes to the
		// superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& KeyEvent.ACTION_UP == event.getAction()) {
			if (this.isSaving()) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 设置所有的View为不可编辑
	 */
	private void setAllEditViewDisabled() {
		mDeviceNameEditText.setEnabled(false);
		// The registration type is a text view, so it is grayed and its arrow hidden instead of
		// being disabled.
		mRegTypeTextView.setTextColor(this.getResources().getColor(R.color.gray));
		mRegTypeArrow.setVisibility(View.INVISIBLE);
		mIpDomainAddressEditText.setEnabled(false);
		mDDNSAddressEditText.setEnabled(false);
		mDDNSMarkerEditText.setEnabled(false);
		mDDNSMarkerTwoDimensionView.setVisibility(View.GONE);
		mIpDomainPortEditText.setEnabled(false);
		mUserNameEditText.setEnabled(false);
		mPasswordEditText.setEnabled(false);
		mChannelCountEditText.setEnabled(false);
	}

	@Override
	protected void setListener() {

		mLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDeviceListActivity();
			}
		});

		mRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("device_action_key", FinalInfo.DEVICE_ACTION_EDIT);
				intent.setClass(DeviceViewActivity.this,
						DeviceEditActivity.class);
				startActivity(intent, true);
			}
		});

		mStartLiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceInfo editDevice = null;
				// The shared list entry is looked up by the edit device's ID; when none exists,
				// the click does nothing.
				for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
					if (device.getID() == getEditDevice().getID()) {
						editDevice = device;
						break;
					}
				}
				if (editDevice != null) {
					GlobalAppManager.getInstance().getSelectedList().clear();
					// The selection is rebuilt from the first channels and capped at
					// MAX_SELECTED_COUNT, so a device with more channels than the cap contributes
					// only its first ones.
					for (int i = 0; i < editDevice.getChannelList().size()
							&& i < FinalInfo.MAX_SELECTED_COUNT; i++) {
						ChannelInfo channel = editDevice.getChannelList().get(i);
						SelectedItemInfo selectedInfo = new SelectedItemInfo(channel.getDeviceID(), channel.getChannelType(), channel.getChannelNo());
						GlobalAppManager.getInstance().getSelectedList().add(selectedInfo);
					}
					
					mIsStartLive = true;		//点击开始实时预览按钮，并将通道加载到选择通道列表之后，设置OK标识，
												//以便能够退回到实时预览表面界面
					finish();	//退出当前界面
				}

			}
		});

	}
	
	private void setSaving(boolean isSaving) {
		mIsSaving = isSaving;
	}
	
	private boolean isSaving() {
		return mIsSaving;
	}

	/**
	 * 开始设备列表界面。
	 */
	private void startDeviceListActivity() {
		Intent intent = new Intent();
		intent.setClass(this, DeviceListActivity.class);
		startActivity(intent, true);
	}

	
	/**
	 * 
	 * 保存设备的异步处理类。 将保存改为登录设备，需要点时间，必须采用异步处理。
	 * 
	 */
	private class SaveAsyncTask extends AsyncTask<Object, Object, Object> {
		private DeviceInfo mDeviceInfo;
		private boolean mIsAdd;

		public SaveAsyncTask(DeviceInfo device, boolean isAdd) {
			mDeviceInfo = device;

			mIsAdd = isAdd;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Begins as FAIL; doInBackground returns the login status, or FAIL when the edited
			// device is no longer in the list.
			Object ret = DeviceInfo.DEVICE_STATUS_ENUM.FAIL;

			if (!mIsAdd) { // 是修改
				DeviceInfo editDevice = null;
				for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
					// Edits apply to the shared list's object, found by ID. If that object is no
					// longer in the list, the task returns FAIL without touching the database.
					if (device.getID() == mDeviceInfo.getID()) {
						editDevice = device;
						break;
					}
				}

				if (editDevice == null) {
					return ret;
				}
				// The edited values are copied into the list device before the logout and fresh
				// login, so the new login uses them.
				editDevice.setValueDevice(mDeviceInfo);
				editDevice.logoutImmediately(); // 为了能得到新的通道信息，必须注销。
				DeviceInfo.DEVICE_STATUS_ENUM devStatus = editDevice.login(true);
				editDevice.logout();

				// The database row is written and the channels rebuilt only after the login, so
				// they follow the device information that the login refreshed.
				mDeviceManager.modifyDevice(editDevice);

				mDeviceManager.reCreateDeviceChannels(editDevice);

				ret = devStatus;
				editDevice.cloneDevice(mDeviceInfo);

			} else { // 是添加
				DeviceInfo.DEVICE_STATUS_ENUM devStatus = mDeviceInfo.login(true); // 登录
				mDeviceInfo.logout();

				// The result of the add is ignored; the login status is returned even if the
				// insert is refused.
				mDeviceManager.addDevice(mDeviceInfo);

				// 得到修改对象
				DeviceInfo editDevice = new DeviceInfo();
				// The screen now holds a separate copy as its edit device and stops treating it as
				// new.
				mDeviceInfo.cloneDevice(editDevice);
				DeviceViewActivity.super.setEditDevice(editDevice);
				DeviceViewActivity.super.setIsNewDevice(false);

				ret = devStatus;
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Object result) {
			// doInBackground returns a DEVICE_STATUS_ENUM on every path, so this cast holds.
			DeviceInfo.DEVICE_STATUS_ENUM devStatus = (DeviceInfo.DEVICE_STATUS_ENUM) result;
			// 将按钮设置为可用
			mLeftButton.setEnabled(true);
			mRightButton.setEnabled(true);
			mStartLiveButton.setEnabled(true);

			DeviceViewActivity.this.setSaving(false);

			mProgressFrame.setVisibility(View.GONE);

			// 刷新的通道数信息
			if (this.mDeviceInfo.getChannelList().size() <= 1) {
				DeviceViewActivity.this.mChannelCountEditText.setText("1");
			} else {
				DeviceViewActivity.this.mChannelCountEditText
						.setText("" + this.mDeviceInfo.getChannelList().size());
			}

			// 错误信息的显示
			if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == devStatus) {
				// 错误提示
				DeviceViewActivity.this.mLoginErrorEditText
						.setVisibility(View.VISIBLE);
				// On FAIL, the message comes from the task device's last error code, mapped to a
				// string by the info manager.
				int errorCode = this.mDeviceInfo.getLastErrorCode();
				String errorStr = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(errorCode);
				CustomToast.makeText(DeviceViewActivity.this, errorStr,
						Toast.LENGTH_LONG).show();

			} else {
				// 隐藏错误提示
				DeviceViewActivity.this.mLoginErrorEditText
						.setVisibility(View.GONE);
			}
		}

	}
}
