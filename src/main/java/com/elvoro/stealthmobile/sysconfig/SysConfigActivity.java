/*
 * Settings screen that shows whether an app password is set. It routes to the screens that set,
 * clear or change the password, and to help and about. loadSysConfiguration derives mIsSetPassword
 * from the private "system_config" preferences. updateViewsStatus turns that flag into the
 * password label and the enabled state of the modify row. Both run in onStart and in the
 * update-check callback, so the screen shows changes saved by the password screens once it is
 * visible again. The same flag picks which screen the password row opens.
 */
package com.elvoro.stealthmobile.sysconfig;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.BaseActivity;

public class SysConfigActivity extends BaseActivity implements CheckUpdates.ICheckUpdateCallback {

	private static final String TAG = "SysConfigActivity";

	/**
	 * Name of the private preferences file. PasswordSetActivity and PasswordModifyActivity use it
	 * together with PREFERENCE_PASSWORD, so changing either constant moves where all three screens
	 * read and write the password.
	 */
	public static final String PREFERENCE_STRING = "system_config";
	public static final String PREFERENCE_PASSWORD = "password";

	public static final String PREFERENCE_UPDATE_VERSION = "update_version";
	public static final String PREFERENCE_UPDATE_VERSION_CODE = "update_version_code";
	public static final String PREFERENCE_CURRENT_VERSION_CODE = "current_version_code";

	public static final String PREFERENCE_UPDATE_CANCEL = "update_set_cancel";
	public static final String PREFERENCE_UPDATE_RECENT_CHANGES = "update_recent_changes";

	public static final String PREFERENCE_GUIDE_REALPLAY_FIRST = "real_play";
	public static final String PREFERENCE_GUIDE_START_LIVE_FIRST =  "start_live";
	public static final String PREFERENCE_GUIDE_CHECK_CHANNEL_FIRST =  "check_channel";
	
	private LinearLayout mPasswordSetLayout = null;
	private LinearLayout mPasswordModifyLayout = null;
	private LinearLayout mHelpLayout = null;
	private LinearLayout mAboutLayout;

	private TextView mPasswordSetTextView = null;
	private TextView mPasswordModifyTextView = null;

	/**
	 * True only when a non-empty password is stored. loadSysConfiguration sets it;
	 * updateViewsStatus and the password row's click handler read it.
	 */
	private boolean mIsSetPassword = false;

	public interface QueryVerionInfoCallback
	{
		public void OnQueryVerionInfoCallback(boolean hasNewVersion, int versionCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sysconfig_activity);
		
		initViews();
		setListener();
	}

	@Override
	protected void onStart() 
	{
		super.onStart();

		// Running in onStart rather than onCreate refreshes the state each time the screen becomes
		// visible, for example after returning from PasswordSetActivity.
		loadSysConfiguration();
		updateViewsStatus();
	}
	
	private void updateViewsStatus()
	{
		// Example: a stored "1234" makes the flag true, so the row offers to turn the password off
		// and the modify row is enabled. With nothing stored, the row offers to turn it on and the
		// modify row is disabled.
		if (mIsSetPassword)
		{
			mPasswordSetTextView.setText(R.string.kTurnPasswordOff);
			mPasswordModifyLayout.setEnabled(true);
			mPasswordModifyTextView.setEnabled(true);
		}
		else
		{
			mPasswordSetTextView.setText(R.string.kTurnPasswordOn);
			mPasswordModifyLayout.setEnabled(false);
			mPasswordModifyTextView.setEnabled(false);
		}
	}

	private void initViews()
	{
		super.setTitle(R.string.kConfig);

		mPasswordSetLayout = findViewById(R.id.sysconfig_password_set_layout);
		mPasswordModifyLayout = findViewById(R.id.sysconfig_password_cancel_layout);
		mHelpLayout = findViewById(R.id.sysconfig_help_layout);
		mAboutLayout = findViewById(R.id.sysconfig_about_layout);

		mPasswordSetTextView = findViewById(R.id.sysconfig_password_set_textview);
		mPasswordModifyTextView = findViewById(R.id.sysconfig_password_modify_textview);

		super.setToolbarVisible(false);
		super.setUnderBarVisible(false);
		super.setRightButtonVisibility(View.INVISIBLE);
	}
	
	private void setListener()
	{
		mPasswordSetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no password the row opens PasswordSetActivity, and with one it opens
				// PasswordCleanActivity, matching the label set in updateViewsStatus.
				if (!mIsSetPassword) 
				{
					Intent i = new Intent();
					i.setClass(SysConfigActivity.this, PasswordSetActivity.class);
					SysConfigActivity.this.startActivity(i, false);
				} 
				else 
				{
					Intent i = new Intent();
					i.setClass(SysConfigActivity.this, PasswordCleanActivity.class);
					SysConfigActivity.this.startActivity(i, false);
				}
			}
		});

		mPasswordModifyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				Intent i = new Intent();
				i.setClass(SysConfigActivity.this, PasswordModifyActivity.class);
				SysConfigActivity.this.startActivity(i, false);
			}
		});
		
		mHelpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				Intent i = new Intent();
				i.setClass(SysConfigActivity.this, HelpActivity.class);
				SysConfigActivity.this.startActivity(i, false);
			}
		});
		
		mAboutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(SysConfigActivity.this, AboutActivity.class);
				SysConfigActivity.this.startActivity(i, false);
				
			}
		});

	}

	@Override
	public void onCheckUpdateCallback(int result, boolean hasNewerVersion, int newerVersionCode) 
	{
		// The result arguments are ignored; the callback only rereads the stored password and
		// refreshes the views.
		loadSysConfiguration();
		updateViewsStatus();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event);
	}

	private void loadSysConfiguration()
	{
		SharedPreferences preference = getSharedPreferences(PREFERENCE_STRING,
				MODE_PRIVATE);
		if (preference != null) 
		{
			String password = preference.getString(PREFERENCE_PASSWORD, "");
			// A missing key and an empty stored string both count as no password.
			if (password.length() == 0) 
			{
				mIsSetPassword = false;
			} 
			else 
			{
				mIsSetPassword = true;
			}
		} 
		else 
		{
			mIsSetPassword = false;
		}

	}

}
