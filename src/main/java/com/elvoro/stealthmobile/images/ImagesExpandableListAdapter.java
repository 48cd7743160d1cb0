/*
 * Binds the day groups of ImagesManagerActivity to an expandable list. Each child row hosts a
 * GridView sized to show all of its rows. Every bind gives the grid a fresh ThumbnailAdapter, and
 * the adapter loads each cell's thumbnail through ImageLoader. The number of selected thumbnails
 * is counted here, not in the activity, and only taps change it.
 */
package com.elvoro.stealthmobile.images;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One group per day (the date as header) with a single child: a grid of that day's thumbnails.
 * In edit mode a tap selects or unselects a thumbnail and the title shows the count; otherwise a
 * tap opens the viewer at that image.
 */
public class ImagesExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * This one value sets both the grid's column count and the cell width, so the two always
	 * agree.
	 */
	private static final int COLUMN_COUNT = 4;
	/** Thumbnails are 88x72. */
	private static final float THUMBNAIL_RATIO = 72f / 88f;

	private ImagesManagerActivity mActivity;
	private ArrayList<ImagesGroup> mGroupList;
	private LayoutInflater mInflater;
	/**
	 * A running total across all groups, updated on each tap in edit mode. It is never recomputed
	 * from the Image flags, so resetThumbnailSelectedCount should be called whenever those flags
	 * are cleared.
	 */
	private int mSelectedCount = 0;

	public ImagesExpandableListAdapter(ImagesManagerActivity activity, ArrayList<ImagesGroup> groupList) {
		mActivity = activity;
		mGroupList = groupList;
		mInflater = LayoutInflater.from(activity);
	}

	public void resetThumbnailSelectedCount() {
		mSelectedCount = 0;
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupList.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are only positions, so the list is told they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The child row itself is not clickable; taps reach the grid's item listener instead.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.images_listview_date_info_layout, null);
		}
		TextView dateView = view.findViewById(R.id.images_date_textview);
		dateView.setText(mGroupList.get(groupPosition).getDateInfo());
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.images_listview_thumbnail_layout, null);
		}
		GridView gridView = view.findViewById(R.id.images_listview_image_gridview);
		final List<Image> imageList = mGroupList.get(groupPosition).getThumbnailList();

		// Before the list has been laid out its width is 0, so the screen width is used instead.
		// For example, a width of 1080 gives cellWidth 270 and cellHeight (int)(270 * 72 / 88) =
		// 220.
		int width = (parent != null && parent.getWidth() > 0) ? parent.getWidth()
				: mActivity.getResources().getDisplayMetrics().widthPixels;
		int cellWidth = width / COLUMN_COUNT;
		int cellHeight = (int) (cellWidth * THUMBNAIL_RATIO);
		// The grid sits in a list, so it is given the height of all its rows and never scrolls.
		int rows = (imageList.size() + COLUMN_COUNT - 1) / COLUMN_COUNT;
		gridView.setNumColumns(COLUMN_COUNT);
		ViewGroup.LayoutParams lp = gridView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rows * cellHeight);
		} else {
			lp.height = rows * cellHeight;
		}
		gridView.setLayoutParams(lp);

		// A new adapter on every bind means a recycled child view never keeps an older day's list.
		final ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter(imageList, cellWidth, cellHeight);
		gridView.setAdapter(thumbnailAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				onThumbnailClick(groupPosition, imageList.get(position), position);
				// Redraws the grid so the selected overlay follows the flag that was just toggled.
				thumbnailAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	private void onThumbnailClick(int groupPosition, Image image, int position) {
		if (mActivity.isEditStatus()) {
			image.setSelected(!image.isSelected());
			// The count follows the new state of the flag: +1 when it becomes selected, -1 when it
			// is unselected.
			mSelectedCount += image.isSelected() ? 1 : -1;
			mActivity.setTitleText(true, mSelectedCount);
		} else {
			// Index in the viewer's list: every image of the earlier days, then this one.
			int index = position;
			// For example, if the first day has 5 images, a tap at position 2 on the second day
			// opens index 2 + 5 = 7.
			for (int i = 0; i < groupPosition; i++) {
				index += mGroupList.get(i).getGroupSize();
			}
			Intent intent = new Intent(mActivity, ImagesViewActivity.class);
			intent.putExtra(ImagesViewActivity.CURRENT_IMG_INDEX_KEY, index);
			mActivity.startActivity(intent);
		}
	}

	/** The cells of one day's grid. */
	private class ThumbnailAdapter extends BaseAdapter {
		private List<Image> mImageList;
		private int mCellWidth;
		private int mCellHeight;

		ThumbnailAdapter(List<Image> imageList, int cellWidth, int cellHeight) {
			mImageList = imageList;
			mCellWidth = cellWidth;
			mCellHeight = cellHeight;
		}

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.images_listview_thumbnail_item_layout, parent, false);
				// Sizes are set only when a cell is inflated; a recycled cell keeps the size it
				// was given then.
				view.setLayoutParams(new AbsListView.LayoutParams(mCellWidth, mCellHeight));
			}
			Image image = mImageList.get(position);
			ImageView thumbnailView = view.findViewById(R.id.images_thumbnail_item_imageview);
			ImageView selectedView = view.findViewById(R.id.images_thumbnail_item_selected_bg_imageview);
			ImageView videoView = view.findViewById(R.id.images_thumbnail_item_video_bg_imageview);

			selectedView.setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);
			videoView.setVisibility(Image.ImageType.VIDEO == image.getType() ? View.VISIBLE : View.GONE);

			// The old bitmap is cleared so that a recycled cell is blank rather than showing
			// another image while the load is pending.
			thumbnailView.setImageBitmap(null);
			ImageLoader.getInstance().loadImages(image.getThumbnailPath(), thumbnailView, true,
					new ImageLoader.ImgCallback() {
						@Override
						public void refresh(Bitmap bitmap, ImageView imageView) {
							// A null view means the cell has since been asked for another path or
							// has been collected, so the late result is dropped.
							if (imageView == null) {
								return;
							}
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								// When the thumbnail cannot be decoded, the failure background is
								// shown instead.
								imageView.setImageResource(R.drawable.images_failure_bg);
							}
						}
					});
			return view;
		}
	}
}
