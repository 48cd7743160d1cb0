/*
 * One channel entry inside a favorite group, identified by device id, channel type and channel
 * number. It also carries display names and a stream type, which play no part in matching.
 */
package com.elvoro.stealthmobile.channelmanager;

public class FavoriteItemInfo {
	private String mDeviceName;
	private String mChannelName;
	private long mFavoriteID;					
	private long mDeviceID;			
	private int mChannelType;		
	private int mChannelNo;			
	private int mStreamType;		
	
	public FavoriteItemInfo() {
		mDeviceName = "";
		mChannelName = "";
		// -1 matches the default FavoriteInfo id.
		mFavoriteID	= -1; 
		mDeviceID = 0;
		mChannelType = 0;
		mChannelNo = 0;
		mStreamType = 0;
	}
	
	public FavoriteItemInfo(long favoriteID, long deviceID, int channelType, int channelNo,	String deviceName, String channelName) {
		// mStreamType is not set here, so it keeps Java's default of 0.
		mFavoriteID	= favoriteID; 
		mDeviceID = deviceID;
		mChannelType = channelType;
		mChannelNo = channelNo;
		mDeviceName = deviceName;
		mChannelName = channelName;
	}
	
	public void setFavoriteID(long favoriteID) {
		mFavoriteID	= favoriteID;
	}
	
	public long getFavoriteID() {
		return mFavoriteID;
	}
	
	public void setDeviceID(long deviceID) {
		mDeviceID = deviceID;		
	}	
	
	public long getDeviceID() {
		return mDeviceID;
	}
	
	public void setChannelNo(int channelNo) {
		mChannelNo = channelNo;		
	}	
	
	public int	getChannelNo() {
		return mChannelNo;
	}
	
	public void setChannelType(int channelType) {
		mChannelType = channelType;		
	}	
	
	public int	getChannelType() {
		return mChannelType;
	}
	
	public void setStreamType(int streamType) {
		mStreamType = streamType;		
	}	
	
	public int	getStreamType() {
		return mStreamType;
	}
	
	public void setChannelName(String name){
		mChannelName = name;
	}
	
	public String getChannelName(){
		return mChannelName;
	}
	
	public void setDeviceName(String name){
		mDeviceName = name;
	}
	
	public String getDeviceName(){
		return mDeviceName;
	}
	
	public boolean isSame(FavoriteItemInfo other)
	{
		// Ignores names, favorite id and stream type; a null argument throws NullPointerException.
		return (other.getDeviceID() == getDeviceID()) && (other.getChannelType() == getChannelType()) && (other.getChannelNo() == getChannelNo());
	}
}
