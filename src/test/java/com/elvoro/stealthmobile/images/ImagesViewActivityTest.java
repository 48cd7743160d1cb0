/*
 * Robolectric tests of the full-screen viewer and the local player, reusing the helpers and
 * live-made files of ImagesManagerActivityTest. touch and down build multi-pointer MotionEvents on
 * a private clock. mDownTime marks the start of each gesture and mTime advances with every event,
 * so double taps and drags carry believable timing. The first test covers swiping, zooming,
 * panning and deleting a picture. The second plays a record, pauses it, captures a frame, seeks
 * near the end and returns to the viewer.
 */
package com.elvoro.stealthmobile.images;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.elvoro.stealthmobile.images.ImagesManagerActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesViewActivityTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** The manager screen with what live view made on two channels: record 2, picture 2, record 1, picture 1. */
	private ImagesManagerActivity managerWithLiveFiles(List<LiveFiles> made, long recordMs) throws Exception {
		// The screen opens before the files are made. The lifecycle replay below then makes it
		// reload and show all four cells in one grid.
		org.robolectric.android.controller.ActivityController<ImagesManagerActivity> c = openImagesManager();
		made.add(liveCaptureAndRecord("Front_Gate", 1, recordMs));
		made.add(liveCaptureAndRecord("Front_Gate", 2, recordMs));
		c.pause().stop().restart().start().resume();
		ExpandableListView list = (ExpandableListView) c.get().findViewById(R.id.images_listview);
		TestApp.waitFor("grid", () -> grids(list, new ArrayList<GridView>()).size() == 1
				&& grids(list, new ArrayList<GridView>()).get(0).getAdapter().getCount() == 4);
		return c.get();
	}

	private static GridView grid(Activity manager) {
		return grids(manager.findViewById(R.id.images_listview), new ArrayList<GridView>()).get(0);
	}

	/**
	 * Time of the last synthesized event, in uptime milliseconds.
	 */
	private long mTime;

	private void touch(View v, int action, float... xy) {
		// Each event comes 10 ms after the one before it.
		mTime += 10;
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Pointer ids follow the order of the coordinate pairs. metaState, buttonState, device,
		// edge flags, source and flags are 0, and the precisions are 1.
		MotionEvent e = MotionEvent.obtain(mDownTime, mTime, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private long mDownTime;

	private void down(View v, float x, float y) {
		// A gesture starts at least 100 ms after the last event and never before the current
		// uptime. With the clock still, a double tap's second down comes about 110 ms after the
		// first up.
		mTime = Math.max(mTime, SystemClock.uptimeMillis()) + 100;
		mDownTime = mTime;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
	}

	private ImageViewTouch shownImage(ImagesViewActivity viewer) {
		View pager = viewer.findViewById(R.id.images_viewpager);
		for (int i = 0; i < ((android.view.ViewGroup) pager).getChildCount(); i++) {
			View page = ((android.view.ViewGroup) pager).getChildAt(i);
			// The page whose left edge matches the pager's scroll offset is the one on show.
			if (page.getLeft() - pager.getScrollX() == 0) {
				return (ImageViewTouch) page.findViewById(R.id.images_view_imageview);
			}
		}
		throw new AssertionError("no page on show");
	}

	private static float[] values(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		return v;
	}

	@Test
	public void pictureFullScreenSwipeZoomPanAndDelete() throws Exception {
		List<LiveFiles> made = new ArrayList<LiveFiles>();
		ImagesManagerActivity manager = managerWithLiveFiles(made, 200);
		tapCell(grid(manager), 1);
		ImagesViewActivity viewer;
		View pager;
		// Holding the ImageLoader instance's monitor keeps the loader's code that synchronizes on
		// it waiting until the touch has been dispatched.
		synchronized (ImageLoader.getInstance()) {
			// the loader cannot hand over the decoded picture yet: a touch comes first
			viewer = (ImagesViewActivity) TestApp.startNext(manager);
			pager = viewer.findViewById(R.id.images_viewpager);
			down(pager, 10, 10);
			touch(pager, MotionEvent.ACTION_UP, 10, 10);
		}
		TextView title = (TextView) viewer.findViewById(R.id.image_view_title);
		// Cell 1 is channel 2's picture, the second of four.
		assertEquals("2/4", title.getText().toString());
		ImageViewTouch image = shownImage(viewer);
		TestApp.waitFor("picture", () -> image.mBitmapDisplayed.getBitmap() != null);
		// The picture is decoded at its full 704 px width.
		assertEquals(704, image.mBitmapDisplayed.getBitmap().getWidth());

		float cx = pager.getWidth() / 2f, cy = pager.getHeight() / 2f;
		// a pinch opening two fingers zooms in
		down(pager, cx, cy - 60);
		// The second finger's index 1 is shifted into the pointer-index bits: 5 | (1 << 8) gives
		// 0x105.
		touch(pager, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 60, cx, cy + 60);
		for (int i = 1; i <= 6; i++) {
			// Each step moves both fingers 20 px outward, so they go from 120 px apart to 360 px
			// apart.
			touch(pager, MotionEvent.ACTION_MOVE, cx, cy - 60 - 20 * i, cx, cy + 60 + 20 * i);
		}
		assertTrue("pinched " + image.getScale(), image.getScale() > 1.5f);
		touch(pager, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 180, cx, cy + 180);
		touch(pager, MotionEvent.ACTION_UP, cx, cy - 180);
		// Idling 400 ms lets pending animations finish before zoomTo(1f) resets the scale.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		image.zoomTo(1f);

		// double tap zooms in about the tap, a drag pans, a second double tap zooms out
		for (int i = 0; i < 2; i++) {
			down(pager, cx, cy);
			touch(pager, MotionEvent.ACTION_UP, cx, cy);
		}
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		float zoomed = image.getScale();
		assertTrue("zoomed " + zoomed, zoomed > 2);
		float before = values(image.getImageViewMatrix())[Matrix.MTRANS_X];
		down(pager, cx, cy);
		for (int i = 1; i <= 5; i++) {
			touch(pager, MotionEvent.ACTION_MOVE, cx + 20 * i, cy);
		}
		touch(pager, MotionEvent.ACTION_UP, cx + 100, cy);
		// Dragging to the right raises the matrix's x translation.
		assertTrue(values(image.getImageViewMatrix())[Matrix.MTRANS_X] > before);
		for (int i = 0; i < 2; i++) {
			down(pager, cx, cy);
			touch(pager, MotionEvent.ACTION_UP, cx, cy);
		}
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(1f, image.getScale(), 0.01f);

		// a swipe to the left shows the next one
		for (int i = 0; i < 2; i++) {
			down(pager, cx, cy);
			touch(pager, MotionEvent.ACTION_UP, cx, cy);
		}
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		down(pager, pager.getWidth() - 10, cy);
		for (int i = 1; i <= 8; i++) {
			// Eight moves of one eighth of the width each take the finger from the right edge to
			// the left.
			touch(pager, MotionEvent.ACTION_MOVE, pager.getWidth() - 10 - pager.getWidth() / 8f * i, cy);
		}
		touch(pager, MotionEvent.ACTION_UP, 10, cy);
		TestApp.waitFor("next page", () -> "3/4".contentEquals(title.getText()));

		// delete the one on show after confirming
		viewer.findViewById(R.id.image_view_delete_btn).performClick();
		confirmLatestDialog();
		// The deleted item was channel 1's record at position 3. The three left keep position 3,
		// now channel 1's picture.
		assertEquals("3/3", title.getText().toString());
		assertFalse(new File(made.get(0).record).exists());
		assertEquals(3, ImagesManager.getInstance().getImageListForDate(
				String.format("%tF", new File(made.get(0).picture).lastModified())).size());
	}

	@Test
	public void recordPlaysPausesSeeksCapturesAndReturnsToTheViewer() throws Exception {
		List<LiveFiles> made = new ArrayList<LiveFiles>();
		// the host's media player knows the shutter sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ImagesManagerActivity manager = managerWithLiveFiles(made, 1500);
		// Cell 0 is channel 2's record.
		tapCell(grid(manager), 0);
		ImagesViewActivity viewer = (ImagesViewActivity) TestApp.startNext(manager);
		TestApp.waitFor("play button", () -> viewer.findViewById(R.id.images_view_play_btn) != null
				&& viewer.findViewById(R.id.images_view_play_btn).getVisibility() == View.VISIBLE);
		viewer.findViewById(R.id.images_view_play_btn).performClick();
		LocalPlayActivity player = (LocalPlayActivity) TestApp.startNext(viewer);
		assertTrue(viewer.isFinishing());
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		TextView title = (TextView) player.findViewById(R.id.localplay_navigationbar_title);
		assertEquals("1/4", title.getText().toString());
		// The 1500 ms record shows as one whole second.
		assertEquals("00:00:01", ((TextView) player.findViewById(R.id.localplay_total_time_textview)).getText().toString());
		View pause = player.findViewById(R.id.localplay_play_pause_btn);
		View sound = player.findViewById(R.id.localplay_sound_btn);
		// Sound starts selected and is turned off by one click. A selected pause button shows the
		// start-play button.
		assertTrue(sound.isSelected());
		sound.performClick();
		assertFalse(sound.isSelected());
		pause.performClick();
		assertTrue(pause.isSelected());
		assertEquals(View.VISIBLE, player.findViewById(R.id.localplay_startplaybtn).getVisibility());

		// capture while paused: the new picture is named after the record's device and channel
		player.findViewById(R.id.localplay_capture_btn).performClick();
		// The new picture is the newest file, so the record moves from position 1 to 2 of 5.
		TestApp.waitFor("capture", () -> "2/5".contentEquals(title.getText()));
		List<Image> all = new ArrayList<Image>();
		for (String day : ImagesManager.getInstance().getDateList()) {
			all.addAll(ImagesManager.getInstance().getImageListForDate(day));
		}
		assertEquals(5, all.size());
		Image capture = all.get(0);
		assertEquals(Image.ImageType.PICTURE, capture.getType());
		// The capture takes its device and channel from the record's name.
		assertTrue(capture.getName(), capture.getName().matches("Front_Gate_2_\\d+\\.jpg"));
		assertTrue(new File(capture.getThumbnailPath()).exists());

		// resume, seek near the end: playback ends and the viewer comes back at the capture
		pause.performClick();
		assertFalse(pause.isSelected());
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.localplay_progress_seekbar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		// The progress is set between start and stop tracking, as a drag would set it. Playback
		// then ends and the player opens the viewer at the record's new position.
		seekBar.setProgress(99);
		listener.onStopTrackingTouch(seekBar);
		ImagesViewActivity back = (ImagesViewActivity) TestApp.startNext(player);
		assertEquals("2/5", ((TextView) back.findViewById(R.id.image_view_title)).getText().toString());
	}
}
