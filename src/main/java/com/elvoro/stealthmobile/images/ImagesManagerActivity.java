/*
 * Shows locally stored images grouped by date in an expandable list, with an edit mode for
 * selecting and deleting them. Each onStart runs a background task that asks the images manager to
 * load local images. Back on the UI thread, it rebuilds the group list from the manager's date
 * list, then either creates the adapter or refreshes it, expanding every group. The edit button
 * toggles edit mode, which shows a selection count in the title, hides the menu button and shows a
 * toolbar with a delete action. Cancel or Back reverses this and clears every image's selection.
 * Deleting asks for confirmation in a dialog, removes the selected images through the manager and
 * rebuilds the groups.
 */
package com.elvoro.stealthmobile.images;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.BaseActivity;
import com.elvoro.stealthmobile.component.Toolbar;
import com.elvoro.stealthmobile.global.GlobalApplication;

import java.util.ArrayList;
import java.util.List;

public class ImagesManagerActivity extends BaseActivity {
	/**
	 * This list is handed to the adapter by reference and is cleared and refilled in place, so the
	 * adapter sees new contents once it is notified.
	 */
	private final ArrayList<ImagesGroup> mImagesThumbnailGroupList = new ArrayList<ImagesGroup>();
	private ExpandableListView mExpandableListView;
	private ImagesExpandableListAdapter mExpandableListAdapter;
	/**
	 * Package code reads this through isEditStatus.
	 */
	private boolean mIsEditStatus ;
	private ImagesManager mImagesManager;
	private AlertDialog mDeleteDialog;
	
	private TextView mTitleTextView;
	private FrameLayout mBaseContentView;
	private Button mMenuButton;
	private Button mEditOrCancelButton;
	private Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_manager_activity);
		// initViews must run first, because setListeners attaches to the button, toolbar and list
		// view that it fetches.
		initViews();
		initOtherMemberVar();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		ImageLoader.getInstance().release();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen reloads the images; the task ignores its
		// parameters.
		new LoadThumbnailTask().execute(null, null, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	private void initOtherMemberVar() {
		mImagesManager = ImagesManager.getInstance();
	}

	private void initViews() {
		mTitleTextView = super.getTitleView();
		// The adapter does not exist yet here, so setTitleText skips its count reset.
		setTitleText(false, 0);
		mBaseContentView = findViewById(R.id.base_content);
		mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
		mBaseContentView.setPadding(0, 0, 0, 0);
		
		mMenuButton = super.getLeftButton();
		
		mEditOrCancelButton = super.getRightButton();
		mEditOrCancelButton.setBackgroundResource(R.drawable.navigationbar_edit_button_selector);
		mEditOrCancelButton.setEnabled(true);
		
		mIsEditStatus = false;
		
		mToolbar = super.getToolbar();
		ArrayList<Toolbar.ItemData> itemDataList = new ArrayList<Toolbar.ItemData>();
		itemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.DELETE_IMAGE, R.drawable.image_delete_selector));
		int width = GlobalApplication.getInstance().getScreenWidth();
		int height = (int) GlobalApplication.getInstance().getResources().getDimension(R.dimen.toolbar_height);
		// The toolbar spans the screen width and holds the single delete action; it stays hidden
		// until edit mode.
		mToolbar.createToolbar(itemDataList, width, height);
		super.setToolbarVisible(false);
		
		mExpandableListView = findViewById(R.id.images_listview);
		
		// The dialog is built once and reused; confirming it runs the delete path.
		mDeleteDialog = BuildDeleteImageDialog.buildDeleteImageDialog(this, new OnDeleteImageListener() {
			@Override
			public void onDeleteImage() {
				onDeleteButtonClicked();
			}
		});
	}

	private void setListeners() {
		mEditOrCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mIsEditStatus) {
					mIsEditStatus = true;
					setTitleText(true, 0);
					mEditOrCancelButton.setBackgroundResource(
							R.drawable.navigationbar_edit_cancel_button_selector);
					mMenuButton.setVisibility(View.GONE);
					setToolbarVisible(true);
				}
				else {
					/* exit edit status */
					exitEdit();
				}
			}
		});
		
		mToolbar.setOnItemsClickListener(new Toolbar.OnItemClickListener() {
			@Override
			public void onItemClick(Toolbar.ActionImageButton item) {
				dispatchToolbarAction(item.getItemData().getActionID());
			}
		});

		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				/* prevent expand or collapse the groups */
				return true;
			}
			
		});
	}
	
	private void exitEdit() {
		mIsEditStatus = false;
		setTitleText(false, 0);
		mEditOrCancelButton.setBackgroundResource(
				R.drawable.navigationbar_edit_button_selector);
		mMenuButton.setVisibility(View.VISIBLE);
		super.setToolbarVisible(false);
		
		/*
		 * deselect all selected images.
		 */
		if (mImagesThumbnailGroupList != null && mImagesThumbnailGroupList.size() > 0) {
			for (int i = 0; i < mImagesThumbnailGroupList.size(); i++) {
				List<Image> childList = mImagesThumbnailGroupList.get(i).getThumbnailList();
				if (childList != null && childList.size() > 0) {
					for (int j = 0; j < childList.size(); j++) {
						childList.get(j).setSelected(false);
					}
				}
			}
		}
		mExpandableListView.invalidate();
	}
	
	private void dispatchToolbarAction(Toolbar.ACTION_ENUM action) {
		switch (action) {
		case DELETE_IMAGE:
			mDeleteDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * The steps run in order: delete in the manager, rebuild the groups, set the title count back
	 * to 0 (which disables the delete action), reset the adapter's count, then redraw the list.
	 */
	private void onDeleteButtonClicked() {
		mImagesManager.deleteSelectedImages();
		updateImageGroupList();
		setTitleText(true, 0);
		mExpandableListAdapter.resetThumbnailSelectedCount();
		mExpandableListAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the background thread and always reports true, so the post-load step always rebuilds
	 * the list.
	 */
	private boolean loadThumbnailsInBackground() {
		mImagesManager.loadLocalImages();
		return true;
	}

	private void updateImageGroupList() {
		// The list is cleared before the early return, so an empty or null date list leaves no
		// groups.
		mImagesThumbnailGroupList.clear();
		List<String> dateList = mImagesManager.getDateList();

		if (dateList == null || dateList.size() == 0) {
			return;
		}

		for (int i = 0; i < dateList.size(); i++) {
			String date = dateList.get(i);
			List<Image> thumbnailList = mImagesManager.getImageListForDate(date);

			if (dateList == null || dateList.size() == 0) {
				break;
			}

			// One group per date, in the order the manager returns the dates.
			mImagesThumbnailGroupList.add(new ImagesGroup(date, thumbnailList));
		}
	}

	boolean isEditStatus() {
		return mIsEditStatus;
	}
	
	/**
	 * In edit mode with a count of 3, the title reads the title string followed by "(3)" and
	 * delete is enabled; a count of 0 disables delete. Leaving edit mode shows the plain title and
	 * resets the adapter's count.
	 */
	void setTitleText(boolean isEditStatus, int count) {
		final String title = getResources().getString(R.string.kImageManage);
		if (isEditStatus) {
			mTitleTextView.setText(title + "(" + count + ")");
			mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.DELETE_IMAGE, count > 0);
		} else {
			mTitleTextView.setText(title);
			if (mExpandableListAdapter != null) {
				mExpandableListAdapter.resetThumbnailSelectedCount();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode, Back only leaves edit mode and the event is consumed; otherwise the base
		// class handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsEditStatus) {
			exitEdit();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class LoadThumbnailTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return loadThumbnailsInBackground();
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is the Boolean returned by loadThumbnailsInBackground.
			boolean isSuccess = (Boolean)result;
			
			if (isSuccess) {
				// The list the adapter reads is refilled here, on the UI thread.
				updateImageGroupList();
				// On the first load, the adapter is created over the shared list and every group
				// is expanded.
				if (mExpandableListAdapter == null) {
					mExpandableListAdapter = new ImagesExpandableListAdapter(
							ImagesManagerActivity.this, mImagesThumbnailGroupList);
					mExpandableListView.setAdapter(mExpandableListAdapter);
					for (int i = 0; i < mImagesThumbnailGroupList.size(); i++) {
						mExpandableListView.expandGroup(i);
					}
				}
				else {
					// Later loads reuse the adapter and expand the groups again, counting them
					// through the adapter.
					mExpandableListAdapter.notifyDataSetChanged();
					for (int i = 0; i < mExpandableListAdapter.getGroupCount(); i++) {
						mExpandableListView.expandGroup(i);
					}
				}
			}
		} 
	} 
}
