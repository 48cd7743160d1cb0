package com.elvoro.stealthmobile.playback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.component.TimeBar;
import com.elvoro.stealthmobile.component.Toolbar;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.playback.widgets.WheelView;
import com.elvoro.stealthmobile.sysconfig.CheckUpdates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback as a user drives it: the side menu, the channel and time list, the wheel picker, the
 * playback screen and its toolbar and time bar, against the simulated DVR and player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWindowSurface.class)
public class PlayBackJobsTest {

	@Before
	public void setUp() {
		TestApp.reset();
		System.clearProperty("stub.dvr.password");
	}

	/** Stores a DVR with 4 analog channels, starts the app and opens the channel list from playback. */
	private static Activity openChannelList() {
		Context app = RuntimeEnvironment.getApplication();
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
		list.performItemClick(list.getChildAt(row), row, row - 1);
		Activity picker = TestApp.startNext(channels);
		WheelView wheel = picker.findViewById(wheelId);
		wheel.setCurrentItem(wheel.getCurrentItem() + delta);
		((View) picker.findViewById(R.id.date_time_picker_layout).getParent()).performClick();
		ShadowActivity shadow = shadowOf(picker);
		assertTrue(picker.isFinishing());
		shadowOf(channels).receiveResult(shadowOf(channels).getNextStartedActivityForResult().intent,
				shadow.getResultCode(), shadow.getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Opens the device row and picks its first channel, then Start; returns the playback screen. */
	private static Activity startFirstChannel(Activity channels) {
		ExpandableListView list = channels.findViewById(R.id.channel_expandablelistview);
		list.performItemClick(list.getChildAt(3), 3, 2);
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getChildAt(4), 4, 0);
		ShadowLooper.idleMainLooper();
		channels.findViewById(R.id.base_underbar_center_button).performClick();
		Activity playback = TestApp.startNext(channels);
		TextView info = playback.findViewById(R.id.liveview_liveinfo_textview);
		TestApp.waitFor("playback to open", () -> !info.getText().toString().contains("…"));
		return playback;
	}

	private static String rowText(Activity channels, int row) {
		ExpandableListView list = channels.findViewById(R.id.channel_expandablelistview);
		return ((TextView) list.getChildAt(row).findViewById(R.id.playback_start_end_time)).getText().toString();
	}

	private static View toolbarButton(Activity playback, Toolbar.ACTION_ENUM action) {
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
		return TimeBarShowInfo.createTimeString(new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)});
	}

	@Test
	public void pickChannelAndTimeThenPlayAndControl() {
		Activity channels = openChannelList();
		// start one day earlier: the range would be 4 days, so the end follows to start + 3 days
		int[] t = TimeBarShowInfo.getDefualtSearchTime()[0];
		Calendar start = new GregorianCalendar(t[0], t[1] - 1, t[2], t[3], t[4]);
		pickTime(channels, 1, R.id.day_picker_view, -1);
		start.add(Calendar.DAY_OF_MONTH, -1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 3);
		assertEquals(minute(start), rowText(channels, 1));
		assertEquals(minute(end), rowText(channels, 2));

		Activity playback = startFirstChannel(channels);
		TextView info = playback.findViewById(R.id.liveview_liveinfo_textview);
		assertFalse(info.getText().toString(), info.getText().toString().contains("["));
		TimeBar bar = playback.findViewById(R.id.timebar_control);
		TimeBar landBar = playback.findViewById(R.id.landscape_timebar_control);
		// the DVR records one-hour files: the bars start at the first span, the range start
		long first = bar.getCurrentTime().getTimeInMillis();
		assertEquals(start.getTimeInMillis() / 60000, first / 60000);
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
		float pxPerHour = 80 * playback.getResources().getDisplayMetrics().density;
		long down = android.os.SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int i = 1; i <= 10; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 300 - pxPerHour * i / 10, y, 0));
		}
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 300 - pxPerHour, y, 0));
		long picked = bar.getCurrentTime().getTimeInMillis();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the ruler comes to rest
		assertTrue(picked > target - 20 * 60 * 1000L);
		TimeBarShowInfo shown = ((PlayBackActivity) playback).getPlayBackControl().getCurrentWindowStruct()
				.getTimeBarShowInfo();
		TestApp.waitFor("playback from the picked time", () -> play.isPlaying()
				&& Math.abs(shown.getScrollTime() - picked) < 1000L);

		toolbarButton(playback, Toolbar.ACTION_ENUM.STOP_ALL).performClick();
		TestApp.waitFor("stop", () -> !play.isPlaying());
	}

	@Test
	public void failuresShowTheirMessage() {
		// a range with no recording: the search's message, nothing plays
		Activity channels = openChannelList();
		pickTime(channels, 1, R.id.month_picker_view, -1);
		Activity playback = startFirstChannel(channels);
		TextView info = playback.findViewById(R.id.liveview_liveinfo_textview);
		assertEquals("dvr-Camera 01 [" + playback.getString(R.string.kErrorPlaybackNoRecording) + "]",
				info.getText().toString());

		// no free player: the stream comes but no player opens, a failure (8011), not a success
		for (int i = 0; i < 32; i++) {
			org.MediaPlayer.PlayM4.Player.getInstance().getPort();
		}
		playback.findViewById(R.id.base_right_button).performClick();
		channels = TestApp.startNext(playback);
		pickTime(channels, 1, R.id.month_picker_view, 1);
		playback = startFirstChannel(channels);
		TextView failed = playback.findViewById(R.id.liveview_liveinfo_textview);
		assertTrue(failed.getText().toString(), failed.getText().toString().startsWith("dvr-Camera 01 ["));
		assertFalse(((PlayBackActivity) playback).getPlayBackControl().getCurrentWindowStruct().getPlayBack()
				.isPlaying());
	}
}
