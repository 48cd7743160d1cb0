package com.elvoro.stealthmobile.images;

/**
 * 删除抓拍图像的监听器。
 */
public interface OnDeleteImageListener {
	/**
	 * 删除抓拍图像回调方法
	 */
	void onDeleteImage();
}
