/*
 * Adds, lists and deletes favorite-folder rows in the favoriteinfo table. Only the ID and name
 * carry data: inserts let SQLite assign the ID and fill the reserve columns with zero or empty
 * values, and getFavoriteList reads back just those two columns. The items in each folder are kept
 * in the favoriteiteminfo table, which FavoriteItemInfoAdapter handles.
 */
package com.elvoro.stealthmobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.stealthmobile.channelmanager.FavoriteInfo;

import java.util.ArrayList;

/*****************************************************************************
 * 工程名称 : StealthMobile
 * 文件描述 : 操作FavoriteInfo表中的每项记录
 ******************************************************************************/
public class FavoriteInfoAdapter {


	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";
	public static final String TABLE_NAME = "favoriteinfo";
	public static final String ID = "nFavoriteID";
	public static final String FAVORITENAME = "chFavoriteName";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";


	// 数据表FavoriteInfo,字段信息
	private static final String TAG = "FavoriteInfoAdapter";
	private String[] mTableHeader = { ID, FAVORITENAME, RESERVE1, RESERVE2,
			RESERVECHAR1, RESERVECHAR2 };

	private SQLiteDatabase mDb = null;

	/**
	 * 构造函数(带参数)
	 */
	public FavoriteInfoAdapter(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * Function name: addFavorite
	 * Description: 添加一个FavoriteInfo数据表中的收藏夹记录项
	 * @param favorite - 待添加的FavoriteInfo对象
	 * @return 新记录的ID，失败返回-1
	 **/
	public long addFavorite(FavoriteInfo favorite) {
		ContentValues initialValues = createFavoriteDbValues(favorite);
		// -1 is also what insert returns on error, so callers see one failure value whether or not
		// an exception was thrown.
		long favoriteId = -1;
		try {
			favoriteId = mDb.insert(TABLE_NAME, null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return favoriteId;
	}

	/**
	 * Function name: createFavoriteDbValues
	 * Description: 创建数据表对象，将待添加的FavoriteInfo信息格式化为DB格式数据
	 * @param favorite - 待添加的FavoriteInfo对象
	 * @return ContentValues对象
	 **/
	private ContentValues createFavoriteDbValues(FavoriteInfo favorite) {
		ContentValues initialValues = new ContentValues();
		// No ID is put, so on insert SQLite assigns nFavoriteID and addFavorite returns it.
		initialValues.put(FAVORITENAME, favorite.getName());
		initialValues.put(RESERVE1, 0);
		initialValues.put(RESERVE2, 0);
		initialValues.put(RESERVECHAR1, "");
		initialValues.put(RESERVECHAR2, "");
		return initialValues;
	}

	/**
	 * Function name:getFavoriteList
	 * Description:  从数据库中获取收藏夹信息(ID和名称)
	 * @params：favoriteList - 待获取的FavoriteList列表对象
	 * @return true- 操作成功，false- 操作失败
	 **/
	public boolean getFavoriteList(ArrayList<FavoriteInfo> favoriteList) {
		// Cleared first, so a failed query leaves the list empty.
		favoriteList.clear();
		Cursor dbCursor = null;
		try {
			dbCursor = mDb.query(TABLE_NAME, mTableHeader, null, null, null,
					null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
		if (dbCursor == null) {
			Log.e(TAG, "Query device info failed");
			return false;
		}
		// An empty table skips the loop and returns true with an empty list; the reserve columns
		// are fetched, but only indexes 0 and 1 are read.
		if (dbCursor.moveToFirst()) {
			do {
				FavoriteInfo favorite = new FavoriteInfo();
				Long favoriteID = dbCursor.getLong(0);
				String favoriteName = dbCursor.getString(1);
				favorite.setID(favoriteID);
				favorite.setName(favoriteName);
				favoriteList.add(favorite);
			} while (dbCursor.moveToNext());
		}
		dbCursor.close();
		return true;
	}

	/**
	 * Function name: removeFavorite
	 * Description: 从数据表中删除一条收藏夹记录
	 * @params: favoriteID -  对应的收藏夹ID
	 * @return: true- 操作成功，false- 操作失败
	 * **/
	public boolean removeFavorite(long favoriteID) {
		int rowCount = -1;
		try {
			// The ID is concatenated into the WHERE clause, e.g. favoriteID 4 gives nFavoriteID=4.
			rowCount = mDb.delete(TABLE_NAME, ID + "=" + favoriteID, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stricter than DeviceInfoAdapter.removeDevice: an ID that matches no row (count 0)
		// returns false, and so does an exception.
		return rowCount > 0;
	}

}
