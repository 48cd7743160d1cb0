package com.elvoro.stealthmobile.playback;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.component.CustomScrollView;
import com.elvoro.stealthmobile.component.PlayBackLandscapeToolBar;
import com.elvoro.stealthmobile.component.TimeBar;
import com.elvoro.stealthmobile.component.Toolbar;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.playback.widgets.WheelView;
import com.elvoro.stealthmobile.realplay.WindowStruct;
import com.elvoro.stealthmobile.sysconfig.CheckUpdates;
import com.elvoro.stealthmobile.util.LocalFileUtils;

import org.MediaPlayer.PlayM4.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback as a user drives it: the side menu, the channel and time list, the wheel picker, the
 * playback screen and its toolbar and time bar, against the simulated DVR and player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackJobsTest {

	@Before
	public void setUp() {
		TestApp.reset();
		// A test may set this for the stub DVR, so it is cleared to keep it from carrying into the
		// next test.
		System.clearProperty("stub.dvr.password");
	}

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** Stores a DVR with 4 analog channels, starts the app and opens the channel list from playback. */
	private static Activity openChannelList() {
		Context app = RuntimeEnvironment.getApplication();
		// Records the current version as already run, so the launch below lands on live view
		// rather than the guide.
		app.getSharedPreferences("system_config", Context.MODE_PRIVATE).edit()
				.putInt("current_version_code", CheckUpdates.getCurVersionCode(app)).commit();
		GlobalAppManager.getInstance().initDB(app);
		DeviceInfo device = new DeviceInfo("dvr", "", 1, "127.0.0.1", 8000, "admin", "12345");
		device.setAnalogChannelCount(4);
		assertTrue(GlobalAppManager.getInstance().getDeviceManager().addDevice(device));
		GlobalAppManager.getInstance().getDeviceList().clear();
		Activity live = TestApp.launch();
		live.findViewById(R.id.menu_playback).performClick();
		Activity playback = TestApp.startNext(live);
		playback.findViewById(R.id.base_right_button).performClick();
		return TestApp.startNext(playback);
	}

	/** Taps a time row (flat position 1 or 2), turns one wheel by delta and taps outside the wheels. */
	private static void pickTime(Activity channels, int row, int wheelId, int delta) {
		ExpandableListView list = channels.findViewById(R.id.channel_expandablelistview);
		// Flat position 1 is the start time row and 2 the end time row. The id passed is row - 1,
		// so 0 or 1.
		list.performItemClick(list.getChildAt(row), row, row - 1);
		Activity picker = TestApp.startNext(channels);
		WheelView wheel = picker.findViewById(wheelId);
		wheel.setCurrentItem(wheel.getCurrentItem() + delta);
		((View) picker.findViewById(R.id.date_time_picker_layout).getParent()).performClick();
		ShadowActivity shadow = shadowOf(picker);
		assertTrue(picker.isFinishing());
		// Robolectric does not pass results between activities. The result goes back by hand with
		// the intent that started the picker, then the looper runs so the rows update.
		shadowOf(channels).receiveResult(shadowOf(channels).getNextStartedActivityForResult().intent,
				shadow.getResultCode(), shadow.getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Opens the device row and picks its first channel, then Start; returns the playback screen. */
	private static Activity startFirstChannel(Activity channels) {
		return startFirstChannelControlled(channels).get();
	}

	/** As startFirstChannel, keeping the playback screen's controller for its lifecycle. */
	private static ActivityController<PlayBackActivity> startFirstChannelControlled(Activity channels) {
		// the playback screen below comes back and searches
		ActivityController<PlayBackActivity> controller =
				TestApp.controller((PlayBackActivity) TestApp.startFirstChannel(channels));
		// Starting playback destroys the channel list.
		assertTrue(channels.isDestroyed());
		TextView info = controller.get().findViewById(R.id.liveview_liveinfo_textview);
		// The info text holds "…" until playback has opened.
		TestApp.waitFor("playback to open", () -> !info.getText().toString().contains("…"));
		return controller;
	}

	/** Drags a time bar by dx pixels and lets go; the ruler then comes to rest. */
	private static void drag(TimeBar bar, float dx) {
		long down = SystemClock.uptimeMillis();
		// The drag runs at mid height from x = 300 in ten even moves 20 ms apart. It is released
		// at the final x at 400 ms.
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int i = 1; i <= 10; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 300 + dx * i / 10, y, 0));
		}
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 300 + dx, y, 0));
	}

	/** A finger's tap on a view, through the screen's window. */
	private static void tap(Activity activity, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		View decor = activity.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Two fingers spread apart on a view. */
	private static void pinchOut(View v) {
		long t = SystemClock.uptimeMillis();
		float cx = v.getWidth() / 2f;
		float cy = v.getHeight() / 2f;
		v.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 1, cx, cy, 0));
		// The second finger goes down as pointer index 1, encoded in the action.
		v.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, 40));
		for (int i = 1; i <= 10; i++) {
			// The fingers start 80 px apart and spread by 20 px per step to 280 px.
			v.dispatchTouchEvent(pinch(t + 20 * i, MotionEvent.ACTION_MOVE, 2, cx, cy, 40 + 10 * i));
		}
		v.dispatchTouchEvent(pinch(t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, 140));
		v.dispatchTouchEvent(pinch(t + 260, MotionEvent.ACTION_UP, 1, cx, cy, 140));
	}

	private static MotionEvent pinch(long t, int action, int fingers, float cx, float cy, float half) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -half : half);
			coords[i].y = cy;
		}
		// The full obtain form is needed for several pointers. Meta and button state, device, edge
		// flags, source and flags are all 0, and the precisions are 1.
		return MotionEvent.obtain(t, t, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The host's storage: a mounted card with room, and a media player that knows the shutter sound. */
	private static void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 200000 blocks each of total, free and available space, so a capture or clip never runs
		// out of room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 200000, 200000);
		// Every source reports 200 ms, so the shutter sound loads.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	private static String rowText(Activity channels, int row) {
		ExpandableListView list = channels.findViewById(R.id.channel_expandablelistview);
		return ((TextView) list.getChildAt(row).findViewById(R.id.playback_start_end_time)).getText().toString();
	}

	private static View toolbarButton(Activity playback, Toolbar.ACTION_ENUM action) {
		// The toolbar's first child holds the items, and each item holds its button as its first
		// child.
		ViewGroup items = (ViewGroup) ((ViewGroup) playback.findViewById(R.id.base_toolbar)).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			Toolbar.ActionImageButton b = (Toolbar.ActionImageButton) ((ViewGroup) items.getChildAt(i)).getChildAt(0);
			if (b.getItemData().getActionID() == action) {
				return b;
			}
		}
		throw new AssertionError(action);
	}

	private static String minute(Calendar c) {
		// Calendar months count from 0, while the time string takes 1 to 12.
		return TimeBarShowInfo.createTimeString(new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)});
	}

	@Test
	public void pickChannelAndTimeThenPlayAndControl() throws Exception {
		Activity channels = openChannelList();
		// start one day earlier: the range would be 4 days, so the end follows to start + 3 days
		int[] t = TimeBarShowInfo.getDefualtSearchTime()[0];
		// The default search time is [year, month, day, hour, minute] with a 1-based month, hence
		// t[1] - 1.
		Calendar start = new GregorianCalendar(t[0], t[1] - 1, t[2], t[3], t[4]);
		pickTime(channels, 1, R.id.day_picker_view, -1);
		start.add(Calendar.DAY_OF_MONTH, -1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 3);
		assertEquals(minute(start), rowText(channels, 1));
		assertEquals(minute(end), rowText(channels, 2));

		// pull the list down to refresh it, then pick the device by its box: its first channel
		ExpandableListView list = channels.findViewById(R.id.channel_expandablelistview);
		Object before = list.getExpandableListAdapter();
		long down = SystemClock.uptimeMillis();
		// A slow pull down from y = 10 to y = 610 in 60 px steps.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 100, 10 + 60 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, 100, 610, 0));
		// A refresh sets a new adapter, so the wait checks for a different instance.
		TestApp.waitFor("the list refreshed", () -> list.getExpandableListAdapter() != before);
		ShadowLooper.idleMainLooper();
		// Child 3 is the device row. Its box selects the device's first channel, channel 1.
		list.getChildAt(3).findViewById(R.id.playback_channel_listitem_state_imageview).performClick();
		assertEquals(1, GlobalAppManager.getInstance().getPlayBackSelectedItem().getChannelNo());

		ActivityController<PlayBackActivity> controller = startFirstChannelControlled(channels);
		PlayBackActivity playback = controller.get();
		TextView info = playback.findViewById(R.id.liveview_liveinfo_textview);
		// A failure shows its message in brackets after the name, so no "[" means no error.
		assertFalse(info.getText().toString(), info.getText().toString().contains("["));
		TimeBar bar = playback.findViewById(R.id.timebar_control);
		TimeBar landBar = playback.findViewById(R.id.landscape_timebar_control);
		// the DVR records one-hour files: the bars start at the first span, the range start
		long first = bar.getCurrentTime().getTimeInMillis();
		// The bar starts at the range start, checked to the minute.
		assertEquals(start.getTimeInMillis() / 60000, first / 60000);
		// Both the portrait and the landscape bar advance with playback.
		TestApp.waitFor("the time to move", () -> bar.getCurrentTime().getTimeInMillis() > first + 1000
				&& landBar.getCurrentTime().getTimeInMillis() > first + 1000);

		// sound is on after a search; one tap turns it off in the player too
		PlayBack play = ((PlayBackActivity) playback).getPlayBackControl().getCurrentWindowStruct().getPlayBack();
		assertTrue(play.isSoundOpen());
		toolbarButton(playback, Toolbar.ACTION_ENUM.SOUND).performClick();
		TestApp.waitFor("sound off", () -> !play.isSoundOpen());

		toolbarButton(playback, Toolbar.ACTION_ENUM.PLAY_PAUSE).performClick();
		TestApp.waitFor("pause", () -> play.getPlayBackStatus() == PlayBack.STAT_PAUSE);
		toolbarButton(playback, Toolbar.ACTION_ENUM.PLAY_PAUSE).performClick();
		TestApp.waitFor("resume", () -> play.getPlayBackStatus() == PlayBack.STAT_PLAY);

		// drag the ruler an hour on (less the touch slop) and let go: playback reopens there
		long target = bar.getCurrentTime().getTimeInMillis() + 3600 * 1000L;
		// A negative dx pulls the ruler left, toward later times. 80 dp is turned into pixels by
		// the density.
		drag(bar, -80 * playback.getResources().getDisplayMetrics().density);
		long picked = bar.getCurrentTime().getTimeInMillis();
		// One second lets the ruler settle before the reopen is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the ruler comes to rest
		// Allows up to 20 minutes short of the hour for the touch slop. No upper bound is checked.
		assertTrue(picked > target - 20 * 60 * 1000L);
		TimeBarShowInfo shown = ((PlayBackActivity) playback).getPlayBackControl().getCurrentWindowStruct()
				.getTimeBarShowInfo();
		TestApp.waitFor("playback from the picked time", () -> play.isPlaying()
				&& Math.abs(shown.getScrollTime() - picked) < 1000L);
		TestApp.waitFor("the time to move on from there", () -> bar.getCurrentTime().getTimeInMillis() > picked + 1000);

		// capture: a JPEG of the frame in the pictures folder, its path shown on the screen
		mountCard();
		toolbarButton(playback, Toolbar.ACTION_ENUM.CAPTURE_PIC).performClick();
		TextView captured = playback.findViewById(R.id.capture_pic_toast_txt);
		TestApp.waitFor("the picture", () -> captured.isShown() && captured.getText().length() > 0);
		File picture = new File(captured.getText().toString());
		assertEquals(LocalFileUtils.getFolderPath(LocalFileUtils.PICTURE_FOLDER, false), picture.getParent());
		byte[] jpeg = Files.readAllBytes(picture.toPath());
		// A JPEG file starts with the bytes FF D8.
		assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));

		// record: a clip that grows while recording and stops growing at the second tap
		View record = toolbarButton(playback, Toolbar.ACTION_ENUM.RECORD);
		record.performClick();
		assertTrue(record.isSelected());
		File[] clips = new File(LocalFileUtils.getFolderPath(LocalFileUtils.RECORD_FOLDER, false)).listFiles();
		// Exactly one file: the folder holds only this clip.
		assertEquals(1, clips.length);
		long early = clips[0].length();
		// More than 20000 bytes of growth shows data is still being written.
		TestApp.waitFor("the clip to grow", () -> clips[0].length() > early + 20000);
		record.performClick();
		assertFalse(record.isSelected());
		long length = clips[0].length();
		long now = bar.getCurrentTime().getTimeInMillis();
		TestApp.waitFor("playback to go on", () -> bar.getCurrentTime().getTimeInMillis() > now + 1000);
		// After the second tap the clip stays the same size while playback goes on.
		assertEquals(length, clips[0].length());

		// zoom: with enlarge on, spreading two fingers enlarges the picture; off, it is back
		WindowStruct window = playback.getPlayBackControl().getCurrentWindowStruct();
		CustomScrollView zoom = window.getPlayViewItemContainer().getCustomScrollView();
		View surface = window.getPlayViewItemContainer().getSurfaceView();
		// The width at normal size, to compare against after the pinch and after enlarge is turned
		// off.
		int width = surface.getLayoutParams().width;
		View enlarge = toolbarButton(playback, Toolbar.ACTION_ENUM.ENLARGE);
		enlarge.performClick();
		assertTrue(zoom.isZoom() && enlarge.isSelected());
		pinchOut(zoom);
		assertTrue(surface.getLayoutParams().width + " > " + width, surface.getLayoutParams().width > width);
		enlarge.performClick();
		assertFalse(zoom.isZoom() || enlarge.isSelected());
		assertEquals(width, surface.getLayoutParams().width);

		// landscape: the portrait bar goes, the landscape bar shows and its buttons work
		RuntimeEnvironment.setQualifiers("+land");
		// Builds the new configuration from the qualifiers just set, so the screen gets a real
		// orientation change.
		controller.configurationChange(new Configuration(playback.getApplication().getResources().getConfiguration()));
		// 100 ms lets the new layout settle before visibility is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, playback.findViewById(R.id.playback_controlbar).getVisibility());
		PlayBackLandscapeToolBar landToolBar = playback.findViewById(R.id.playback_landscape_toolbar);
		assertTrue(landToolBar.isShown());
		// Goes through the window's decor so the touch takes the same path as a finger, not just
		// performClick.
		tap(playback, landToolBar.getPausePlayButton());
		TestApp.waitFor("pause from the landscape bar", () -> play.getPlayBackStatus() == PlayBack.STAT_PAUSE
				&& landToolBar.getPausePlayButton().isSelected());
		tap(playback, landToolBar.getPausePlayButton());
		TestApp.waitFor("resume from the landscape bar", () -> play.getPlayBackStatus() == PlayBack.STAT_PLAY);
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(playback.getApplication().getResources().getConfiguration()));
		assertEquals(View.VISIBLE, playback.findViewById(R.id.playback_controlbar).getVisibility());
		assertFalse(landToolBar.isShown());

		toolbarButton(playback, Toolbar.ACTION_ENUM.STOP_ALL).performClick();
		TestApp.waitFor("stop", () -> !play.isPlaying() && window.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE);
	}

	@Test
	public void failuresShowTheirMessage() {
		// a range with no recording: the search's message, nothing plays
		Activity channels = openChannelList();
		// One month back gives a range with no recordings.
		pickTime(channels, 1, R.id.month_picker_view, -1);
		Activity playback = startFirstChannel(channels);
		TextView info = playback.findViewById(R.id.liveview_liveinfo_textview);
		assertEquals("dvr-Camera 01 [" + playback.getString(R.string.kErrorPlaybackNoRecording) + "]",
				info.getText().toString());

		// a range with recordings plays; the channel list in front stops it
		playback.findViewById(R.id.base_right_button).performClick();
		channels = TestApp.startNext(playback);
		pickTime(channels, 1, R.id.month_picker_view, 1);
		ActivityController<PlayBackActivity> controller = startFirstChannelControlled(channels);
		// The same playback screen comes back; it is not created again.
		assertSame(playback, controller.get());
		WindowStruct window = controller.get().getPlayBackControl().getCurrentWindowStruct();
		PlayBack play = window.getPlayBack();
		TextView text = window.getPlayViewItemContainer().getWindowInfoText();
		assertTrue(text.getText().toString(), play.isPlaying());
		KeyguardManager keyguard = (KeyguardManager) playback.getSystemService(Context.KEYGUARD_SERVICE);
		// While playback plays, the lock screen is held off.
		assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		controller.get().findViewById(R.id.base_right_button).performClick();
		TestApp.startNext(controller.get());
		// Robolectric moves this screen's lifecycle only through its controller, so it is paused
		// and stopped by hand.
		controller.pause().stop();
		TestApp.waitFor("stop", () -> !play.isPlaying());
		// the lock screen is back while playback is away, and off again when it returns
		assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());

		// back with no free player: the stream comes but no player opens, a failure (8011), not a
		// success, and the window offers a refresh
		List<Integer> taken = new ArrayList<>();
		// Takes every player port until getPort returns a negative value. The ports are kept to be
		// freed later.
		for (int port; (port = Player.getInstance().getPort()) >= 0; ) {
			taken.add(port);
		}
		// The return to the front, with no port to open a player.
		controller.restart().resume();
		assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		View refresh = window.getPlayViewItemContainer().getRefreshImageView();
		TestApp.waitFor("the failure", () -> refresh.getVisibility() == View.VISIBLE);
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("dvr-Camera 01 ["));
		assertFalse(play.isPlaying());

		// with a player free again, the refresh plays on
		for (int port : taken) {
			Player.getInstance().freePort(port);
		}
		refresh.performClick();
		View progress = window.getPlayViewItemContainer().getProgressBar();
		TestApp.waitFor("playback again", () -> play.isPlaying() && progress.getVisibility() != View.VISIBLE
				&& text.getText().toString().startsWith("dvr-Camera 01") && !text.getText().toString().contains("["));

		// the chosen channel's device removed meanwhile: Start asks for a channel again
		controller.get().findViewById(R.id.base_right_button).performClick();
		channels = TestApp.startNext(controller.get());
		// The selected device is removed while the channel list is open, so Start finds no valid
		// channel.
		GlobalAppManager.getInstance().getDeviceManager()
				.removeDevice(GlobalAppManager.getInstance().getPlayBackSelectedItem().getDeviceID());
		channels.findViewById(R.id.base_underbar_center_button).performClick();
		assertEquals(channels.getString(R.string.kSelectAtLeastOneChannel), ShadowToast.getTextOfLatestToast());
		// Start opens nothing when the channel is gone.
		assertEquals(null, shadowOf(channels).getNextStartedActivity());
	}
}
