/*
 * Base screen for entering or showing one device's connection settings: name, registration mode,
 * address, DDNS host and marker, port, user name, password and channel count. The fields are
 * filled from the device the base class holds as the edit target. onCreate reads the action type
 * from the intent, binds the views, fills them for that action, and only then asks the subclass to
 * attach listeners through setListener; onNewIntent refills the same views without binding them
 * again. The edit device's registration mode decides which rows are visible and what the marker
 * row is labelled, so that mode must be set before showComponents and refreshTextComponents run. A
 * two-dimension code passed in the intent replaces the marker field after any fill.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.MaxLengthWatcher;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.FinalInfo;
import com.elvoro.stealthmobile.util.Utility;

public abstract class DeviceInfoActivity extends DeviceBaseActivity
{
	
	/**
	 * Current mode of the screen. It starts as edit and is replaced by the intent's
	 * device_action_key extra, which also falls back to edit when the extra is absent.
	 */
	protected int mActionType = FinalInfo.DEVICE_ACTION_EDIT;
	
	protected Button mLeftButton;
	protected Button mRightButton;
	protected EditText mDeviceNameEditText;
	protected ImageView mDeviceNameLine;

	protected LinearLayout mRegTypeLayout;
	protected ImageView mRegTypeArrow;
	protected TextView mRegTypeTextView;
	protected ImageView mRegTypeLine;
	
	protected TableRow mIpDomainAddressRow;
	protected TextView mIpDomainAddressTextView;
	protected EditText mIpDomainAddressEditText;
	protected ImageView mIpDomainAddressLine;
	
	protected TableRow mDDNSAddressRow; 
	protected TextView mDDNSAddressTextView;
	protected EditText mDDNSAddressEditText;
	protected ImageView mDDNSAddressLine;
	
	protected TableRow mDDNSMarkerRow;
	protected TextView mDDNSMarkerTextView;
	protected EditText mDDNSMarkerEditText;
	/**
	 * Shown only in easy DDNS mode; the IP server and IP domain layouts hide it.
	 */
	protected View mDDNSMarkerTwoDimensionView;
	protected ImageView mDDNSMarkerLine;
	
	
	protected TableRow mIpDomainPortRow;
	protected TextView mIpDomainPortTextView;
	protected EditText mIpDomainPortEditText;
	protected ImageView mIpDomainPortLine;
	
	protected EditText mUserNameEditText;
	protected ImageView mUserNameLine;
	
	protected EditText mPasswordEditText;
	protected ImageView mPasswordLine;
	
	protected EditText mChannelCountEditText;
	protected EditText mLoginErrorEditText;
	protected ImageView mChannelNumLine;
	
	protected DeviceManager mDeviceManager;
	
	protected RelativeLayout mProgressFrame;
	
	protected Button mStartLiveButton;
	/**
	 * Static flag that DeviceListActivity.onStart reads and clears; while it is true, that screen
	 * opens live view instead of refreshing its list. Being static, it outlives this activity
	 * instance.
	 */
	public static boolean mIsStartLive = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setToolbarVisible(false);
		setContentView(R.layout.deviceedit_activity);
		// Loads the base class's kept state before the intent is read; onPause stores it again
		// through savedData.
		getSavedData();
		
		Intent intent = getIntent();
		if (null != intent) 
		{
			int actionType = intent.getIntExtra("device_action_key", FinalInfo.DEVICE_ACTION_EDIT);
			setActionType(actionType);
		}
		mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();
		// Views must be bound before initComponentsContent writes into them. findViews also picks
		// the right button's image from the action type, so setActionType has to run before it.
		findViews();
		initComponentsContent(getActionType(), getIntent());
		// Subclass hook, run after the fields are filled, so every view it wires is already bound
		// and populated.
		setListener();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null != intent) 
		{
			int actionType = intent.getIntExtra("device_action_key", FinalInfo.DEVICE_ACTION_EDIT);
			setActionType(actionType);
		}
		// Reuses the views bound in onCreate. A null intent keeps the previous action type and
		// skips the marker override.
		initComponentsContent(getActionType(), intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the base class's state each time the screen leaves the foreground, pairing with
		// getSavedData in onCreate.
		savedData();
	}
	private void findViews() 
	{
		mLeftButton = findViewById(R.id.base_left_button);
		mRightButton = findViewById(R.id.base_right_button);
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		// Edit shows a save button, while view and save show an edit button. Any other action
		// type, such as edit-from-other, keeps the layout's own background.
		switch(getActionType())
		{
		case FinalInfo.DEVICE_ACTION_EDIT:
			mRightButton.setBackgroundResource(R.drawable.navigationbar_save_button_selector);
			break;
		case FinalInfo.DEVICE_ACTION_VIEW:
		case FinalInfo.DEVICE_ACTION_SAVE:
			mRightButton.setBackgroundResource(R.drawable.navigationbar_edit_button_selector);
			break;
		}
		mDeviceNameEditText = findViewById(R.id.deviceedit_devicename_editview);
		// Each MaxLengthWatcher takes its cap from DeviceManagerConstant; the port, channel count
		// and error fields get no watcher.
		mDeviceNameEditText.addTextChangedListener(new MaxLengthWatcher(DeviceManagerConstant.DEVICE_NAME_MAX, mDeviceNameEditText));
		mDeviceNameLine = findViewById(R.id.deviceedit_devicename_line);
		
		mRegTypeLayout = findViewById(R.id.deviceedit_deviceregtype_layout);
		mRegTypeTextView = findViewById(R.id.deviceedit_deviceregtype_textview);
		mRegTypeLine = findViewById(R.id.deviceedit_deviceregtype_line);
		mRegTypeArrow = findViewById(R.id.deviceedit_deviceregtype_arrow);
		
		mIpDomainAddressRow = findViewById(R.id.deviceedit_ipdomain_address_row);
		mIpDomainAddressTextView = findViewById(R.id.deviceedit_ipdomain_address_textview);
		mIpDomainAddressEditText = findViewById(R.id.deviceedit_ipdomain_address_editview);
		mIpDomainAddressEditText.addTextChangedListener(new MaxLengthWatcher(DeviceManagerConstant.DEVICE_ADDR_MAX, mIpDomainAddressEditText));
		mIpDomainAddressLine = findViewById(R.id.deviceedit_ipdomain_address_line);
		
		mDDNSAddressRow = findViewById(R.id.deviceedit_ddns_address_row);
		mDDNSAddressTextView = findViewById(R.id.deviceedit_ddns_address_textview);
		mDDNSAddressEditText = findViewById(R.id.deviceedit_ddns_address_editview);
		mDDNSAddressEditText.addTextChangedListener(new MaxLengthWatcher(DeviceManagerConstant.DDNS_ADDR_MAX , mDDNSAddressEditText));
		mDDNSAddressLine = findViewById(R.id.deviceedit_ddns_address_line);
		
		mDDNSMarkerRow = findViewById(R.id.deviceedit_ddns_marker_row);
		mDDNSMarkerTextView = findViewById(R.id.deviceedit_ddns_marker_textview);
		mDDNSMarkerEditText = findViewById(R.id.deviceedit_ddns_marker_editview);
		mDDNSMarkerEditText.addTextChangedListener(new MaxLengthWatcher(DeviceManagerConstant.DDNS_IDENTIFY_MAX, mDDNSMarkerEditText));
		mDDNSMarkerTwoDimensionView = findViewById(R.id.deviceedit_ddns_marker_twodimensioncode_view);
		mDDNSMarkerLine = findViewById(R.id.deviceedit_ddns_marker_line);
		
		mIpDomainPortRow = findViewById(R.id.deviceedit_ipdomain_port_row);
		mIpDomainPortTextView = findViewById(R.id.deviceedit_ipdomain_port_textview);
		mIpDomainPortEditText = findViewById(R.id.deviceedit_ipdomain_port_editview);
		mIpDomainPortLine = findViewById(R.id.deviceedit_ipdomain_port_line);
	
		mUserNameEditText = findViewById(R.id.deviceedit_username_editview);
		mUserNameEditText.addTextChangedListener(new MaxLengthWatcher(DeviceManagerConstant.DEVICE_USERNAME_MAX, mUserNameEditText));
		mUserNameLine = findViewById(R.id.deviceedit_username_line);
		
		mPasswordEditText = findViewById(R.id.deviceedit_password_editview);
		mPasswordEditText.addTextChangedListener(new MaxLengthWatcher(DeviceManagerConstant.DEVICE_PASSWORD_MAX, mPasswordEditText));
		mPasswordLine = findViewById(R.id.deviceedit_password_line);
		
		mChannelCountEditText = findViewById(R.id.deviceedit_channel_count_editview);
		mLoginErrorEditText = findViewById(R.id.deviceedit_channel_error_editview);
		mChannelNumLine = findViewById(R.id.deviceedit_channel_count_line);
		
		mProgressFrame = findViewById(R.id.deviceedit_progress_frame);
		
		mStartLiveButton = findViewById(R.id.deviceedit_startlive_button);
	}
	
	private void initComponentsContent(int actionType, Intent intent)
	{
		// In edit mode, a new device gets defaults and an existing one is loaded from the edit
		// device. View and save always load the stored edit device, and edit-from-other rebuilds
		// the fields from intent extras. An unknown action type fills nothing but still gets the
		// marker override and caret placement below.
		switch(actionType)
		{
		case FinalInfo.DEVICE_ACTION_EDIT:
			if (isNewDevice()) 
			{
				initAddDeviceComponents(intent);
			} 
			else 
			{
				initEditDeviceComponents();
			}
			break;
		case FinalInfo.DEVICE_ACTION_VIEW:
		case FinalInfo.DEVICE_ACTION_SAVE:
			initEditDeviceComponents();
			break;
		case FinalInfo.DEVICE_ACTION_EDIT_OTHER:
			initEditDeviceFromOther(intent);
			break;
		}
		
		// Runs after the switch so a scanned code replaces whatever marker the branch wrote. A
		// null or empty extra keeps the existing text.
		if (null != intent) {
			String twoDimensionCode = intent.getStringExtra("two_dimension_code_key");
			if (null != twoDimensionCode && !"".equals(twoDimensionCode)) {
				mDDNSMarkerEditText.setText(twoDimensionCode);
			}
		}
		initFocusPosition();
	}
	
	private void initAddDeviceComponents(Intent intent)
	{

		// Last chosen mode, supplied by the base class; here it only decides the default DDNS host
		// and the mode label.
		int registerType = getLastRegMode();
		boolean isFromRegActivity = false;
		boolean isRegTypeChanged = false;
		if (intent != null) {
			isFromRegActivity = intent.getBooleanExtra("just_change_register_type", false);
			isRegTypeChanged = intent.getBooleanExtra("register_mode_change", false);
		}
		
		// Fields are reset on a fresh add, or on a return from the registration-type screen with a
		// changed mode. A return with the mode unchanged keeps the typed values and only refreshes
		// labels and visibility. The name is reset only on a fresh add, so a mode change never
		// overwrites it.
		if(!isFromRegActivity || (isFromRegActivity && isRegTypeChanged))
		{
			Resources resources = GlobalApplication.getInstance().getResources();
			if (!isFromRegActivity) {
				// first "demo NN" name not yet used by an existing device
				String name = "";
				// Tries the suffixes 1 to n+1 for n stored devices. n devices can hold at most n
				// of these n+1 candidates, so the loop normally stops on a free one. For example,
				// with devices named with the candidates for 1 and 3, the check finds 1 taken and
				// stops at 2.
				for (int i = 0; i < GlobalAppManager.getInstance().getDeviceList().size() + 1; ++i) {
					String demoName = resources.getString(R.string.demo) + " " + Utility.pad(i + 1);
					boolean exist = false;
					for (DeviceInfo deviceInfo : GlobalAppManager.getInstance().getDeviceList()) {
						if (demoName.equals(deviceInfo.getName())) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						name = demoName;
						break;
					}
				}
				
				
				
				mDeviceNameEditText.setText(name);
			}
			String address = "";
			String ddnsAddress = "www.hiddns.com";
			// IP server mode starts with an empty server field; every other mode gets the default
			// DDNS host.
			if(registerType == FinalInfo.REG_MODE_IPSERVER)
			{
				ddnsAddress = "";
			}
			String ddnsMarker = "";
			int port = FinalInfo.DEFAULT_PORT_IP_DOMAIN;
			String username = resources.getString(R.string.default_username);
			String password = resources.getString(R.string.default_password);
			
			int channelCount = FinalInfo.DEFAULT_CHANNEL_COUNT;
			
			mRegTypeTextView.setText(getRegisterString(registerType));
			mIpDomainAddressEditText.setText(address);
			mDDNSAddressEditText.setText(ddnsAddress);
			mDDNSMarkerEditText.setText(ddnsMarker);
			mIpDomainPortEditText.setText(port + "");
			mUserNameEditText.setText(username);
			mPasswordEditText.setText(password);
			mChannelCountEditText.setText(channelCount + "");
		}
		

		// These two read the mode from the edit device rather than from registerType.
		// DeviceListActivity sets that mode from getLastRegMode when it creates a new device, so
		// the two agree on a fresh add.
		refreshTextComponents();
		showComponents();
	}
	
	/**
	 * Puts the caret at the end of each editable text field so typing appends. The channel count
	 * field is left alone.
	 */
	private void initFocusPosition(){
		if(mDeviceNameEditText.getText() != null){
			String deviceName = mDeviceNameEditText.getText().toString();
			mDeviceNameEditText.setSelection(deviceName.length());
		}
		if(mIpDomainAddressEditText.getText() != null){
			String deviceIpAddr = mIpDomainAddressEditText.getText().toString();
			mIpDomainAddressEditText.setSelection(deviceIpAddr.length());
		}
		if(mDDNSAddressEditText.getText() != null){
			String deviceDdnsAddr = mDDNSAddressEditText.getText().toString();
			mDDNSAddressEditText.setSelection(deviceDdnsAddr.length());
		}
		if(mDDNSMarkerEditText.getText() != null){
			String deviceDdnsMarker = mDDNSMarkerEditText.getText().toString();
			mDDNSMarkerEditText.setSelection(deviceDdnsMarker.length());
		}
		if(mIpDomainPortEditText.getText() != null){
			String devicePort = mIpDomainPortEditText.getText().toString();
			mIpDomainPortEditText.setSelection(devicePort.length());
		}
		if(mUserNameEditText.getText() != null){
			String username = mUserNameEditText.getText().toString();
			mUserNameEditText.setSelection(username.length());
		}
		if(mPasswordEditText.getText() != null){
			String password = mPasswordEditText.getText().toString();
			mPasswordEditText.setSelection(password.length());
		}
	}
	
	/**
	 * Rebuilds the form from values another screen passed back as extras, taking the mode from the
	 * edit device. The channel count field is not written in this path.
	 */
	private void initEditDeviceFromOther(Intent intent)
	{
		
		if(null != intent)
		{
			boolean isRegisterTypeChanged = intent.getBooleanExtra("register_mode_change", false);
		
			String name = intent.getStringExtra("saved_device_name");
			
			int registerType = getEditDevice().getRegMode();
			String address = intent.getStringExtra("saved_device_domain_address");
			String ddnsAddress = intent.getStringExtra("saved_device_ddns_address");
			String ddnsMarker = intent.getStringExtra("saved_device_ddns_marker");
			// A missing port extra gives the default IP/domain port. A value of -1 is handled
			// below as no port and shown as an empty field.
			int port = intent.getIntExtra("saved_device_domain_port", FinalInfo.DEFAULT_PORT_IP_DOMAIN);
			String username = intent.getStringExtra("saved_device_username");
			String password = intent.getStringExtra("saved_device_passeord");
			
			mDeviceNameEditText.setText(name);
			mRegTypeTextView.setText(getRegisterString(registerType));
			mUserNameEditText.setText(username);
			mPasswordEditText.setText(password);
			
			// After a mode change, the address is cleared and the port reset to 8000, while the
			// marker keeps the value that was passed. Easy DDNS gets the default host; other modes
			// get an empty one.
			if(isRegisterTypeChanged)
			{
				mIpDomainAddressEditText.setText("");
				mIpDomainPortEditText.setText("8000");
				if(registerType == FinalInfo.REG_MODE_EASY_DDNS)
				{
					mDDNSAddressEditText.setText("www.hiddns.com");
				}
				else
				{
					mDDNSAddressEditText.setText("");
				}
				mDDNSMarkerEditText.setText(ddnsMarker);
			}
			else
			{
				mIpDomainAddressEditText.setText(address);
				mDDNSAddressEditText.setText(ddnsAddress);
				mDDNSMarkerEditText.setText(ddnsMarker);
				if(-1 == port)
				{
					mIpDomainPortEditText.setText("");
				}else
				{
					mIpDomainPortEditText.setText(port + "");
				}
				
			}
		}
		
		refreshTextComponents();
		showComponents();
	}
	
	/**
	 * Copies every field of the stored edit device into the form. The channel count is the size of
	 * its channel list, so a device with no channels shows 0.
	 */
	private void initEditDeviceComponents()
	{
		DeviceInfo deviceInfo = getEditDevice();
		String name = deviceInfo.getName();
		int registerType = deviceInfo.getRegMode();
		String address = deviceInfo.getAddress();
		String ddnsAddress = deviceInfo.getDDNSAddress();
		String ddnsMarker = deviceInfo.getDDNSMarker();
		int port = deviceInfo.getPort();
		String username = deviceInfo.getUserName();
		String password = deviceInfo.getPassword();
		int channelCount = deviceInfo.getChannelList().size();
		
		mDeviceNameEditText.setText(name);
		mRegTypeTextView.setText(getRegisterString(registerType));
		mIpDomainAddressEditText.setText(address);
		mDDNSAddressEditText.setText(ddnsAddress);
		mDDNSMarkerEditText.setText(ddnsMarker);
		mIpDomainPortEditText.setText(port + "");
		mUserNameEditText.setText(username);
		mPasswordEditText.setText(password);
		mChannelCountEditText.setText(channelCount + "");
		
		refreshTextComponents();
		showComponents();
	}
	
	/**
	 * Maps a mode constant to its display string; an unknown mode gives an empty string.
	 */
	protected String getRegisterString(int registerType)
	{
		Resources resources =  GlobalApplication.getInstance().getResources();
		String registerContentStr = "";
		switch(registerType)
		{
		case FinalInfo.REG_MODE_EASY_DDNS:
			registerContentStr = resources.getString(R.string.reg_easy_ddns);
			break;
		case FinalInfo.REG_MODE_IP_DOMAIN:
			registerContentStr = resources.getString(R.string.reg_ip_domain);
			break;
		case FinalInfo.REG_MODE_IPSERVER:
			registerContentStr = resources.getString(R.string.reg_ipserver);
			break;
		}
		return registerContentStr;
	}
	
	/**
	 * Only easy DDNS and IP server use the marker row, under different labels. IP domain and
	 * unknown modes give an empty label.
	 */
	private String getDDNSMarkerLabel(int registerType)
	{
		Resources resources =  GlobalApplication.getInstance().getResources();
		String markerLabel = "";
		switch(registerType)
		{
		case FinalInfo.REG_MODE_EASY_DDNS:
			markerLabel = resources.getString(R.string.kDeviceDomain);
			break;
		case FinalInfo.REG_MODE_IPSERVER:
			markerLabel = resources.getString(R.string.kDeviceIdentity);
			break;
		}
		return markerLabel;
	}
	
	protected void showComponents()
	{
		
		// An unknown mode changes no visibility and keeps whatever the layout or an earlier call
		// set.
		int registerType = getEditDevice().getRegMode();


		switch(registerType)
		{
		case FinalInfo.REG_MODE_EASY_DDNS:
			showDDNSMode();
			break;
		case FinalInfo.REG_MODE_IP_DOMAIN:
			showIPDomainMode();
			break;
		case FinalInfo.REG_MODE_IPSERVER:
			showIPServer();
			break;

		}
	}
	
	protected void refreshTextComponents()
	{
		int registerType = getEditDevice().getRegMode();
		// IP domain hides the marker row in showIPDomainMode, so its label is left unchanged.
		switch(registerType)
		{
		case FinalInfo.REG_MODE_EASY_DDNS:
		case FinalInfo.REG_MODE_IPSERVER:
			mDDNSMarkerTextView.setText(getDDNSMarkerLabel(registerType));
			break;
		case FinalInfo.REG_MODE_IP_DOMAIN:
			break;
		}
	}
	
	/**
	 * Address and port rows are shown and both DDNS rows hidden; the two-dimension code view is
	 * not touched here.
	 */
	private void showIPDomainMode()
	{
		mIpDomainAddressRow.setVisibility(View.VISIBLE);
		mIpDomainAddressLine.setVisibility(View.VISIBLE);
	
		mIpDomainPortRow.setVisibility(View.VISIBLE);
		mIpDomainPortLine.setVisibility(View.VISIBLE);
		
		
		mDDNSAddressRow.setVisibility(View.GONE);
		mDDNSAddressLine.setVisibility(View.GONE);
		
		mDDNSMarkerRow.setVisibility(View.GONE);
		mDDNSMarkerLine.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the host row, the marker row and the code view, and hides the address and port rows.
	 */
	private void showDDNSMode()
	{
		mDDNSAddressRow.setVisibility(View.VISIBLE);
		mDDNSAddressLine.setVisibility(View.VISIBLE);
		
		mDDNSMarkerRow.setVisibility(View.VISIBLE);
		mDDNSMarkerLine.setVisibility(View.VISIBLE);
		mDDNSMarkerTwoDimensionView.setVisibility(View.VISIBLE);
		
		mIpDomainAddressRow.setVisibility(View.GONE);
		mIpDomainAddressLine.setVisibility(View.GONE);
		
		mIpDomainPortRow.setVisibility(View.GONE);
		mIpDomainPortLine.setVisibility(View.GONE);
	}
	
	/**
	 * Same rows as easy DDNS mode, but with the two-dimension code view hidden.
	 */
	private void showIPServer()
	{
		mDDNSAddressRow.setVisibility(View.VISIBLE);
		mDDNSAddressLine.setVisibility(View.VISIBLE);
		
		mDDNSMarkerRow.setVisibility(View.VISIBLE);
		mDDNSMarkerLine.setVisibility(View.VISIBLE);
		mDDNSMarkerTwoDimensionView.setVisibility(View.GONE);
		
		mIpDomainAddressRow.setVisibility(View.GONE);
		mIpDomainAddressLine.setVisibility(View.GONE);
		
		mIpDomainPortRow.setVisibility(View.GONE);
		mIpDomainPortLine.setVisibility(View.GONE);
	}
	
	private void setActionType(int actionType)
	{
		mActionType = actionType;
	}
	
	protected int getActionType()
	{
		return mActionType;
	}
	
	
	/**
	 * Subclasses attach their button and field handlers here. onCreate calls it once, after the
	 * views are filled.
	 */
	protected abstract void setListener();
	
}
