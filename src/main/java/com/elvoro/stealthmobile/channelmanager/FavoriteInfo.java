/*
 * A named favorite group holding channel entries in a Vector, each tied to the group by a favorite
 * id. Setting the id pushes it into every item, adding rejects null and entries matching an
 * existing one by device and channel, and deleting a device removes all its entries. The vector
 * getter returns the live collection, so outside changes affect this group.
 */
package com.elvoro.stealthmobile.channelmanager;

import android.view.View;

import java.util.Iterator;
import java.util.Vector;

public class FavoriteInfo {
	private  long mID;						
	private String mFavoriteName;
	private Vector<FavoriteItemInfo> mFavoriteItemVector;
	private View mFavoriteView;
	
	public FavoriteInfo() {
		// -1 marks a group with no assigned id yet.
		mID = -1;				
		mFavoriteName = ""; 
		mFavoriteItemVector = new Vector<FavoriteItemInfo>();
	}
	
	public FavoriteInfo(long ID , String name) {
		mID = ID;			
		mFavoriteName = name;
		mFavoriteItemVector =  new Vector<FavoriteItemInfo>();
	}
	
	public void setID(long ID) {
		mID = ID;
		
		Iterator<FavoriteItemInfo> iter = mFavoriteItemVector.iterator();
		// Keeps every item's favorite id in step; e.g. setID(4) on a group of three items sets all
		// three to 4.
		while (iter.hasNext())
		{
			FavoriteItemInfo info = iter.next();
			info.setFavoriteID(mID);
		}
	}
	
	public long getID() {
		return mID;
	}
	
	public void setName(String name) {
		mFavoriteName = name;				
	}	
	
	public String getName() {
		return mFavoriteName;
	}
	
	public boolean addFavoriteItem(FavoriteItemInfo item ) {
		boolean result = false;
		if( item != null )
		{
			Iterator<FavoriteItemInfo> iterator = mFavoriteItemVector.iterator();		
			while (iterator.hasNext()) {
				FavoriteItemInfo tempItem = iterator.next();			
				// Duplicates are judged by isSame, so an entry with the same device, channel type
				// and channel number is refused even if its names differ.
				if( item.isSame(tempItem) == true )
				{
					return result;
				}
			}
			
			mFavoriteItemVector.add(item);
			result = true;
		}
		
		return result;
	}	

	public void updateFavoriteByDeleteDevice(long deviceID){
		// Rebuilds the list without the deleted device: items for devices 5, 7, 5 with deviceID 5
		// leave only the device-7 item, in its original order.
		Vector<FavoriteItemInfo> tempVector = new Vector<FavoriteItemInfo>();

		Iterator<FavoriteItemInfo> iterator = mFavoriteItemVector.iterator();		
		while (iterator.hasNext()){
			FavoriteItemInfo tempItem = iterator.next();			
			if(tempItem.getDeviceID() != deviceID){
				tempVector.add(tempItem);
			}
		}
		
		// Clears and refills the same Vector object rather than replacing it, so references
		// obtained from getFavoriteItemVector see the result.
		mFavoriteItemVector.clear();
		
		Iterator<FavoriteItemInfo> iterator2 = tempVector.iterator();		
		while (iterator2.hasNext()){
			FavoriteItemInfo tempItem = iterator2.next();			
			mFavoriteItemVector.add(tempItem);
		}
	}
	
	public Vector<FavoriteItemInfo> getFavoriteItemVector()
	{
		return mFavoriteItemVector;
	}
	
	public void setFavoriteView(View view){
		mFavoriteView = view;
	}
	
	public View getFavoriteView(){
		return mFavoriteView;
	}
}
