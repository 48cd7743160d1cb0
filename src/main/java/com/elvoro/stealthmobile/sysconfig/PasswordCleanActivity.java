/*
 * Asks for the app password and removes the "password" entry from "system_config" when the entry
 * matches exactly; a mismatch shows a toast and stays on the screen. The save-style right button
 * runs the check, and the left button returns to SysConfigActivity.
 */
package com.elvoro.stealthmobile.sysconfig;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.BaseActivity;
import com.elvoro.stealthmobile.component.CustomToast;

/**
 * This class is for user can clear password 
 */
public class PasswordCleanActivity extends BaseActivity
{
	private static final String TAG = "PasswordCleanActivity";
	
	private EditText mPasswordEditText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.password_clean_activity);
		
        initViews();
        setListener();
    }
	
	/**
	 * Initialize variable.
	 */
	private void initViews()
	{
		mPasswordEditText = findViewById(R.id.password_old_edittext);
		
		super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);			
		super.getRightButton().setBackgroundResource(R.drawable.navigationbar_save_button_selector);
		super.setToolbarVisible(false);
		super.setUnderBarVisible(false);
		super.setTitle(R.string.kEnterPassword);
	}
	
	/**
	 * Set widget listener
	 */
	private void setListener()
	{
		super.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startSysActivity();
			}
		});
		
		super.getRightButton().setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String passwordInput = mPasswordEditText.getText().toString();
				
				SharedPreferences preference =  getSharedPreferences("system_config", MODE_PRIVATE);
				// With no password stored the default is "", so an empty entry matches and the
				// removal changes nothing.
				String password = preference.getString("password", "");
				
				// equals is an exact, case-sensitive comparison with no trimming.
				if (!passwordInput.equals(password))
				{
					CustomToast.makeText(PasswordCleanActivity.this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
				}
				else
				{
				    SharedPreferences.Editor editor = preference.edit();
	            	editor.remove("password");
	            	// commit writes synchronously, so the removal is saved before finish hands
	            	// control back.
	            	editor.commit();
					
            		// On success it finishes back to the caller instead of starting
            		// SysConfigActivity as the back button does.
            		finish();
				}
			}
		});
	}
	
	/**
	 * Start application activity
	 */
	private void startSysActivity()
	{
		Intent i = new Intent();
		i.setClass(this, SysConfigActivity.class);
		startActivity(i, true);
	}
}
