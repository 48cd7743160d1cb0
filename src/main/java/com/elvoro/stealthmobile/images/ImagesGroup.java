/*
 * Pairs a date label with its list of images, exposing the label, the list and its size for
 * display as one group.
 */
package com.elvoro.stealthmobile.images;

import java.util.ArrayList;
import java.util.List;

public class ImagesGroup {

	private List<Image> mThumbnailList;
	private String mDateInfo;

	public ImagesGroup(String dateInfo, List<Image> thumbnailList) {
		mDateInfo = dateInfo;
		mThumbnailList = thumbnailList;
	}

	public String getDateInfo() {
		return mDateInfo;
	}

	public List<Image> getThumbnailList() {
		return mThumbnailList;
	}

	/**
	 * Always one placeholder child, whatever the image count.
	 */
	public List<Object> getChildList() {
		List<Object> list = new ArrayList<Object>();
		list.add(new Object());
		return list;
	}

	public int getGroupSize() {
		return mThumbnailList.size();
	}

}
