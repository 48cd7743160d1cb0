/*
 * Supplies ViewPager pages from a list of Image items, inflating one layout per page that holds a
 * zoomable ImageViewTouch and a play button. Pictures get their bitmap through an ImageLoader
 * callback and hide the button. Other types show the button, which opens LocalPlayActivity and
 * closes this one. Each instantiated page's image view is kept by position so getImageView can
 * reach it until destroyItem drops it.
 */
package com.elvoro.stealthmobile.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.util.CustomLog;

import java.util.List;

public class ImageViewPagerAdapter extends PagerAdapter {
	private static final String TAG = "ImageViewPagerAdapter";

	private Activity mActivity = null;
	private List<Image> mImageList = null;
	private SparseArray<ImageViewTouch> mImageViewMap;

	private LayoutInflater mLayoutInflater;

	public ImageViewPagerAdapter(Activity activity, List<Image> imageList) {

		this.mActivity = activity;
		this.mImageList = imageList;
		this.mImageViewMap = new SparseArray<ImageViewTouch>();
		this.mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mImageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated layout itself as the page key, so identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		CustomLog.printLogI(TAG, "getItemPosition");
		// Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and rebuild
		// all pages, so changes to the list always show.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		CustomLog.printLogI(TAG, "instantiateItem, position: " + position);
		// Inflated with no parent, so this method must add it to the container itself before
		// returning.
		RelativeLayout imageViewLayout = (RelativeLayout) mLayoutInflater
				.inflate(R.layout.images_view_item_layout, null);
		final Image image = mImageList.get(position);
		// Final copy of position so the click listener can capture it.
		final int imageIndex = position;
		ImageViewTouch imgView = imageViewLayout
				.findViewById(R.id.images_view_imageview);
		Button button = imageViewLayout.findViewById(R.id.images_view_play_btn);

		if ((Image.ImageType.PICTURE == image.getType())) {
			button.setVisibility(View.GONE);
			ImageLoader.getInstance().loadImages(image.getImagePath(), imgView,
					false, new ImageLoader.ImgCallback() {

						@Override
						public void refresh(Bitmap bitmap, ImageView imageView) {
							// The bitmap is applied only while the callback still has a view, and
							// the zoom base is reset for the new image.
							if (imageView != null) {
								((ImageViewTouch) imageView)
										.setImageBitmapResetBase(bitmap,
												true);
							}
						}
					});

		} else {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("file_path",
							image.getImagePath());
					// Index is passed 1-based, so position 0 is sent as 1.
					bundle.putInt("current_index",
							imageIndex + 1);
					bundle.putInt("all_count",
							mImageList.size());
					Intent intent = new Intent(mActivity,
							LocalPlayActivity.class);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
					// The viewer finishes once playback starts, so going back does not return to
					// it.
					mActivity.finish();
				}
			});
		}

		container.addView(imageViewLayout);
		// Entry stays valid only until destroyItem removes it for this position.
		mImageViewMap.put(position, imgView);

		return imageViewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		CustomLog.printLogI(TAG, "destroyItem, position: " + position);
		container.removeView((View) view);
		mImageViewMap.remove(position);
	}

	public ImageViewTouch getImageView(int position) {
		// Null for positions whose page is not currently instantiated.
		return mImageViewMap.get(position);
	}

}
