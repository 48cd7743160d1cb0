/*
 * Robolectric test of the pictures-and-records screen, plus static helpers that
 * ImagesViewActivityTest imports. liveCaptureAndRecord makes real files through the app's live
 * playback and recording, and ageFile moves their times back so they fall on earlier days.
 * openImagesManager reaches the screen from a second app start. grids, dates, tapCell,
 * toolbarButton and confirmLatestDialog read and drive the expandable list of days, its per-day
 * grids and the delete dialog. NATIVE graphics mode lets Robolectric decode bitmaps for real, so
 * thumbnail sizes can be asserted.
 */
package com.elvoro.stealthmobile.images;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.component.Toolbar;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.realplay.RealPlay;
import com.elvoro.stealthmobile.record.RecordManager;
import com.elvoro.stealthmobile.util.LocalFileUtils;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesManagerActivityTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** What live view made: one capture and one record of a channel, through the app's RealPlay. */
	static class LiveFiles {
		/**
		 * picture and pictureThumbnail share one base name, record is found by scanning the
		 * records folder, and recordThumbnail is derived from the record's base name.
		 */
		String picture, pictureThumbnail, record, recordThumbnail;
	}

	/**
	 * Opens live view of a DVR stand-in channel with the app's RealPlay, captures a picture as live
	 * view does (LiveControl.requestPicShot) and records for recordMs (RecordManager's names).
	 */
	static LiveFiles liveCaptureAndRecord(String deviceName, int channelNo, long recordMs) throws Exception {
		int user = HCNetSDK.getInstance().NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345",
				new NET_DVR_DEVICEINFO_V30());
		// A negative user handle means the login failed.
		assertTrue(user >= 0);
		RealPlay play = new RealPlay();
		assertTrue(play.startPlay(user, 0, channelNo, 0,
				new SurfaceView(GlobalApplication.getInstance()).getHolder()));
		// Frames are ready once the play action has finished and a play port is assigned.
		TestApp.waitFor("live frames", () -> play.isPlayActionFinish() && play.getPlayPort() >= 0);
		LiveFiles files = new LiveFiles();
		// One formatted name serves for both the picture and its thumbnail, pairing them by name.
		String name = LocalFileUtils.getFormatedFileName(deviceName, channelNo);
		files.picture = LocalFileUtils.getCaptureFileFullPath(name, true);
		files.pictureThumbnail = LocalFileUtils.getThumbnailsFileFullPath(name, true);
		// The capture is retried every 20 ms for up to 5 s, failing the test if it never succeeds.
		long end = System.currentTimeMillis() + 5000;
		while (!play.capturePictrue(files.picture, files.pictureThumbnail)) {
			assertTrue("capture", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// The folder is listed before recording so the new file can be found by difference. list()
		// may give null when the folder is missing, which the loop below allows for.
		String[] before = recordFolder().list();
		// the phone's storage: mounted, 1 GB free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 262144 blocks of the shadow's 4096 bytes make the 1 GB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		// Record exceptions and stop events are ignored here.
		play.getRecordManager().setRecordExceptionListener(new RecordManager.IRecordExceptionListener() {
			public void OnRecordExceptionCallback(RecordManager.RecordException status) {
			}

			public void onStopRecord() {
			}
		});
		assertTrue(play.startSave(deviceName, channelNo));
		// The record's length is the wall-clock sleep between startSave and stopSave.
		Thread.sleep(recordMs);
		play.stopSave();
		play.stopPlay();
		HCNetSDK.getInstance().NET_DVR_Logout_V30(user);
		// If several new files appear, the last one listed wins. If none appears, files.record
		// stays null and the File constructor below throws.
		for (String f : recordFolder().list()) {
			if (before == null || !java.util.Arrays.asList(before).contains(f)) {
				files.record = new File(recordFolder(), f).getAbsolutePath();
			}
		}
		// Strips only the last extension: "a.b.mp4" gives "a.b".
		String base = new File(files.record).getName().replaceFirst("\\.[^.]*$", "");
		files.recordThumbnail = LocalFileUtils.getThumbnailsFileFullPath(base, true);
		return files;
	}

	static File recordFolder() {
		return new File(LocalFileUtils.getFolderPath(LocalFileUtils.RECORD_FOLDER, true));
	}

	/** Sets a file's time back by days (as if made then). */
	static void ageFile(String path, int days) {
		File f = new File(path);
		// 24L keeps the product in long arithmetic; one day is 86400000 ms. setLastModified must
		// succeed.
		assertTrue(f.setLastModified(f.lastModified() - days * 24L * 3600 * 1000));
	}

	/** From the app's start (second run) through the side menu to the pictures and records screen. */
	static ActivityController<ImagesManagerActivity> openImagesManager() {
		// The first launch, then marking the process as not running, makes the second launch take
		// the path of a second run.
		TestApp.launch();
		GlobalApplication.getInstance().setProcessRunning(false);
		Activity live = TestApp.launch();
		live.findViewById(R.id.menu_picture_video_manager).performClick();
		// Builds the screen from the intent the menu click started, and setup() takes it through
		// create, start and resume.
		ActivityController<ImagesManagerActivity> c = Robolectric.buildActivity(ImagesManagerActivity.class,
				shadowOf(live).getNextStartedActivity()).setup();
		return c;
	}

	/**
	 * Depth-first, collecting every GridView in tree order without searching inside a GridView.
	 */
	static List<GridView> grids(View v, List<GridView> out) {
		if (v instanceof GridView) {
			out.add((GridView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				grids(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	static List<String> dates(ExpandableListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			// Group views are built fresh with a null convertView, and only their date text is
			// read.
			View g = list.getExpandableListAdapter().getGroupView(i, true, null, list);
			out.add(((TextView) g.findViewById(R.id.images_date_textview)).getText().toString());
		}
		return out;
	}

	static void tapCell(GridView grid, int position) {
		// The cell view built here is passed with its position as both position and id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	static Toolbar.ActionImageButton toolbarButton(View v, Toolbar.ACTION_ENUM action) {
		// Depth-first search returning the first toolbar button with the given action, or null
		// when there is none.
		if (v instanceof Toolbar.ActionImageButton
				&& ((Toolbar.ActionImageButton) v).getItemData().getActionID() == action) {
			return (Toolbar.ActionImageButton) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Toolbar.ActionImageButton b = toolbarButton(((ViewGroup) v).getChildAt(i), action);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static void confirmLatestDialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The latest dialog must be on show. After the positive click the test waits until it is
		// dismissed.
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor("dialog closed", () -> !dialog.isShowing());
	}

	@Test
	public void browseByDateThenSelectAndDeleteInEditMode() throws Exception {
		// The screen opens before any file exists, so its list starts empty.
		ActivityController<ImagesManagerActivity> c = openImagesManager();
		LiveFiles yesterday = liveCaptureAndRecord("Front_Gate", 1, 300);
		ageFile(yesterday.picture, 1);
		ageFile(yesterday.record, 1);
		LiveFiles today = liveCaptureAndRecord("Front_Gate", 2, 300);
		ImagesManagerActivity activity = c.get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.images_listview);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		// back to the screen: the reload's background part is over, the list on show is unchanged
		// until the UI thread takes the result
		c.pause().stop().restart().start();
		CountDownLatch loaded = new CountDownLatch(1);
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so this latch counts down
		// only after every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(60, TimeUnit.SECONDS));
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		// Resuming lets the UI thread take the loaded result. The wait then needs two day groups,
		// each with a grid.
		c.resume();
		TestApp.waitFor("two days", () -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 2 && grids(list, new ArrayList<GridView>()).size() == 2);

		// newest day first, newest file first, each cell with its thumbnail and a video badge for records
		String todayDate = String.format("%tF", new File(today.picture).lastModified());
		String yesterdayDate = String.format("%tF", new File(yesterday.picture).lastModified());
		assertEquals(java.util.Arrays.asList(todayDate, yesterdayDate), dates(list));
		GridView todayGrid = grids(list, new ArrayList<GridView>()).get(0);
		assertEquals(2, todayGrid.getAdapter().getCount());
		// The record was made after the picture, so it comes first as the newer file.
		assertEquals(today.record, ((Image) todayGrid.getAdapter().getItem(0)).getImagePath());
		assertEquals(today.picture, ((Image) todayGrid.getAdapter().getItem(1)).getImagePath());
		View recordCell = todayGrid.getAdapter().getView(0, null, todayGrid);
		ImageView thumb = (ImageView) recordCell.findViewById(R.id.images_thumbnail_item_imageview);
		TestApp.waitFor("thumbnail", () -> thumb.getDrawable() != null);
		// The thumbnail is decoded at 88 px wide, and only records show the video badge.
		assertEquals(88, thumb.getDrawable().getIntrinsicWidth());
		assertEquals(View.VISIBLE, recordCell.findViewById(R.id.images_thumbnail_item_video_bg_imageview).getVisibility());

		// edit: select yesterday's two files, delete after confirming
		activity.findViewById(R.id.base_right_button).performClick();
		GridView yesterdayGrid = grids(list, new ArrayList<GridView>()).get(1);
		tapCell(yesterdayGrid, 0);
		tapCell(yesterdayGrid, 1);
		TextView title = activity.getTitleView();
		assertEquals(activity.getString(R.string.kImageManage) + "(2)", title.getText().toString());
		toolbarButton(activity.getWindow().getDecorView(), Toolbar.ACTION_ENUM.DELETE_IMAGE).performClick();
		confirmLatestDialog();
		// Deleting both of yesterday's files drops that day. The picture's thumbnail goes with
		// them, while today's files stay.
		TestApp.waitFor("one day left", () -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(java.util.Arrays.asList(todayDate), dates(list));
		assertFalse(new File(yesterday.picture).exists());
		assertFalse(new File(yesterday.pictureThumbnail).exists());
		assertFalse(new File(yesterday.record).exists());
		assertTrue(new File(today.picture).exists());
		assertEquals(activity.getString(R.string.kImageManage) + "(0)", title.getText().toString());
	}
}
