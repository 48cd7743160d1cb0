package com.elvoro.stealthmobile.images;

/**
 * One local capture (PICTURE) or record (VIDEO) with its thumbnail, the day it was made
 * ("yyyy-MM-dd") and its modification time; the selected flag is used by the edit mode.
 */
public class Image {
	public enum ImageType {
		PICTURE, VIDEO
	}

	private ImageType mType;
	private String mName;
	private String mImagePath;
	private String mThumbnailPath;
	private String mDate;
	private long mLastModified;
	/**
	 * Starts unselected and only setSelected changes it; the other fields are fixed once
	 * constructed.
	 */
	private boolean mIsSelected = false;

	/**
	 * No argument is checked; a null path is kept as given, and ImageLoader answers it with a null
	 * bitmap.
	 */
	public Image(ImageType type, String name, String imagePath, String thumbnailPath, String date,
			long lastModified) {
		mType = type;
		mName = name;
		mImagePath = imagePath;
		mThumbnailPath = thumbnailPath;
		mDate = date;
		mLastModified = lastModified;
	}

	public ImageType getType() {
		return mType;
	}

	public String getName() {
		return mName;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public String getDate() {
		return mDate;
	}

	public long getLastModified() {
		return mLastModified;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}
}
