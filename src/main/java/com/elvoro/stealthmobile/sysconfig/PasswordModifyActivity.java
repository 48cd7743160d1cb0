/*
 * Lets the user replace the stored app password after entering the current one. The save button
 * reads the three fields and compares the old entry with the value under
 * SysConfigActivity.PREFERENCE_PASSWORD in the private "system_config" preferences. Only when
 * every check passes does it write the new value and finish. The back button opens
 * SysConfigActivity instead of finishing.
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

public class PasswordModifyActivity extends BaseActivity{
	
	private static final String TAG = "PasswordModifyActivity";

	private EditText mOldPasswordEditText = null;
	private EditText mNewPasswordEditText = null;
	private EditText mComfirmPasswordEditText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// initViews and setListener look up views from this layout, so the layout must be set
		// before they run.
		setContentView(R.layout.password_modify_activity);
		
		initViews();
		setListener();
	}

	
	private void initViews()
	{
		mOldPasswordEditText = findViewById(R.id.password_old_edittext);
		mNewPasswordEditText = findViewById(R.id.password_new_edittext);
		mComfirmPasswordEditText = findViewById(R.id.password_comfirm_edittext);

		super.setTitle(R.string.kModifyPassword);
		super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		super.getRightButton().setBackgroundResource(R.drawable.navigationbar_save_button_selector);
		super.setToolbarVisible(false);
		super.setUnderBarVisible(false);	
	}
	
	private void setListener()
	{
		super.getLeftButton().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
                // Back goes to the settings screen by starting it through BaseActivity, not by
                // calling finish.
                startSysActivity();
			}});
		
        super.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String oldPassword = mOldPasswordEditText.getText().toString();
            	String newPassword = mNewPasswordEditText.getText().toString();
            	String comfirmPassword = mComfirmPasswordEditText.getText().toString();
            	
    			// A missing key reads as an empty string, so when no password is stored, an empty
    			// old-password field passes the check below.
    			SharedPreferences preference = getSharedPreferences(SysConfigActivity.PREFERENCE_STRING, MODE_PRIVATE);
    			String password = preference.getString(SysConfigActivity.PREFERENCE_PASSWORD, "");
    			// The checks run in a fixed order and show only the first failure: wrong old
    			// password, then an empty field, then a mismatch. Example: with "1234" stored, old
    			// "1234", new "9" and confirm "8" reach the not-match toast, and nothing is
    			// written.
    			if (!oldPassword.equals(password))
    			{
    				CustomToast.makeText(PasswordModifyActivity.this, 
    						R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
    			}
    			else if ((newPassword.length() == 0) || (comfirmPassword.length() == 0))
    			{
    				CustomToast.makeText(PasswordModifyActivity.this, 
    						R.string.kErrorApplicationPasswordNull, Toast.LENGTH_SHORT).show();
    			}
    			else if (!newPassword.equals(comfirmPassword))
    			{
    				CustomToast.makeText(PasswordModifyActivity.this, 
    						R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
    			}
    			else
    			{
                	SharedPreferences.Editor editor = preference.edit();
                	editor.putString(SysConfigActivity.PREFERENCE_PASSWORD, newPassword);
        			// commit writes synchronously before the screen closes, so a later read of the
        			// key, such as SysConfigActivity.onStart, sees the new value.
        			editor.commit();
        			finish();
    			}
           }
        });
        
	}
	
	private void startSysActivity()
	{
		Intent i = new Intent();
		i.setClass(this, SysConfigActivity.class);
		startActivity(i, true);
	}
	
}
