/*
 * Keeps the in-memory list of favorite groups in step with the database engine. Every method is
 * synchronized on the manager, so list reads and edits do not interleave. Adding writes to the
 * database first and keeps the group in memory only if the insert returns an id other than -1.
 * Loading fills the current list from the database, then resolves each item's device and channel
 * names against the global device list. Removal deletes from the database and then drops the first
 * in-memory group with the matching id.
 */
package com.elvoro.stealthmobile.channelmanager;

import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class FavoriteManager {
	private static final String TAG= "BookmarkManager"; 
	
	private ArrayList<FavoriteInfo> mFavoriteList = new ArrayList<FavoriteInfo>();

	public synchronized void setFavoriteList(ArrayList<FavoriteInfo> list){
		// Stores the caller's list itself, so later changes made by the caller show up here.
		mFavoriteList = list;
	}
	
	public synchronized ArrayList<FavoriteInfo> getFavoriteList(){
		// Shallow copy: the list can be changed freely, but the FavoriteInfo objects are the same
		// ones held here.
		return (ArrayList<FavoriteInfo>)mFavoriteList.clone();
	}
	
	public synchronized boolean addFavorite(FavoriteInfo favorite){
		boolean result = false;
		
		// A null group or a full list (MAX_FAVORITE_COUNT reached) returns false without touching
		// the database.
		if (favorite != null && mFavoriteList.size() < FinalInfo.MAX_FAVORITE_COUNT){
			
			if (favoriteExist(favorite.getName())){
				CustomLog.printLogI(TAG, "Bookmark already exist");
			}
			else{
				// Only the returned value is checked here; -1 means the insert failed and the
				// group is not added.
				long favoriteID = GlobalAppManager.getInstance().getDbEngine().addFavorite(favorite);
				
				if (-1 != favoriteID){					
					mFavoriteList.add(favorite);
					result = true;
				}			
			}	
		}
		
		return result;
	}
	
	public synchronized void removeFavorite(long favoriteID){
		// The database delete runs even when no group with this id is in memory.
		GlobalAppManager.getInstance().getDbEngine().removeFavorite(favoriteID);
		
		Iterator<FavoriteInfo> iter = mFavoriteList.iterator();

		while(iter.hasNext()){		
			FavoriteInfo favorite = iter.next();
			
			if(favorite.getID() == favoriteID){
				iter.remove();	
				break;
			}
		}
	}
	
	public synchronized void getAllFavorites(){
		// Same reference, not a copy, so the database engine fills the manager's own list.
		ArrayList<FavoriteInfo> tempFavoriteList = mFavoriteList;
		
		GlobalAppManager.getInstance().getDbEngine().getAllFavorites(tempFavoriteList);
		
		for (FavoriteInfo favorite  :tempFavoriteList){
			for (FavoriteItemInfo favoriteItem : favorite.getFavoriteItemVector()){
						
				String deviceName ="";				
				String channelName ="";				
								
				for(DeviceInfo devinfo : GlobalAppManager.getInstance().getDeviceList()){
					// Items whose device or channel is not found keep empty names.
					if(devinfo.getID() == favoriteItem.getDeviceID()){
						deviceName = devinfo.getName();
						
						for (ChannelInfo channelInfo: devinfo.getSourceChannelList() ){	
							if(channelInfo.getChannelType() == favoriteItem.getChannelType() 
							&& channelInfo.getChannelNo()  == favoriteItem.getChannelNo()){
								channelName = ChannelInfo.getChannelName(favoriteItem.getChannelType(),
								                                         channelInfo.getName(),
								                                         channelInfo.isNameUpdated());
								break;
							}							
						}						
						break;					
					}
				}	
				
				favoriteItem.setDeviceName(deviceName);
				favoriteItem.setChannelName(channelName);							
			}										
		}		
	}
	
	public synchronized boolean favoriteExist(String favoritename){
		Iterator<FavoriteInfo> iter = mFavoriteList.iterator();
		
		while (iter.hasNext()){		
			FavoriteInfo tempFavorite = iter.next();			
			// Exact, case-sensitive match on the name.
			if(tempFavorite.getName().equals(favoritename)){				
				return true;
			}			
		}
		return false;
	}
}
