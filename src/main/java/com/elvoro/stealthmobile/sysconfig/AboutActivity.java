/*
 * Shows the about screen: a version label built from the package info and a build-date string, a
 * "new version" marker, and rows that open the new-feature page, start an update check through
 * CheckUpdates, or compose a feedback mail. onCreate builds the views once. onStart and
 * onCheckUpdateCallback both re-read the stored update version code from "system_config" and then
 * refresh the marker, so the screen shows a code that a check saved while it was away. The toolbar
 * back button returns to SysConfigActivity.
 */
package com.elvoro.stealthmobile.sysconfig;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.AlwaysMarqueeTextView;
import com.elvoro.stealthmobile.component.BaseActivity;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.newfeature.NewFeatureActivity;

/**
 * This class is about page.
 */
public class AboutActivity extends BaseActivity implements CheckUpdates.ICheckUpdateCallback{
	private static final String TAG = "AboutActivity";
	
	private TableRow mNewFeatureButton = null;
	private TableRow mCheckUpdateButton = null;
	private TableRow mFeedbackButton = null;
	private TextView mVersionTextView = null;
	private AlwaysMarqueeTextView mUpdateTextView = null;
	private TextView mUpdateNewTextView = null;

	/**
	 * Written only by loadSysConfiguration and read only by updateViewsStatus, so the load must
	 * run before each refresh.
	 */
	private boolean mHasNewVersion;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
		
        // Order matters: findViews fills the row fields that setListener attaches listeners to, so
        // swapping the two would dereference null fields.
        initViews();
        findViews();
        setListener();
    }
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    
	    //load configuration, judge if there is system update available
	    loadSysConfiguration();
	    //refresh views 
	    updateViewsStatus();
	}
		
	/**
	 * check update callback 
	 */
	public void onCheckUpdateCallback(int result, boolean hasNewVersion, int newVersionCode)
	{
	    //refresh version
        loadSysConfiguration();
        //refresh views 
        updateViewsStatus();
	}
	
	/**
     * Initialize variable.
     */
    private void initViews()
    {
    	super.setTitle(R.string.kAbout);
    	super.setToolbarVisible(false);
    	super.setUnderBarVisible(false);
    	super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
    	super.setRightButtonVisibility(View.INVISIBLE);	
    }
    
	/**
	 * Find all the widgets
	 */
	private void findViews()
	{
		mNewFeatureButton = findViewById(R.id.about_newfeature_button);
		mCheckUpdateButton = findViewById(R.id.about_update_button);
		mFeedbackButton = findViewById(R.id.about_feedback_button);
		mVersionTextView = findViewById(R.id.about_version_text);
		mUpdateTextView = findViewById(R.id.about_update_text);
		mUpdateNewTextView = findViewById(R.id.about_update_new_text);
		
		setVersionInfo();
		
		// The same provider query that CheckUpdates uses for the device id decides this, and a
		// null cursor disables the update row and its text.
		if (!CheckUpdates.isUpdateQuerySupported(this))
		{
		    mCheckUpdateButton.setEnabled(false);
		    mUpdateTextView.setEnabled(false);
		}
		// Runs after the support check whatever its result; INVISIBLE keeps the row's layout
		// space, and a hidden row takes no touches.
		mCheckUpdateButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * set version info 
	 */
	private void setVersionInfo()
	{
	    String versionWord = GlobalApplication.getInstance().getResources().getString(R.string.about_version_word);
	    PackageManager packageManager = getPackageManager();
	    PackageInfo packInfo = null;
		// Stays empty if the package lookup fails, so the label then reads word, two spaces, then
		// "(date)".
		String versionNumber = "";
        try {
        	packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        
        if (packInfo != null)
        {
        	versionNumber = packInfo.versionName;
        }
	    String buildDate = GlobalApplication.getInstance().getResources().getString(R.string.about_build_date);
	    // Format is word + " " + versionName + " (" + buildDate + ")"; for example, versionName
	    // 3.1.0 gives "<word> 3.1.0 (<date>)".
	    mVersionTextView.setText(versionWord + " " + versionNumber + " (" + buildDate + ")");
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
		
		mNewFeatureButton.setOnClickListener(new android.view.View.OnClickListener() 
		{
            
            public void onClick(View v) 
            {
                Intent i = new Intent();
                i.putExtra("new_feature", true);
                i.setClass(AboutActivity.this, NewFeatureActivity.class);
                // The extra "new_feature" = true is what NewFeatureActivity receives; the boolean
                // argument belongs to BaseActivity's startActivity overload.
                AboutActivity.this.startActivity(i, false);
            }
        });
		
		mCheckUpdateButton.setOnClickListener(new android.view.View.OnClickListener() 
        {
            
            public void onClick(View v) 
            {
                CheckUpdates checkUpdates = new CheckUpdates(AboutActivity.this);
                // false selects the foreground mode, with the progress dialog and result toasts.
                // Passing this activity as the callback sends a found version back into
                // onCheckUpdateCallback.
                checkUpdates.startCheckUpdatesTask(false, AboutActivity.this);
            }
        });
		
		mFeedbackButton.setOnClickListener(new android.view.View.OnClickListener() 
        {
            
            public void onClick(View v) 
            {
                String toMail = "feedback@vendor.example";
                
                String strSubject = String.format("%1$s%2$s", 
                        getResources().getString(R.string.app_name), 
                        getResources().getString(R.string.kMailFeedback));
                
                String strBody = "";
         	
         	    // The subject is prefixed with "(Android)" and the body is empty. With
         	    // ACTION_SENDTO and a mailto URI, only mail handlers are offered in the chooser.
         	    String content = "mailto:" + toMail + "?" 
                                      + "subject=(Android)" + strSubject
                                      + "&body=" + strBody;

				Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
				mailIntent.setData(Uri.parse(content));

				String emailChoose = GlobalApplication.getInstance().getResources().getString(R.string.kMailFeedback);
				startActivity(Intent.createChooser(mailIntent, emailChoose));
            }
        });
		
		// The feedback row is hidden for every package name except this exact one.
		if(!GlobalApplication.getInstance().getPackageName().equals("com.elvoro.SECvision"))
		    mFeedbackButton.setVisibility(View.INVISIBLE);
				
	}
	
	/**
	 * update define views
	 */
	private void updateViewsStatus()
	{
	    // GONE, not INVISIBLE, so the marker frees its space when there is no update.
	    if (mHasNewVersion)
	    {
	        mUpdateNewTextView.setVisibility(View.VISIBLE); 
	    }
	    else
	    {
	    	mUpdateNewTextView.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * load system configuration
	 */
	private void loadSysConfiguration()
	{
	    SharedPreferences preference = getSharedPreferences("system_config", MODE_PRIVATE);
	    
        if (null != preference)
        {
            //read the latest known version code, default 1
            int newVersionCode = preference.getInt("update_version_code", 1);

            int curVersionCode = CheckUpdates.getCurVersionCode(this);
            
            if (newVersionCode > curVersionCode)
            {
                mHasNewVersion = true;
            }
            else
            {
                mHasNewVersion = false;
            }
        }
	}
	
	/**
	 * Start system config activity
	 */
	private void startSysActivity()
	{
		Intent i = new Intent();
		i.setClass(this, SysConfigActivity.class);
		// The back target is always SysConfigActivity, started through BaseActivity's overload
		// with true.
		startActivity(i, true);
	}
}
