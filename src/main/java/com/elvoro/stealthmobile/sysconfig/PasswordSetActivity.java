/*
 * Turns on the app password by saving a value that is typed twice. The save button requires both
 * fields to be non-empty and equal. It then writes the value under
 * SysConfigActivity.PREFERENCE_PASSWORD in the private "system_config" preferences and finishes.
 * No current password is asked for, and the back button opens SysConfigActivity.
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

public class PasswordSetActivity extends BaseActivity{

	private static final String TAG = "PasswordSetActivity";

	private EditText mNewPasswordEditText = null;
	private EditText mComfirmPasswordEditText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.password_set_activity);
		
		initViews();
		setListener();
	}

	
	private void initViews()
	{
		mNewPasswordEditText = findViewById(R.id.password_new_edittext);
		mComfirmPasswordEditText = findViewById(R.id.password_comfirm_edittext);

		super.setTitle(R.string.kTurnPasswordOn);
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
                startSysActivity();
			}});
		
        super.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	String password = mNewPasswordEditText.getText().toString();
            	String comfrim = mComfirmPasswordEditText.getText().toString();

    			// Empty input is rejected before the match test, so two empty fields show the
    			// null-password toast, not the mismatch one.
    			if ((password.length() == 0) || (comfrim.length() == 0))
    			{
    				CustomToast.makeText(PasswordSetActivity.this, 
    						R.string.kErrorApplicationPasswordNull, Toast.LENGTH_SHORT).show();
    			}
    			else if (!password.equals(comfrim))
    			{
    				CustomToast.makeText(PasswordSetActivity.this, 
    						R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
    			}
    			else
    			{
                	SharedPreferences preference = getSharedPreferences(SysConfigActivity.PREFERENCE_STRING, MODE_PRIVATE);
                	SharedPreferences.Editor editor = preference.edit();
                	// The field is read again here; it holds the same text as password, which
                	// passed both checks.
                	editor.putString(SysConfigActivity.PREFERENCE_PASSWORD, mNewPasswordEditText.getText().toString());
        			// commit writes synchronously, so the value is stored by the time finish runs.
        			// SysConfigActivity treats any non-empty value under this key as the password
        			// being on.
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
