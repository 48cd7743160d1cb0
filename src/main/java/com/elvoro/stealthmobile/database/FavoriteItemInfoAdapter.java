/*
 * Stores the channels that make up each favorite folder in the favoriteiteminfo table, one row per
 * item, carrying a favorite ID and a device ID. addFavoriteItems writes a folder's items one at a
 * time through createFavoriteItemDbValues. getFavoriteItemList loads a folder's rows into the
 * FavoriteInfo passed in. The two remove methods delete all rows for one favorite ID or one device
 * ID inside a transaction. Failures are printed and reported as false.
 */
package com.elvoro.stealthmobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.stealthmobile.channelmanager.FavoriteInfo;
import com.elvoro.stealthmobile.channelmanager.FavoriteItemInfo;

/*****************************************************************************
 * 工程名称 : StealthMobile
 * 文件描述 : 操作FavoriteItemInfo表中的每项数据
 ******************************************************************************/
public class FavoriteItemInfoAdapter {
    private static final String TAG 				= "FavoriteItemAdapter";
    

    public static final String TABLE_NAME 		= "favoriteiteminfo";
    public static final String FAVORITEID				= "nFavoriteID";
    public static final String DEVICEID				= "nDeviceID";
    public static final String CHANNELTYPE				= "nChannelType";
    public static final String CHANNELNO		= "nChannelNo";
    public static final String STREAMTYPE   = "nStreamType";
    public static final String RESERVE1				= "nReserve1";
    public static final String RESERVE2				= "nReserve2";
    public static final String RESERVECHAR1 		= "chReserve1";
    public static final String RESERVECHAR2				= "chReserve2";
    
    /**
     * getFavoriteItemList reads by position in this order; indexes 5 to 8, the reserve columns,
     * are fetched but not read.
     */
    private final String[] mTableHeader 		= {FAVORITEID,DEVICEID,CHANNELTYPE, CHANNELNO,STREAMTYPE,
            									RESERVE1,RESERVE2,RESERVECHAR1,RESERVECHAR2};
    private SQLiteDatabase mDb 					= null;
    
    /**
     * 构造函数(带参数)
     */
    public FavoriteItemInfoAdapter(SQLiteDatabase db)
    {
        mDb = db;
    }
    
    /**
     * Function name: addFavoriteItems 
     * Description: 添加一组收藏夹记录
     * @params: favorite - 待添加的FavoriteInfo对象
     * @return :true -成功, false-失败
     * 	
     **/
    public boolean addFavoriteItems(FavoriteInfo favorite)
    {
     	// A null folder gives false; a folder with no items gives true without touching the
     	// database.
     	if (favorite != null)
    		{
    			boolean result = true;
    			// Each insert commits on its own with no enclosing transaction, so rows stored
    			// before a failing one stay in the table even though the result is false.
    			for (FavoriteItemInfo favoriteItem : favorite.getFavoriteItemVector())
        		{
    				// Every item is tried; a row that could not be stored makes the result false.
    				if (!addFavoriteItem(favoriteItem))
    				{
    					result = false;
    				}
        		}
    			return result;
    		}
    	return false;
    }
    
    /**
     * Function name: addFavoriteItem 
     * Description: 添加收藏夹项记录
     * @params: favoriteItem - 待添加的FavoriteItemInfo对象
     * @return :true -成功, false-失败
     * 	
     **/
    private boolean addFavoriteItem(FavoriteItemInfo favoriteItem)
    {
    	ContentValues initialValues = createFavoriteItemDbValues(favoriteItem);
    	long bookmarkItemId = -1;
    	try
    	{
    		bookmarkItemId = mDb.insert(TABLE_NAME, null, initialValues);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
        // SQLiteDatabase.insert returns -1 on error and the new row ID otherwise, so any value
        // above -1 counts as stored.
        return bookmarkItemId > -1;        
    }
    
    /**
     * Function name: createFavoriteItemDbValues 
     * Description: 创建数据表对象，将待添加的FavoriteItemInfo信息格式化为DB格式数据
     * @params: favoriteItem - 待添加的FavoriteItemInfo对象
     * @return :ContentValues对象
     **/
    private ContentValues createFavoriteItemDbValues(FavoriteItemInfo favoriteItem)
    {
        // Copies the item's folder, device, channel and stream fields; the reserve columns get
        // fixed zero and empty values.
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAVORITEID, favoriteItem.getFavoriteID());
        initialValues.put(DEVICEID, favoriteItem.getDeviceID());
        initialValues.put(CHANNELTYPE, favoriteItem.getChannelType());
        initialValues.put(CHANNELNO, favoriteItem.getChannelNo());
        initialValues.put(STREAMTYPE, favoriteItem.getStreamType());
        initialValues.put(RESERVE1, 0);
        initialValues.put(RESERVE2, 0);
        initialValues.put(RESERVECHAR1, "");
        initialValues.put(RESERVECHAR2, "");
        return initialValues;
    }
    
    
    /**
     * Function name: getFavoriteItemList 
     * Description: 获取收藏夹项列表
     * @params: favorite - 待获取的收藏夹FavoriteInfo对象
     * @return :true -成功, false-失败
     * 	
     **/
    public boolean getFavoriteItemList(FavoriteInfo favorite)
    {
        Cursor dbCursor = null;
        try
        {
            // The folder ID is concatenated into the filter, e.g. ID 3 gives nFavoriteID=3. A null
            // favorite throws when getID is called, before the query runs and outside this catch.
            dbCursor = mDb.query(TABLE_NAME, mTableHeader,"nFavoriteID=" + favorite.getID(), null, null, null, null);
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            return false;
        }
        
        if (dbCursor == null)
        {
            Log.e(TAG, "Query bookmark item info failed");
            return false;
        }
        
        // Each row is added through favorite.addFavoriteItem; the folder's existing items are not
        // cleared here, and an empty result leaves the folder unchanged but still returns true.
        if (dbCursor.moveToFirst()) 
        {
            do
            {
                FavoriteItemInfo bookmarkItem = new FavoriteItemInfo();
                bookmarkItem.setFavoriteID(dbCursor.getLong(0));
                bookmarkItem.setDeviceID(dbCursor.getLong(1));
                bookmarkItem.setChannelType(dbCursor.getInt(2));
                bookmarkItem.setChannelNo(dbCursor.getInt(3));
                bookmarkItem.setStreamType(dbCursor.getInt(4));
                favorite.addFavoriteItem(bookmarkItem);
            }while(dbCursor.moveToNext());
        }
        dbCursor.close();
        return true;
    }
    
    /**
     * Function name: removeAllFavoriteItem 
     * Description: 从数据表移除一组对应收藏夹的收藏项记录。
     * @params: favoriteID-待移除的收藏夹ID
     * @return :true -成功, false-失败
     * 	
     **/
    public boolean removeAllFavoriteItem(long favoriteID)
    {
    	boolean bFlg = false;
    	// The delete runs in a transaction: setTransactionSuccessful marks it for commit, and
    	// endTransaction in finally commits it or, after an exception, rolls it back.
    	mDb.beginTransaction();
        try
        {
            // The ID is passed as a bound argument rather than concatenated; the deleted-row count
            // is ignored, so a folder with no items still returns true.
            mDb.delete(TABLE_NAME, FAVORITEID + "=?", new String[]{String.valueOf(favoriteID)});
            mDb.setTransactionSuccessful();
            bFlg = true;
        }
        catch(Exception e)
        {
    		e.printStackTrace();
    	}
        finally
        {
        	mDb.endTransaction();
        }
        return bFlg;
    }

   
    /**
     * Function name: removeAllFavoriteItemsBySameDeviceID
     * Description: 移除一组具有同一个设备ID的收藏项记录。
     * @params: deviceID - 需要移除的设备ID
     * @return :true -成功, false-失败
     * 	
     **/
    public boolean removeAllFavoriteItemsBySameDeviceID(long deviceID)
    {
    	boolean bFlg = false;
    	mDb.beginTransaction();
        try
        {
        	 // Same pattern as removeAllFavoriteItem, but filtered on device ID, so a device's
        	 // channels are removed from every folder at once; zero matched rows still gives true.
        	 mDb.delete(TABLE_NAME, DEVICEID + "=?", new String[]{String.valueOf(deviceID)});
             mDb.setTransactionSuccessful();
             bFlg = true;
    	}
        catch(Exception e)
        {
    		e.printStackTrace();
    	}
        finally
        {
        	mDb.endTransaction();
        }
        return bFlg;
    }

}
