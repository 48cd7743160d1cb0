/*
 * Displays bundled HTML help in a WebView, picking the Chinese page only for the zh_CN default
 * locale and the English page otherwise. The page loads in onStart, so it reloads whenever the
 * screen returns. The hardware back key walks the WebView history before leaving, and the toolbar
 * back button opens SysConfigActivity. A long press on the title toggles HCNetSDK file logging
 * into "netsdklog" on external storage.
 */
package com.elvoro.stealthmobile.sysconfig;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.BaseActivity;

import java.util.Locale;

/**
 * This class is help page.
 */
public class HelpActivity extends BaseActivity
{
    private static final String TAG = "HelpActivity";
    
	private WebView mWebView = null;
	
	/**
	 * Static, so the toggle survives new instances of this screen within the process; it starts
	 * false, so the first long press switches logging on.
	 */
	private static boolean mIsLogOpen = false;//nlog日志打开标志
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
		
        initViews();
        setListener();
    }
	
	@Override
	protected void onStart() 
    {
		super.onStart();
		
        String locale = Locale.getDefault().toString();
        // Matches the whole toString form, so "zh_TW" or a bare "zh" gets the English page.
        if ("zh_CN".equals(locale))
        {
            mWebView.loadUrl("file:///android_asset/help/index_cn.html");
        }
        else
        {
            mWebView.loadUrl("file:///android_asset/help/index_en.html");
        }
    }
	
	/**
     * Initialize variable
     */
    private void initViews()
    {
        mWebView = findViewById(R.id.help_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        super.setTitle(R.string.kHelp);
    	super.setToolbarVisible(false);
    	super.setUnderBarVisible(false);
    	super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
    	super.setRightButtonVisibility(View.INVISIBLE);	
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
    	
    	//长按标题切换nlog日志，保存目录："<sdcard>/netsdklog/"
    	super.getTitleView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				String sSavePath = Environment.getExternalStorageDirectory().getPath();//获取sdcard路径
				mIsLogOpen = !mIsLogOpen;
				if (mIsLogOpen) {
					// Passes 3 when switching on and 0 when switching off, with the same directory
					// both times.
					HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, sSavePath + "/netsdklog/", true);
				} else {
					HCNetSDK.getInstance().NET_DVR_SetLogToFile(0, sSavePath + "/netsdklog/", true);
				}
				// Returning true consumes the long press, so no click is delivered afterwards.
				return true;
			}
		});
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        
        // Only when the WebView has no history left does the key reach the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
        {
            mWebView.goBack();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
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
