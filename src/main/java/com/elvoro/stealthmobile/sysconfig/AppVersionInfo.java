/*
 * Plain holder for one release's version code, version name and change notes, received by
 * CheckUpdates from the version query to compare against the installed code and fill the update
 * dialog.
 */
package com.elvoro.stealthmobile.sysconfig;

public class AppVersionInfo 
{
	private int mVersionCode;
	private String mVersion;
	private String mRecentChanges;
	
	public AppVersionInfo(){}

	public void setVersionCode(int versionCode) 
	{
		mVersionCode = versionCode;
	}

	public void setVersion(String version) 
	{
		mVersion = version;
	}

	public void setRecentChanges(String recentChanges) 
	{
		mRecentChanges = recentChanges;
	}
	
	public int getVersionCode() 
	{
		return mVersionCode;
	}

	public String getVersion() 
	{
		return mVersion;
	}

	public String getRecentChanges() 
	{
		return mRecentChanges;
	}
}
