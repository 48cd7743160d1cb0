/*
 * Lets the user pick a device's registration mode from a three-row list, then hands control to the
 * device edit screen. onCreate builds the views, the click listener and the rows. It then records
 * the edit device's current mode both as the baseline and as the static selectedType the adapter
 * uses to mark the checked row. A click clears or defaults the address fields when the mode
 * changes and stores the new mode. It then starts DeviceEditActivity with the incoming intent plus
 * flags saying the user came from here and whether the mode changed.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 设备注册类型修改界面
 * 
 */
public class DeviceRegOptionActivity extends DeviceBaseActivity {
	
	/**
	 * selectedType is static and shared by every instance, so the adapter reads the checked row
	 * from it, not from the row data.
	 */
	public static class OptionStruct {
		public static int selectedType = 0;
		private int mRegType = 0;
		private int mTextResID;
		public OptionStruct(int regType, int resID) {
			mRegType = regType;
			mTextResID = resID;
		}
		public int getRegType() {
			return mRegType;
		}
		public int getTextResID() {
			return mTextResID;
		}
	}
	
	private DeviceRegOptionAdapter mAdapter;
	private ArrayList<HashMap<String, OptionStruct>> mListData = new ArrayList<HashMap<String, OptionStruct>>();
	
	private ListView mOptionListView;
	
	/**
	 * Mode at screen entry; it is compared with the final mode to fill REGISTER_MODE_CHANGED_KEY.
	 */
	private int mLastRegType = 0;
	
	/**
	 * Replaced in onCreate by the intent that started this screen, so its extras are passed on to
	 * the edit screen.
	 */
	private Intent mIntent = new Intent();
	
	private Button mLeftButton;
	private Button mRightButton;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setToolbarVisible(false);
		
		mIntent = this.getIntent();
		
		super.getLeftButton().setVisibility(View.GONE);
		super.getRightButton().setVisibility(View.GONE);
		setContentView(R.layout.deviceregister_option_activity);
		getSavedData();
		
		// Must run before createListData, because createListData calls notifyDataSetChanged on the
		// adapter created here.
		findViews();
		setListener();
		createListData();
		
		mLastRegType = this.getEditDevice().getRegMode();
		OptionStruct.selectedType = this.getEditDevice().getRegMode();
	}
	
	private void findViews(){
		setTitle(R.string.kRegType);
		mLeftButton = findViewById(R.id.base_left_button);
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		
		mRightButton = findViewById(R.id.base_right_button);
		mRightButton.setBackgroundResource(R.drawable.navigationbar_save_button_selector);
		mAdapter = new DeviceRegOptionAdapter(this, mListData);
		mOptionListView = findViewById(R.id.deviceregister_listview);
		
		mOptionListView.setAdapter(mAdapter);
	}
	
	private void setListener(){
		mOptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is used directly as the mode value, so the row order in
				// createListData must follow the FinalInfo mode values. Choosing the current mode
				// again keeps the entered address data.
				if(DeviceRegOptionActivity.this.getEditDevice().getRegMode()!=position){
					// Switching mode clears the address and DDNS marker so that values typed for
					// one mode do not carry into another. Easy DDNS gets a fixed default server
					// address; the other modes get an empty one.
					DeviceRegOptionActivity.this.getEditDevice().setAddress("");
					DeviceRegOptionActivity.this.getEditDevice().setDDNSMarker("");
					if(position == FinalInfo.REG_MODE_EASY_DDNS){
						DeviceRegOptionActivity.this.getEditDevice().setDDNSAddress("www.hiddns.com");
					}
					else{
						DeviceRegOptionActivity.this.getEditDevice().setDDNSAddress("");
					}
					
					if(FinalInfo.REG_MODE_IP_DOMAIN==position){
						// IP/domain resets the port to its default; the other modes keep whatever
						// port was already set.
						DeviceRegOptionActivity.this.getEditDevice().setPort(FinalInfo.DEFAULT_PORT_IP_DOMAIN);
					}
				}
				
				// The shared checked row, the saved mode and the edit device are all updated
				// before leaving, so the edit screen sees the new choice.
				OptionStruct.selectedType = position;
				DeviceRegOptionActivity.this.saveThisRegMode(position);
				DeviceRegOptionActivity.this.getEditDevice().setRegMode(position);
				
				startDeviceEditActivity();
			}
		});
	}
	
	private void createListData(){
		// Clearing first stops repeated calls from appending duplicate rows.
		mListData.clear();
		
		HashMap<String, OptionStruct> map = new HashMap<String, OptionStruct>();
		map.put("register_type", new OptionStruct(FinalInfo.REG_MODE_EASY_DDNS, R.string.reg_easy_ddns));
		mListData.add(map);
		map=new HashMap<String, OptionStruct>();
		map.put("register_type", new OptionStruct(FinalInfo.REG_MODE_IP_DOMAIN, R.string.reg_ip_domain));
		mListData.add(map);
		map=new HashMap<String, OptionStruct>();
		map.put("register_type", new OptionStruct(FinalInfo.REG_MODE_IPSERVER, R.string.reg_ipserver));
		mListData.add(map);
		
		mAdapter.notifyDataSetChanged();
	}
	
	private void startDeviceEditActivity(){
		mIntent.putExtra(DeviceManagerConstant.FROM_REG_TYPE_ACTIVITY_KEY, true);
		mIntent.putExtra("device_action_key", FinalInfo.DEVICE_ACTION_EDIT_OTHER);
		// True only when the mode now differs from the one recorded in onCreate. For example,
		// entering in IP/domain and choosing IP/domain again gives false.
		mIntent.putExtra(DeviceManagerConstant.REGISTER_MODE_CHANGED_KEY, this.getEditDevice().getRegMode()!=this.mLastRegType);
		mIntent.setClass(DeviceRegOptionActivity.this, DeviceEditActivity.class);
		this.startActivity(mIntent, true);
	}
}
