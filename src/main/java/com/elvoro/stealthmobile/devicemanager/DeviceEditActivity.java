/*
 * Drives the add and edit device form. The right button validates the fields, keeps a copy of the
 * held device, writes the form into the device and rejects a name or device clash. An edited
 * device that changed is removed from storage, its channel and playback selections are dropped,
 * and it is logged out and renewed, then saved as a new device; an unchanged one goes straight on.
 * Either way DeviceViewActivity opens with the save action. The registration type row and the code
 * view pass the current input along in intent extras from saveDeviceData.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.channelmanager.SelectedChannelManager;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.info.InfoManager;
import com.elvoro.stealthmobile.util.FinalInfo;

public class DeviceEditActivity extends DeviceInfoActivity{
	
	private DeviceManager mDeviceManager;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The flag is the static one held by DeviceBaseActivity.
        if (isNewDevice()) {
        	setTitle(R.string.kAddDevice);
        }else {
        	setTitle(R.string.kEditDevice);
        }
        
        mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();
    }
    
    @Override
    protected void setListener() {
    	// The left button leaves the form for the device list without saving anything.
    	mLeftButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			startDeviceListActivity();
    		}
    	});
    	
    	mRightButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// A null result means every check passed; otherwise it is the message to show.
    			String error = checkDeviceInfoLegal();
    			if (error == null) {
    				DeviceInfo device = getEditDevice();
    				if (device != null) {
    					//save current device info, to check if new device info change.
    					DeviceInfo originalDevice = new DeviceInfo();
    					device.cloneDevice(originalDevice);
    					
    					// The held device itself is overwritten from the form before the conflict
    					// check, so the check sees the new values. A rejected save leaves those
    					// values in it.
    					valuedNewDevice(device);
    					if (checkConflictOtherDevice(device)) {
    						return;
    					}
    					
    					// New devices skip this block; an edit that changes anything is turned
    					// into a delete plus a fresh add.
    					if (!isNewDevice()) {
    						// Compared against the copy taken before the form was applied. No
    						// change means nothing to delete, so it goes to the view screen
    						// directly.
    						if (device.isSameDevice(originalDevice)) {
    				        	Intent i = new Intent();
    				            i.putExtra("device_action_key", FinalInfo.DEVICE_ACTION_SAVE);
    				            i.setClass(DeviceEditActivity.this, DeviceViewActivity.class);
    				            startActivity(i, true);
    				            return;
    						}
    						
    						if (!mDeviceManager.removeDevice(device.getID())) {
    							// If the delete fails, try once more
    							if (!mDeviceManager.removeDevice(device.getID())) {
    								CustomToast.makeText(DeviceEditActivity.this,  R.string.kErrorOperateDatabaseFail, Toast.LENGTH_SHORT).show();
    								return;
    							}
    						}
    						// for channel manager
    						SelectedChannelManager manager = GlobalAppManager.getInstance().getSelectedChannelManager();
    						// Selections keyed by the old ID are dropped, and the playback
    						// selection is cleared only when it points at this device.
    						manager.deleteDevice(device.getID());
    						SelectedItemInfo selectedItem = GlobalAppManager.getInstance().getPlayBackSelectedItem();
    						if (selectedItem != null && selectedItem.getDeviceID() == device.getID()) {
    							GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
    						}
    						
    						device.logoutImmediately(); // logout device.
    						device.reNewDevice(); // If edit, we create a new device instand of this device.
    						
    						// Sets the shared flag, so from here on isNewDevice reports true for
    						// the edited device, as for one being added.
    						setIsNewDevice(true);
    					}
    					
    					// Reached for new devices and for changed edits; unchanged edits returned
    					// above.
    					Intent i = new Intent();
    					i.putExtra("device_action_key", FinalInfo.DEVICE_ACTION_SAVE);
    					i.setClass(DeviceEditActivity.this, DeviceViewActivity.class);
    					startActivity(i, true);
    				}
    			}else {
    				// error occurs.
    				CustomToast.makeText(DeviceEditActivity.this, error, Toast.LENGTH_SHORT).show();
    			}
    			
    		}
    	
    	});
    	
    	// Puts the current input into the intent before opening the registration option screen,
    	// passing the typed values along.
    	mRegTypeLayout.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Intent i = new Intent();
    			saveDeviceData(i);
    			i.setClass(DeviceEditActivity.this, DeviceRegOptionActivity.class);
    			startActivity(i, false);
    		}
    	});
    	//get zero info two demension code from capture activity
    	mDDNSMarkerTwoDimensionView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Intent i = new Intent();
    			saveDeviceData(i);
    			i.setClass(DeviceEditActivity.this, CaptureActivity.class);
    			startActivity(i);
    		}
    	});
    }

	/**
	 * Packs the form into intent extras. Name, user name and password always go in. EASY_DDNS and
	 * IPSERVER modes add the server address and marker; any other mode adds the domain address and
	 * port. The mode is read from the held device, not from the form.
	 */
	public void saveDeviceData(Intent i) {
		int currentMode = getEditDevice().getRegMode();
		
		String name = mDeviceNameEditText.getText().toString();
		String userName = mUserNameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		String ddnsAddress = mDDNSAddressEditText.getText().toString();
		String ddnsMarker = mDDNSMarkerEditText.getText().toString();
		String ipDomainAddress = mIpDomainAddressEditText.getText().toString();
		String ipDomainportStr = mIpDomainPortEditText.getText().toString();
		// -1 is what the extra carries when the port field is empty or not a number; for example
		// "8000" gives 8000 and "80a" gives -1.
		int ipDomainPort = -1;
		if (ipDomainportStr != null && !"".equals(ipDomainportStr)) {
			// Text that is not an int (too many digits) is sent as -1 too.
			try {
				ipDomainPort = Integer.valueOf(ipDomainportStr);
			} catch (NumberFormatException e) {
			}
		}
		
		i.putExtra("saved_device_name", name);
		i.putExtra("saved_device_username", userName);
		i.putExtra("saved_device_passeord", password);

		if ((currentMode == FinalInfo.REG_MODE_EASY_DDNS) || (FinalInfo.REG_MODE_IPSERVER == currentMode)) {
			i.putExtra("saved_device_ddns_address", ddnsAddress);
			i.putExtra("saved_device_ddns_marker", ddnsMarker);
		}else {
			i.putExtra("saved_device_domain_address", ipDomainAddress);
			i.putExtra("saved_device_domain_port", ipDomainPort);
		}
	}

    /**
     * Copies the form into the given device. Both address kinds are stored whatever the mode, and
     * the mode is kept as held rather than read from a field.
     */
    private void valuedNewDevice(DeviceInfo device) {        	
    	String deviceName = mDeviceNameEditText.getText().toString();
    	int regType = getEditDevice().getRegMode();
    	
    	String ipdomainAddress = mIpDomainAddressEditText.getText().toString();
    	String ddnsAddress = mDDNSAddressEditText.getText().toString();
    	String marker = mDDNSMarkerEditText.getText().toString();
    	String ipDomainportStr = mIpDomainPortEditText.getText().toString();
    	int ipDomainPort = FinalInfo.DEFAULT_PORT_IP_DOMAIN;
    	// an empty port field keeps the default port.
    	if (ipDomainportStr != null && !"".equals(ipDomainportStr)) {
    		// Text that is not an int throws here; in IP domain mode checkDeviceInfoLegal has
    		// already rejected such text.
    		ipDomainPort = Integer.valueOf(ipDomainportStr);
    	}
    	// The server port comes from the mode, not from a field. IPSERVER uses its own default,
    	// and every other mode, IP domain included, uses the EASY_DDNS default.
    	int ddnsPort = FinalInfo.DEFAULT_PORT_EASY_DDNS;
    	if (FinalInfo.REG_MODE_IPSERVER == regType) {
    		ddnsPort = FinalInfo.DEFAULT_PORT_IPSERVER;
    	}
    	String username = mUserNameEditText.getText().toString();
    	String password = mPasswordEditText.getText().toString();
    	
    	device.setName(deviceName);
    	device.setRegMode(regType);
    	device.setAddress(ipdomainAddress);
    	device.setDDNSAddress(ddnsAddress);
    	device.setDDNSMarker(marker);
    	device.setPort(ipDomainPort);
    	device.setDDNSPort(ddnsPort);
    	device.setUserName(username);
    	device.setPassword(password);
	}
       
    /**
     * Returns the message of the first failed check, in the order name, mode fields, user name, or
     * null when all pass.
     */
    private String checkDeviceInfoLegal() {
    	String deviceName = mDeviceNameEditText.getText().toString();
    	int regMode = getEditDevice().getRegMode();
    	String ipdomainAddress = mIpDomainAddressEditText.getText().toString();
    	String ddnsAddress = mDDNSAddressEditText.getText().toString();
    	String ddnsMarker = mDDNSMarkerEditText.getText().toString();
    	String ipdomainPort = mIpDomainPortEditText.getText().toString();
    	String userName = mUserNameEditText.getText().toString();
    	String password = mPasswordEditText.getText().toString();
    	
    	InfoManager infoManager = GlobalApplication.getInstance().getInfoManager();
    	if (deviceName == null || "".equals(deviceName)) {
    		return infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_NULL);
    	}
    	
    	// IP domain mode needs an address and a port from 1 to 65535: "0" or "65536" fail, while
    	// "554" passes.
    	if (FinalInfo.REG_MODE_IP_DOMAIN == regMode) {
    		if (ipdomainAddress == null || "".equals(ipdomainAddress)) {
    			return infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_ADDR_NULL);
    		}
    		if (ipdomainPort == null || "".equals(ipdomainPort)) {
        		return infoManager.getErrorStringByID(InfoManager.ERROR_PORT_NULL);
    		}
    		// A value such as "70000" passes parsing but is rejected by the range check below; one
    		// too long for an int gets the same message.
    		int portValue;
    		try {
    			portValue = Integer.valueOf(ipdomainPort);
    		} catch (NumberFormatException e) {
    			return infoManager.getErrorStringByID(InfoManager.ERROR_PORT_INVALID);
    		}
    		if ((portValue < 1) || (portValue > 65535)) {
        		return infoManager.getErrorStringByID(InfoManager.ERROR_PORT_INVALID);
    		}
    		
    	}else if ((regMode == FinalInfo.REG_MODE_EASY_DDNS) || (FinalInfo.REG_MODE_IPSERVER == regMode)) {
    		if (ddnsAddress == null || "".equals(ddnsAddress)) {
    			return infoManager.getErrorStringByID(InfoManager.ERROR_SERVER_ADDR_NULL);
    		}
    		// Both server modes need the marker; only the message differs, alias for EASY_DDNS and
    		// mark for IPSERVER.
    		if (regMode == FinalInfo.REG_MODE_EASY_DDNS) {
    			if (ddnsMarker == null || "".equals(ddnsMarker)) {
    				return infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_ALIAS_NULL);
    			}
			}else if ((FinalInfo.REG_MODE_IPSERVER == regMode) ) {
				if (ddnsMarker == null || "".equals(ddnsMarker)) {
					return infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_MARK_NULL);
				}
			}
		}
    	
    	// The password may be empty; only the user name is required.
    	if (userName == null || "".equals(userName) ) {
    		return infoManager.getErrorStringByID(InfoManager.ERROR_USER_NAME_NULL);
    	}
    	else if (password == null) {
    		mPasswordEditText.setText("");
    	}

    	return null;
	}
    
    /**
     * Checks the name first, then the device itself. On a clash it shows the message here and
     * returns true, so the caller only has to stop.
     */
    private boolean checkConflictOtherDevice(DeviceInfo device) {
    	// check if the device name exist?
    	if (mDeviceManager.deviceNameExist(device)) {
			String error = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_EXIST);
			CustomToast.makeText(DeviceEditActivity.this, error, Toast.LENGTH_SHORT).show();
			return true;
		}else {
			// check if the device exist?
			if (mDeviceManager.isDeviceExist(device)) {
				String error = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_EXIST);
				CustomToast.makeText(DeviceEditActivity.this, error, Toast.LENGTH_SHORT).show();
				return true;
			}
		}
    	
    	return false;
	}

	private void startDeviceListActivity() {
    	Intent i = new Intent();
        i.setClass(DeviceEditActivity.this, DeviceListActivity.class);
        startActivity(i, true);
    }
}
