package com.elvoro.stealthmobile.sysconfig;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.util.CustomLog;

/**
 * Check updates
 * 
 * If there is a new update available, user can choose go to android market to update or cancel update
 * If user choose go to market update, the apps will be downloaded by android market, otherwise, the apps won't ask for update in same version again and again.
 * The app will ask for update only if there are some other update available. 
 * */
public class CheckUpdates 
{
    private static final String TAG = "CheckUpdates";
    
    private static final String RECENT_CHANGES_KEY = "recent_changes";
    private static final String NEW_VERSION_KEY = "new_version";
    private static final String NEW_VERSION_CODE_KEY = "new_version_code";
    private static final String HAS_NEW_VERSION_KEY = "has_new_version";
    /** for android market */
    public static final String UPDATE_URI = "http://market.android.com/details?id=com.elvoro.SECvision";
    /** key of the android id in the Google services provider */
    private static final String ID_KEY = "android_id";
	/**
	 * Google services settings provider. It is queried with "android_id" as the selection
	 * argument, both for the device id sent with the version query and to decide whether checks
	 * are supported.
	 */
	private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
    
	private Context mContext = null;
	private ProgressDialog mUpdateDialog = null;
	private VersionQuerySession mQuerySession = null;
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread. Construct this class
	 * on the main thread so handleMessage can show dialogs and toasts.
	 */
	private QueryMsgHandler mQueryMsgHandler = new QueryMsgHandler();
	
	/** true when checking silently, without progress dialog or toasts */
	private boolean mDoInBackground = false;
	
	private ICheckUpdateCallback mCallback = null;
	
	/**
	 * Callback of check update
	 * */
	public interface ICheckUpdateCallback
	{
	    void onCheckUpdateCallback(int result, boolean hasNewVersion, int newVersionCode);
	}
	
	public CheckUpdates(Context context)
	{
	    mContext = context;
	}
	
	/**
	 * create ProgressDialog
	 */
	public void startCheckUpdatesTask(boolean doInBackground, ICheckUpdateCallback callback)
	{
	    mDoInBackground = doInBackground;
	    mCallback = callback;

	    mQuerySession = new VersionQuerySession(getAndroidId(mContext), mContext.getPackageName());
			
        if (!mDoInBackground)
        {
    	    mUpdateDialog =	new ProgressDialog(mContext);
			mUpdateDialog.setMessage(mContext.getString(R.string.kCheckNewVersion) + "...");
			mUpdateDialog.setCanceledOnTouchOutside(false);
			mUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					mQuerySession.cancelQueryVersionInfo();
				}
			});
			mUpdateDialog.show();
        }
		UpdateQueryTask queryTask = new UpdateQueryTask();
        queryTask.execute();
	}
	
	/**
	 * Check if the update request supported
	 */
	public static boolean isUpdateQuerySupported(Context context)
	{		
		Cursor c = null;
		c = context.getContentResolver().query(URI, null, null, new String[]{ID_KEY}, null);
		if (c != null)
		{
		    c.close();
		}
		
		return c != null;
	}
	
	/**
     * Get current version code
     * @param context
     */
    public static int getCurVersionCode(Context context)
    {
    	// Falls back to 1 when the package lookup fails. This matches the default for
    	// "update_version_code", so a failed lookup with nothing stored reports no update.
    	int versionCode = 1;
    	try
    	{
    		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		versionCode = packageInfo.versionCode;
		} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
			e.printStackTrace();
		}
		return versionCode;
    }
    
    /**
     * Get current version name
     * @param context
     */
    public static String getCurVersionName(Context context)
    {
    	String versionName = "3.0.0";
    	try
    	{
    		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        	versionName = packageInfo.versionName;
		} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
			e.printStackTrace();
		}
    	
    	return versionName;
    }

	/**
	 * Extract android id string from Context.
	 */
	private String getAndroidId(Context context)
	{
		String id = null;
		Cursor c = null;
		c = context.getContentResolver().query(URI, null, null, new String[]{ID_KEY}, null);
		
		if (c != null)
		{
		    if (c.moveToFirst())
		    {
		        if (c.getColumnCount() >= 2)
		        {
		            try
		            {
		               // Decimal to lowercase hex: "255" gives "ff", and "-1" gives
		               // "ffffffffffffffff" (two's complement).
		               id = Long.toHexString(Long.parseLong(c.getString(1)));
	                }
		            catch(NumberFormatException e)
		            {
		               e.printStackTrace();
	                }
		        }
		    }
		    c.close();
		}
		
		return id;
	}
	
	/**
	 * go to market
	 * */
	private void gotoAndroidMarket()
	{
		Uri uri = Uri.parse("http://market.android.com/details?id=com.elvoro.SECvision");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(it);
	}
	
	/**
	 * Version query message handler.
	 */
	class QueryMsgHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// The progress dialog is closed before any result is shown. In background mode it is
			// null.
			if (mUpdateDialog != null)
			{
			    mUpdateDialog.cancel();
			}
			
			Bundle bundle = msg.getData();
			boolean hasNewVersion = bundle.getBoolean(HAS_NEW_VERSION_KEY);
			final int versionCode = bundle.getInt(NEW_VERSION_CODE_KEY);	            
			final String version = bundle.getString(NEW_VERSION_KEY);
			final String recentChanges = bundle.getString(RECENT_CHANGES_KEY);
			
			CustomLog.printLogI(TAG, "Query verion succ, version: " + version);
			
			if (hasNewVersion)
	        {
			    // The newer version is stored for checkUpdateByLocalConfig and AboutActivity.
			    // commit() writes synchronously, so the callback below already reads the new code.
			    final SharedPreferences preference = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = preference.edit();
				editor.putInt("update_version_code", versionCode);
				editor.putString("update_version", version);
				editor.putString("update_recent_changes", recentChanges);
				editor.commit();
				    
				//since it has new version, so do callback
				if (mCallback != null)
				{
				    mCallback.onCheckUpdateCallback(0, true, versionCode);
				}
				
				//if there is a set cancel from last update, do nothing
				if (mDoInBackground && preference.getBoolean("update_set_cancel", false))
				{
				    
				}
				else
				{
				    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					String title = mContext.getString(R.string.kFindNewVersion) + "(" + version + ")";
					builder.setTitle(title);
					
					String message = mContext.getString(R.string.kNewVersionInfo) + ":" + "\r\n" + recentChanges;
					builder.setMessage(message);
				    
				    builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() 
                    {
                        
                        public void onClick(DialogInterface dialog, int which) 
                        {
                            //usr select to update, so remove the set cancel flag, in this way the app will ask user for update each time
                            final SharedPreferences preference = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor = preference.edit();
                            editor.remove("update_set_cancel");
                            editor.commit();
                            
                            //usr select to update, then go to android market to update
                            gotoAndroidMarket();
                        }
                    });
				    
				    builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener()
                    {
                        
                        public void onClick(DialogInterface dialog, int which) 
                        {
                            final SharedPreferences preference = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor = preference.edit();
                            editor.putBoolean("update_set_cancel", true);
                            editor.commit();   
                        }           	   
                    });
				    builder.create().show();
				}
	        }
			else
			{
			    if (!mDoInBackground)
			    {
			        CustomToast.makeText(mContext, R.string.kAlreadyLatest, Toast.LENGTH_LONG).show();
			    }
			}
		}
	}
	
	/**
	 * Update query task working in background.
	 */
	class UpdateQueryTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * A newer version already stored locally is reported without contacting the server.
		 * Otherwise the session's return value counts as success, and false leads to the failure
		 * path in onPostExecute.
		 */
		@Override
		protected Boolean doInBackground(Void... params)
		{
		    //if update value can be found in local config file, do not post to server ask for update
		    if (checkUpdateByLocalConfig())
		    {
		        return true;
		    }
		    else
		    {
    		    return mQuerySession.startQueryVersionInfo(new VersionQuerySession.QueryVersionCallback() {
    		        
    	            public void onQueryVersionResult(int result, AppVersionInfo appversionInfo) 
    	            {
    	                boolean hasNewVersion = false;
    	                
    	                int curVersionCode = getCurVersionCode(mContext);
                        // A new version is reported only when the server's code is strictly
                        // greater than the installed one.
                        if (curVersionCode < appversionInfo.getVersionCode())
                        {
                            hasNewVersion = true;
                        }
                        
                        // Sent even when nothing is newer, so a foreground check can show the
                        // "already latest" toast.
                        sendCheckUpdateMessage(hasNewVersion, appversionInfo.getVersionCode(), appversionInfo.getVersion(), appversionInfo.getRecentChanges());  
    	            }
    	        });
		    }
		}
		
		/**
		 * check if new version update info can be found in phone local config
		 * */
		boolean checkUpdateByLocalConfig()
		{
		    boolean ret = false;
		    final SharedPreferences preference = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
		    int newVersionCode = preference.getInt("update_version_code", 1);
		    int oldVersionCode = getCurVersionCode(mContext);
		    if (newVersionCode > oldVersionCode)
		    {
		        //find update information from local configuration
        	    String version = preference.getString("update_version", "");
        	    String recentChanges = preference.getString("update_recent_changes", "");
        	    // An empty stored version name forces a server query, even when the stored code is
        	    // higher.
        	    if(version.length() != 0)
        	    {
        	        sendCheckUpdateMessage(true, newVersionCode, version, recentChanges);
        	        ret = true;
        	    }
		    }
		    
            return ret;		    
		}
		
		/**
		 * send check update retult handler message
		 * */
		void sendCheckUpdateMessage(boolean hasNewVersion, int versionCode, String version, String recentChanges)
		{
		    Bundle bundle = new Bundle();
            bundle.putBoolean(HAS_NEW_VERSION_KEY, hasNewVersion);
            bundle.putInt(NEW_VERSION_CODE_KEY, versionCode);
            bundle.putString(NEW_VERSION_KEY, version);
            bundle.putString(RECENT_CHANGES_KEY, recentChanges);
            
            // May run on the background thread; the handler moves the result to its own thread.
            Message msg = new Message();
            msg.setData(bundle);
            mQueryMsgHandler.sendMessage(msg);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// On success the handler closes the dialog; here only a failure closes it and, in
			// foreground mode, shows a toast.
			if (!result)
			{
				if (mUpdateDialog != null)
			    {
			        mUpdateDialog.cancel();
			    }
			if (!mDoInBackground)
			    {
				    CustomToast.makeText(mContext, R.string.kCheckNewVersionFail, Toast.LENGTH_SHORT).show();
			    }
			}
		}
	}
}
