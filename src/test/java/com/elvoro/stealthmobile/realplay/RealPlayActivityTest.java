/*
 * Drives live view through Robolectric the way a user would: each test stores devices and a
 * channel selection, launches the app through TestApp, then dispatches clicks, taps and multi-step
 * touch gestures to the decor view, idling the main looper after each event so posted work runs.
 * Helpers find windows by their info text and press toolbar buttons by action ID. Other helpers
 * read the SDK's private state (devices, channels, talks, alarm outputs) by reflection to check
 * what reached the DVR. setUp and tearDown reset the app and clear every stub.dvr system property
 * the tests set, so one test's DVR settings never reach the next.
 */
package com.elvoro.stealthmobile.realplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Environment;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.component.AlarmScrollBar;
import com.elvoro.stealthmobile.component.Toolbar;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.playback.PlayBack;
import com.elvoro.stealthmobile.playback.PlayBackActivity;
import com.elvoro.stealthmobile.quality.QualityExpandableListAdapter;
import com.elvoro.stealthmobile.util.FinalInfo;
import com.elvoro.stealthmobile.util.LocalFileUtils;
import com.elvoro.stealthmobile.voiceTalk.VoiceTalkManager;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Live view as a user drives it, from the app's start with a stored DVR and a stored selection:
 * the windows and their gestures, the toolbar, PTZ, quality, alarm outputs, landscape and links that drop
 * (the exit dialog: SysConfigTest).
 */
@RunWith(RobolectricTestRunner.class)
public class RealPlayActivityTest {

	@Before
	public void setUp() {
		// Each test begins from a reset TestApp, since every test stores devices and launches
		// activities of its own.
		TestApp.reset();
	}

	@After
	public void tearDown() {
		TestApp.finish();
		// System properties live for the whole JVM, so each one a test may set is cleared here
		// whether or not that test set it; clearing an unset one does nothing.
		System.clearProperty("stub.dvr.analogChannels");
		System.clearProperty("stub.dvr.port");
		System.clearProperty("stub.dvr.alarmOutputs");
		System.clearProperty("stub.dvr.linkDropMs");
	}

	/** Stores a DVR and a selection of its first channels, then starts the app: live opens on them. */
	private static RealPlayActivity openLive(int count) {
		long id = TestApp.storeDevice("Shop");
		// Pairs of device id and channel number, channels counted from 1: for count 3 the array is
		// {id, 1, id, 2, id, 3}.
		long[] selection = new long[count * 2];
		for (int i = 0; i < count; i++) {
			selection[2 * i] = id;
			selection[2 * i + 1] = i + 1;
		}
		return start(selection);
	}

	/** Stores the selection (pairs of device id and channel number) and starts the app. */
	private static RealPlayActivity start(long... selection) {
		Context app = RuntimeEnvironment.getApplication();
		GlobalAppManager manager = GlobalAppManager.getInstance();
		// The database is opened before the selection is written and closed again before the
		// launch.
		manager.initDB(app);
		// Steps by two: even indexes are device ids and odd ones channel numbers; an odd-length
		// array throws on the last pair's missing channel.
		for (int i = 0; i < selection.length; i += 2) {
			// Every channel is stored with the analog channel type.
			manager.getSelectedList().add(new SelectedItemInfo(selection[i], FinalInfo.CHANNEL_TYPE_ANALOG,
					(int) selection[i + 1]));
		}
		manager.getSelectedChannelManager().reCreateAllSelected(true);
		manager.getDbEngine().closeDB();
		// The reset comes after the selection is stored and before the launch, so the launched app
		// starts from what was stored.
		TestApp.reset();
		Activity live = TestApp.launch();
		// Returns only once window 0 plays, so every caller can assume live view is up before the
		// guide tap below.
		TestApp.waitFor("live", () -> window(live, 0).getRealPlay().isPlaying());
		// the first-run guide over live view goes with a tap
		live.findViewById(R.id.guide_goto_channel_frame).performClick();
		return (RealPlayActivity) live;
	}

	private static WindowStruct window(Activity live, int serial) {
		// Serial is the index into the live control's window list, not a camera number; camera()
		// finds a window by camera.
		return ((RealPlayActivity) live).getLiveControl().getWindowStructList().get(serial);
	}

	private static String text(WindowStruct w) {
		return w.getPlayViewItemContainer().getWindowInfoText().getText().toString();
	}

	/** The window showing that camera, or null. */
	private static WindowStruct camera(RealPlayActivity live, int no) {
		for (WindowStruct w : live.getLiveControl().getWindowStructList()) {
			// A window counts only while it plays, so a stopped window still showing the camera's
			// text gives null; the number has two digits, so camera 5 matches text starting
			// "Shop-Camera 05", and only the device named Shop matches.
			if (w.getRealPlay().isPlaying() && text(w).startsWith(String.format("Shop-Camera %02d", no))) {
				return w;
			}
		}
		return null;
	}

	private static void waitPlaying(RealPlayActivity live, int no) {
		// Polls until the camera plays in any window, whichever one that is.
		TestApp.waitFor("camera " + no, () -> camera(live, no) != null);
	}

	private static void toolbar(Activity live, Toolbar.ACTION_ENUM action) {
		// The toolbar's first child holds one container per item, each wrapping the action button
		// as its own first child.
		ViewGroup items = (ViewGroup) ((ViewGroup) live.findViewById(R.id.base_toolbar)).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			Toolbar.ActionImageButton b = (Toolbar.ActionImageButton) ((ViewGroup) items.getChildAt(i)).getChildAt(0);
			if (b.getItemData().getActionID() == action) {
				b.performClick();
				// Idles the main looper so the click's posted work has run before the caller
				// checks its effect.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// An action that is not on the toolbar fails the test at once instead of passing
		// unnoticed.
		throw new AssertionError(action);
	}

	/**
	 * Same lookup as toolbar(), but reads the button's selected state, which the tests take as the
	 * toggle being on.
	 */
	private static boolean selected(Activity live, Toolbar.ACTION_ENUM action) {
		ViewGroup items = (ViewGroup) ((ViewGroup) live.findViewById(R.id.base_toolbar)).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			Toolbar.ActionImageButton b = (Toolbar.ActionImageButton) ((ViewGroup) items.getChildAt(i)).getChildAt(0);
			if (b.getItemData().getActionID() == action) {
				return b.isSelected();
			}
		}
		throw new AssertionError(action);
	}

	/** A finger on the screen: events at screen points go through the window's views. */
	private static class Finger {
		final View root;
		/**
		 * Down time of the gesture: every event of this finger carries it, so the views see one
		 * gesture from DOWN to UP.
		 */
		final long down = SystemClock.uptimeMillis();

		Finger(Activity a, int action, float x, float y) {
			// Events go to the decor view, so they pass through the whole hierarchy as real
			// touches do, parents' interception included.
			root = a.getWindow().getDecorView();
			send(action, x, y);
		}

		Finger send(int action, float x, float y) {
			// MotionEvent.obtain takes the event from a pool, so it is recycled once dispatched.
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
			root.dispatchTouchEvent(e);
			e.recycle();
			ShadowLooper.idleMainLooper();
			return this;
		}

		Finger move(float x0, float y0, float x1, float y1) {
			// Ten steps from (x0, y0) to (x1, y1), 10 ms of looper time apart; for a 150 px drag
			// each step moves 15 px, and the start point is not sent again.
			for (int i = 1; i <= 10; i++) {
				ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
				send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
			}
			return this;
		}
	}

	private static int[] center(View v) {
		// a frame passes, so views just shown are laid out
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		int[] l = new int[2];
		v.getLocationOnScreen(l);
		// Screen coordinates of the view's middle, so Finger events land on it.
		return new int[] {l[0] + v.getWidth() / 2, l[1] + v.getHeight() / 2};
	}

	private static void tap(Activity live, WindowStruct w) {
		int[] c = center(w.getPlayViewItemContainer());
		new Finger(live, MotionEvent.ACTION_DOWN, c[0], c[1]).send(MotionEvent.ACTION_UP, c[0], c[1]);
		// 400 ms of looper time is past the platform's 300 ms double-tap timeout, so a gesture
		// detector waiting for a second tap reports a single tap.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	private static void doubleTap(Activity live, WindowStruct w) {
		int[] c = center(w.getPlayViewItemContainer());
		new Finger(live, MotionEvent.ACTION_DOWN, c[0], c[1]).send(MotionEvent.ACTION_UP, c[0], c[1]);
		// The second tap follows 100 ms after the first, well inside the double-tap timeout.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		new Finger(live, MotionEvent.ACTION_DOWN, c[0], c[1]).send(MotionEvent.ACTION_UP, c[0], c[1]);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	/** The simulated DVR's kept state of a channel (field of its private Chan). */
	private static Object chan(int no, String field) {
		// Takes the first device the SDK's private map yields, which is the single DVR in the
		// tests that call this; chans is keyed by channel number.
		Map<?, ?> devices = (Map<?, ?>) get(HCNetSDK.getInstance(), "mDevices");
		Object dvr = devices.values().iterator().next();
		return get(((Map<?, ?>) get(dvr, "chans")).get(no), field);
	}

	private static Object get(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so a field declared in a
			// superclass fails the test as an AssertionError.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A second finger 40 px right of the finger f: an event of both. */
	private static void two(Finger f, int action, int[] c) {
		// Pointer ids 0 and 1; the first stays at c and the second sits 40 px to its right on the
		// same row.
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] xy = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			xy[i].x = c[0] + 40 * i;
			xy[i].y = c[1];
		}
		// Reuses the finger's down time so the two-pointer event continues its gesture; two
		// pointers, precision 1 on both axes, touchscreen source.
		MotionEvent e = MotionEvent.obtain(f.down, SystemClock.uptimeMillis(), action, 2, p, xy, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		f.root.dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper();
	}

	/** Picks the named entry of a group of the custom quality list. */
	private static void pick(ExpandableListView list, int group, String name) {
		QualityExpandableListAdapter a = (QualityExpandableListAdapter) list.getExpandableListAdapter();
		// Expanding only changes the adapter; measuring and laying out a 300 by 2000 px list
		// creates the child views that performItemClick needs.
		list.expandGroup(group);
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 2000);
		for (int i = 0; i < a.getChildrenCount(group); i++) {
			if (a.getChild(group, i).getValueName().equals(name)) {
				// Flat positions count group headers and expanded children: with group 0 collapsed
				// and group 1 expanded, child 0 of group 1 is at position 2.
				int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, i));
				list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		throw new AssertionError(name);
	}

	/** Waits until some real time has passed, so a PTZ move runs for a while on the DVR. */
	private static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Polls the wall clock through TestApp.waitFor rather than idling the looper.
		TestApp.waitFor("time", () -> System.currentTimeMillis() >= end);
	}

	@Test
	public void windowsPagesSelectFailRefreshStopResumeAndDelete() {
		// Six channels on Shop fill a page of four and a second page of two; the seventh pair
		// belongs to the other DVR.
		System.setProperty("stub.dvr.analogChannels", "6");
		long shop = TestApp.storeDevice("Shop");
		// a second DVR, stored while it listened at 8001, and offline since
		System.setProperty("stub.dvr.port", "8001");
		long gone = TestApp.storeDevice("Gone", 8001);
		// With the property cleared before the start, nothing answers on 8001 when live opens, so
		// Gone's window fails.
		System.clearProperty("stub.dvr.port");
		RealPlayActivity live = start(shop, 1, shop, 2, shop, 3, shop, 4, shop, 5, shop, 6, gone, 1);
		for (int i = 1; i <= 4; i++) {
			waitPlaying(live, i);
		}
		LiveControl control = live.getLiveControl();
		assertTrue(control.getLiveViewGroup().isManyMode());
		// Camera 5 is on the second page, which has not opened yet.
		assertEquals(null, camera(live, 5));

		// a tap selects the window
		tap(live, camera(live, 2));
		assertTrue(camera(live, 2).getPlayViewItemContainer().getWindowLayout().isWindowSelected());
		assertEquals(control.getCurrentWindow(), camera(live, 2));

		// a swipe turns to the second page: its channels open, the first page's stop
		int[] c = center(camera(live, 2).getPlayViewItemContainer());
		new Finger(live, MotionEvent.ACTION_DOWN, c[0], c[1]).move(c[0], c[1], c[0] - 150, c[1])
				.send(MotionEvent.ACTION_UP, c[0] - 150, c[1]);
		// Pages count from 0, so 1 is the second page.
		assertEquals(1, control.getLiveViewGroup().getCurrentPage());
		waitPlaying(live, 5);
		waitPlaying(live, 6);
		// camera() gives null once camera 1's window no longer plays, whatever its text still
		// reads.
		TestApp.waitFor("page one stopped", () -> camera(live, 1) == null);

		// the offline DVR's window shows its error and the refresh icon; refresh retries
		WindowStruct failed = window(live, 6);
		View refresh = failed.getPlayViewItemContainer().getRefreshImageView();
		TestApp.waitFor("the failed window", () -> refresh.getVisibility() == View.VISIBLE);
		// Error 7 is looked up through the app's own info manager, so the shown text is checked
		// against the same string table rather than a literal.
		assertTrue(text(failed), text(failed).contains(GlobalApplication.getInstance().getInfoManager()
				.getErrorStringByID(7)));
		// The port is set again so the retry reaches the DVR; the finally clears it even if the
		// wait times out, so the rest of the test runs without it.
		System.setProperty("stub.dvr.port", "8001");
		try {
			refresh.performClick();
			TestApp.waitFor("refreshed", () -> failed.getRealPlay().isPlaying());
		} finally {
			System.clearProperty("stub.dvr.port");
		}
		assertTrue(text(failed), text(failed).startsWith("Gone-Camera 01"));
		// A successful retry hides the refresh icon again.
		assertEquals(View.GONE, refresh.getVisibility());

		// double tap: one window a page, then back to four
		doubleTap(live, camera(live, 5));
		assertFalse(control.getLiveViewGroup().isManyMode());
		// In one-window mode each window has its own page, so camera 5's window, serial 4, is on
		// page 4.
		assertEquals(4, control.getLiveViewGroup().getCurrentPage());
		doubleTap(live, camera(live, 5));
		assertTrue(control.getLiveViewGroup().isManyMode());
		// Back in four-window mode, window 4 falls on page 1 (4 / 4 = 1).
		assertEquals(1, control.getLiveViewGroup().getCurrentPage());

		// stop all, once the page's windows have opened, and resume
		TestApp.waitForLiveWindows(live);
		toolbar(live, Toolbar.ACTION_ENUM.STOP_ALL);
		TestApp.waitFor("all stopped", () -> !control.isHaveWindowLivePlaying());
		// The STOP_ALL button stays selected while everything is stopped; a second press resumes
		// and deselects it.
		assertTrue(selected(live, Toolbar.ACTION_ENUM.STOP_ALL));
		toolbar(live, Toolbar.ACTION_ENUM.STOP_ALL);
		assertFalse(selected(live, Toolbar.ACTION_ENUM.STOP_ALL));
		waitPlaying(live, 1);

		// a window dragged up past the top is deleted: the others move up, the next channel opens
		tap(live, window(live, 0));
		c = center(window(live, 0).getPlayViewItemContainer());
		Finger f = new Finger(live, MotionEvent.ACTION_DOWN, c[0], c[1]);
		// The finger stays down for 600 ms of looper time before moving, so the press is a held
		// one, not a tap or a swipe.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		f.move(c[0], c[1], c[0], c[1] - 150).send(MotionEvent.ACTION_UP, c[0], c[1] - 150);
		// Seven pairs were selected, so one fewer remains.
		assertEquals(6, GlobalAppManager.getInstance().getSelectedList().size());
		// The list shifts up: camera 2, formerly in window 1, now sits in window 0.
		assertTrue(text(window(live, 0)).startsWith("Shop-Camera 02"));
		// Window 3 held camera 4 before the shift; afterwards it takes the next selected channel,
		// camera 5.
		TestApp.waitFor("the next channel in the fourth window", () -> window(live, 3).getRealPlay().isPlaying()
				&& text(window(live, 3)).startsWith("Shop-Camera 05"));
	}

	@Test
	public void captureRecordSoundTalkAndEnlarge() {
		// Mounted storage with free blocks registered, so the capture and record paths find space
		// to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		// the host plays the shutter sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		RealPlayActivity live = openLive(1);
		WindowStruct w = window(live, 0);

		// capture: a JPEG and its thumbnail, the path shown
		toolbar(live, Toolbar.ACTION_ENUM.CAPTURE_PIC);
		TextView toast = live.findViewById(R.id.capture_pic_toast_txt);
		TestApp.waitFor("the capture message", () -> live.findViewById(R.id.realplay_capturepic_toast_frame)
				.getVisibility() == View.VISIBLE);
		// The message's text is the picture's path, so it is read straight back as a File.
		File picture = new File(toast.getText().toString());
		assertTrue(picture.getPath(), picture.length() > 0);
		// The picture sits in the Picture folder; its thumbnail has the same file name in the
		// Thumbnail folder.
		assertTrue(picture.getParentFile().equals(new File(LocalFileUtils.getFolderPath("Picture", false))));
		File thumbnail = new File(LocalFileUtils.getFolderPath("Thumbnail", false), picture.getName());
		assertTrue(thumbnail.length() > 0);
		// a second shot releases the first shot's sound player
		MediaPlayer shutter = (MediaPlayer) get(live.getLiveControl(), "mMediaPlayer");
		// Waits until the live control no longer reports a shot in progress, so the second press
		// starts a new one.
		TestApp.waitFor("the first shot done", () -> !live.getLiveControl().isStillShotPic());
		toolbar(live, Toolbar.ACTION_ENUM.CAPTURE_PIC);
		assertNotEquals(shutter, get(live.getLiveControl(), "mMediaPlayer"));
		// END is the state ShadowMediaPlayer reports once a player has been released.
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(shutter).getState());

		// record: the file grows until the button stops it
		toolbar(live, Toolbar.ACTION_ENUM.RECORD);
		assertTrue(w.getRealPlay().getRecordManager().isRecording());
		File[] records = new File(LocalFileUtils.getFolderPath("Record", false)).listFiles();
		// Exactly one file in the Record folder: the one this recording writes.
		assertEquals(1, records.length);
		long size = records[0].length();
		// More than 10000 bytes of growth shows stream data keeps arriving after the file opens.
		TestApp.waitFor("the record grows", () -> records[0].length() > size + 10000);
		toolbar(live, Toolbar.ACTION_ENUM.RECORD);
		assertFalse(w.getRealPlay().getRecordManager().isRecording());
		long stopped = records[0].length();
		// 300 ms of real time after the stop; an unchanged length shows nothing more is written.
		pause(300);
		assertEquals(stopped, records[0].length());

		// sound is on once live opens; the button turns it off and on
		Object player = org.MediaPlayer.PlayM4.Player.getInstance();
		// The player's mSoundPort, read by reflection, is 0 or more while sound is open and
		// negative once it is closed.
		TestApp.waitFor("sound on", () -> (Integer) get(player, "mSoundPort") >= 0);
		assertTrue(selected(live, Toolbar.ACTION_ENUM.SOUND));
		toolbar(live, Toolbar.ACTION_ENUM.SOUND);
		TestApp.waitFor("sound off", () -> (Integer) get(player, "mSoundPort") < 0);
		assertFalse(w.getRealPlay().isSoundOn());
		toolbar(live, Toolbar.ACTION_ENUM.SOUND);
		TestApp.waitFor("sound on again", () -> (Integer) get(player, "mSoundPort") >= 0);

		// two-way talk on and off; a start for another login refused meanwhile leaves the close to log out this device
		Map<?, ?> talks = (Map<?, ?>) get(HCNetSDK.getInstance(), "mTalks");
		DeviceInfo device = GlobalAppManager.getInstance().getCloneDeviceList().get(0);
		// The login count before talking, compared with the count once the talk has closed.
		Object logins = get(device, "mLoginCount");
		toolbar(live, Toolbar.ACTION_ENUM.VOICE_TALK);
		TestApp.waitFor("talk on", () -> selected(live, Toolbar.ACTION_ENUM.VOICE_TALK));
		assertEquals(1, talks.size());
		assertTrue(w.isVoiceTalking());
		VoiceTalkManager talk = (VoiceTalkManager) get(live.getVoiceTalkControl(), "mVoiceTalkManager");
		// A start for a user ID other than the device's must fail while this talk is open.
		assertFalse(talk.startVoiceTalk(device.getUserID() + 1, 1));
		toolbar(live, Toolbar.ACTION_ENUM.VOICE_TALK);
		TestApp.waitFor("talk off", () -> !selected(live, Toolbar.ACTION_ENUM.VOICE_TALK));
		assertEquals(0, talks.size());
		assertEquals(logins, get(device, "mLoginCount"));

		// enlarge: digital zoom of the window, and back
		toolbar(live, Toolbar.ACTION_ENUM.ENLARGE);
		// Enlarge works on the window's scroll view, whose zoom flag follows the toggle.
		assertTrue(w.getPlayViewItemContainer().getCustomScrollView().isZoom());
		assertTrue(selected(live, Toolbar.ACTION_ENUM.ENLARGE));
		toolbar(live, Toolbar.ACTION_ENUM.ENLARGE);
		assertFalse(w.getPlayViewItemContainer().getCustomScrollView().isZoom());
	}

	/** The DVR's compression config of channel 1, as a login of its own reads it. */
	private static String compression() {
		HCNetSDK sdk = HCNetSDK.getInstance();
		int user = sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345", new NET_DVR_DEVICEINFO_V30());
		NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
		// Only channel 1's config is read; a failed read fails the test here.
		assertTrue(sdk.NET_DVR_GetDVRConfig(user, HCNetSDK.NET_DVR_GET_COMPRESSCFG_V30, 1, cfg));
		sdk.NET_DVR_Logout_V30(user);
		StringBuilder s = new StringBuilder();
		// Joins resolution/frame rate/bitrate of the main record stream and then the net stream,
		// each followed by a space, as "r/f/b r/f/b ".
		for (NET_DVR_COMPRESSION_INFO_V30 i : new NET_DVR_COMPRESSION_INFO_V30[] {cfg.struNormHighRecordPara, cfg.struNetPara}) {
			s.append(i.byResolution).append('/').append(i.dwVideoFrameRate).append('/').append(i.dwVideoBitrate).append(' ');
		}
		return s.toString();
	}

	private static void quality(RealPlayActivity live, int button, int level) {
		// Read before the click so the test can show that the level changed the DVR's config, not
		// just the window's text.
		String before = compression();
		live.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		String name = live.getString(level);
		// The window has to play again with the level's name in parentheses at the end of its
		// text.
		TestApp.waitFor("quality " + name, () -> window(live, 0).getRealPlay().isPlaying()
				&& text(window(live, 0)).endsWith("(" + name + ")"));
		assertNotEquals(before, compression());
	}

	@Test
	public void ptzQualityAndAlarmOutputs() {
		// Five outputs, more than the panel's first page holds.
		System.setProperty("stub.dvr.alarmOutputs", "5");
		RealPlayActivity live = openLive(1);
		WindowStruct w = window(live, 0);

		// PTZ: a drag to the right pans right while held
		toolbar(live, Toolbar.ACTION_ENUM.PTZ);
		View frame = w.getPlayViewItemContainer().getPTZControlFrame();
		assertEquals(View.VISIBLE, frame.getVisibility());
		int[] c = center(frame);
		Finger f = new Finger(live, MotionEvent.ACTION_DOWN, c[0], c[1]).move(c[0], c[1], c[0] + 60, c[1]);
		// Read while the finger is still down after the drag.
		assertEquals(PTZControl.PAN_RIGHT, chan(1, "moveCommand"));
		pause(300);
		f.send(MotionEvent.ACTION_UP, c[0] + 60, c[1]);
		// A moveCommand of 0 means the channel is not moving.
		assertEquals(0, chan(1, "moveCommand"));
		int[] position = (int[]) chan(1, "position");
		// Index 0 of the position array is the pan axis; the held drag made it positive.
		assertTrue(position[0] > 0);
		// a pinch that a parent cancels leaves the next drag its moves
		Finger pinch = new Finger(live, MotionEvent.ACTION_DOWN, c[0], c[1]);
		// ACTION_POINTER_DOWN with pointer index 1 in the index bits (1 shifted left by 8 is
		// 0x100): the second finger goes down.
		two(pinch, MotionEvent.ACTION_POINTER_DOWN | 0x100, c);
		// A cancel ends the gesture with no UP, as when a parent takes over the touch.
		two(pinch, MotionEvent.ACTION_CANCEL, c);
		f = new Finger(live, MotionEvent.ACTION_DOWN, c[0], c[1]).move(c[0], c[1], c[0] + 60, c[1]);
		assertEquals(PTZControl.PAN_RIGHT, chan(1, "moveCommand"));
		pause(300);
		f.send(MotionEvent.ACTION_UP, c[0] + 60, c[1]);
		assertEquals(0, chan(1, "moveCommand"));

		// zoom, focus and iris: held buttons move their axis
		int[][] holds = {{R.id.ptz_focal_length, R.id.ptz_pop_focal_length_add, 2},
				{R.id.ptz_focus, R.id.ptz_pop_focus_subtract, 3}, {R.id.ptz_aperture, R.id.ptz_pop_aperture_add, 4}};
		for (int[] h : holds) {
			// position is the array reference read earlier; it is read again after the hold, so
			// the check sees the DVR's updates to that same array.
			int was = position[h[2]];
			live.findViewById(h[0]).performClick();
			View button = live.findViewById(h[1]);
			assertTrue(button.isShown());
			int[] b = center(button);
			Finger hold = new Finger(live, MotionEvent.ACTION_DOWN, b[0], b[1]);
			pause(300);
			hold.send(MotionEvent.ACTION_UP, b[0], b[1]);
			assertTrue(h[2] + ": " + was + " -> " + position[h[2]], position[h[2]] > was);
		}

		// presets: set one, move away, go back to it
		live.findViewById(R.id.ptz_preset_point).performClick();
		((EditText) live.findViewById(R.id.ptz_pop_preset_edit)).setText("7");
		live.findViewById(R.id.ptz_pop_preset_set).performClick();
		// Preset 7 keeps the pan value the channel had when it was set.
		int[] kept = ((Map<Integer, int[]>) chan(1, "presets")).get(7);
		assertEquals(position[0], kept[0]);
		// Auto pan runs for 200 ms of real time; the second click stops it, leaving the pan away
		// from the preset.
		live.findViewById(R.id.ptz_auto).performClick();
		assertEquals(PTZControl.PAN_AUTO, chan(1, "moveCommand"));
		pause(200);
		live.findViewById(R.id.ptz_auto).performClick();
		assertEquals(0, chan(1, "moveCommand"));
		assertNotEquals(kept[0], position[0]);
		live.findViewById(R.id.ptz_pop_preset_get).performClick();
		// Going to preset 7 restores the pan value kept when it was set.
		assertEquals(kept[0], position[0]);
		toolbar(live, Toolbar.ACTION_ENUM.PTZ);
		// Closing PTZ leaves the frame INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, frame.getVisibility());

		// quality: each level changes the DVR's compression config and the window's text
		toolbar(live, Toolbar.ACTION_ENUM.QUALITY);
		assertEquals(View.VISIBLE, live.findViewById(R.id.quality_frame).getVisibility());
		quality(live, R.id.quality_clear_button, R.string.kQuality1);
		quality(live, R.id.quality_fluent_button, R.string.kQuality3);
		quality(live, R.id.quality_balance_button, R.string.kQuality2);
		String before = compression();
		live.findViewById(R.id.quality_custom_button).performClick();
		ExpandableListView list = live.findViewById(R.id.quality_custom_expandablelistview);
		// Laid out twice: once so the group views exist, and again after the last group expands so
		// its children exist.
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 2000);
		int group = list.getExpandableListAdapter().getGroupCount() - 1;
		list.expandGroup(group);
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 2000);
		// With only the last group expanded, its first child comes right after its header: with 4
		// groups, group 3's first child is at flat position 4.
		int pos = group + 1;
		list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
		live.findViewById(R.id.quality_custom_pop_leftbutton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		String custom = live.getString(R.string.kQualityCustom);
		TestApp.waitFor("custom quality", () -> window(live, 0).getRealPlay().isPlaying()
				&& text(window(live, 0)).endsWith("(" + custom + ")"));
		assertNotEquals(before, compression());
		// a bitrate that the sub stream's smaller resolution lacks turns custom: the DVR takes it
		live.findViewById(R.id.quality_custom_button).performClick();
		pick(list, 3, "1024K");
		pick(list, 1, "QCIF");
		live.findViewById(R.id.quality_custom_pop_leftbutton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// " 2/" can match only the second entry's resolution, since the first entry has no leading
		// space: the net stream's resolution must become 2.
		TestApp.waitFor("QCIF", () -> compression().contains(" 2/"));
		toolbar(live, Toolbar.ACTION_ENUM.QUALITY);

		// alarm outputs: listed from the DVR, switched on and off; the fifth one is on the second page
		toolbar(live, Toolbar.ACTION_ENUM.ALARM);
		AlarmScrollBar bar = live.findViewById(R.id.alarm_scrollbar);
		assertEquals(View.VISIBLE, live.findViewById(R.id.alarm_frame).getVisibility());
		// The DVR's alarm output states by index, from 0, so index 1 is the second output.
		Map<?, ?> outputs = (Map<?, ?>) get(((Map<?, ?>) get(HCNetSDK.getInstance(), "mDevices")).values()
				.iterator().next(), "alarmOut");
		ViewGroup items = (ViewGroup) bar.getChildAt(0);
		// Child 2 of the bar's row switches output index 1, as the checks below show.
		View second = items.getChildAt(2);
		int[] s = center(second);
		new Finger(live, MotionEvent.ACTION_DOWN, s[0], s[1]).send(MotionEvent.ACTION_UP, s[0], s[1]);
		assertEquals(true, outputs.get(1));
		new Finger(live, MotionEvent.ACTION_DOWN, s[0], s[1]).send(MotionEvent.ACTION_UP, s[0], s[1]);
		assertEquals(false, outputs.get(1));

		// A 200 px drag to the left across the bar's middle turns it to its next page.
		int[] b = center(bar);
		new Finger(live, MotionEvent.ACTION_DOWN, b[0] + 100, b[1]).move(b[0] + 100, b[1], b[0] - 100, b[1])
				.send(MotionEvent.ACTION_UP, b[0] - 100, b[1]);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		// computeScroll is called by hand to apply the scroller's position after the looper has
		// idled.
		bar.computeScroll();
		assertTrue(bar.getScrollX() > 0);
		// The fifth output is found by its alarm index 4, skipping items whose data is not alarm
		// data.
		View fifth = null;
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = ((ViewGroup) items.getChildAt(i)).getChildAt(0);
			AlarmScrollBar.BaseItemData data = ((AlarmScrollBar.AlarmImageButton) item).getItemData();
			if (data instanceof AlarmScrollBar.AlarmItemData && ((AlarmScrollBar.AlarmItemData) data).getAlarmIndex() == 4) {
				fifth = item;
			}
		}
		int[] p = center(fifth);
		new Finger(live, MotionEvent.ACTION_DOWN, p[0], p[1]).send(MotionEvent.ACTION_UP, p[0], p[1]);
		assertEquals(true, outputs.get(4));

		// closed and opened again, the panel is back on its first page
		toolbar(live, Toolbar.ACTION_ENUM.ALARM);
		toolbar(live, Toolbar.ACTION_ENUM.ALARM);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		bar.computeScroll();
		// A scroll of 0 means the panel opened again on its first page.
		assertEquals(0, bar.getScrollX());
	}

	@Test
	public void droppedTalkAndPlaybackShowTheirMessages() {
		// the DVR's links break two seconds after they open
		System.setProperty("stub.dvr.linkDropMs", "2000");
		RealPlayActivity live = openLive(1);
		toolbar(live, Toolbar.ACTION_ENUM.VOICE_TALK);
		TestApp.waitFor("talk on", () -> selected(live, Toolbar.ACTION_ENUM.VOICE_TALK));
		String talkDropped = live.getString(R.string.kErrorIntercomException);
		// ShadowToast keeps the latest toast's text, which the wait compares with the app's
		// message.
		TestApp.waitFor("the talk's message", () -> talkDropped.equals(ShadowToast.getTextOfLatestToast()));
		TestApp.waitFor("talk off", () -> !selected(live, Toolbar.ACTION_ENUM.VOICE_TALK));

		// playback of the first channel, from the menu's channel list
		live.findViewById(R.id.menu_playback).performClick();
		Activity menu = TestApp.startNext(live);
		menu.findViewById(R.id.base_right_button).performClick();
		Activity channels = TestApp.startNext(menu);
		PlayBackActivity playback = (PlayBackActivity) TestApp.startFirstChannel(channels);
		PlayBack play = playback.getPlayBackControl().getCurrentWindowStruct().getPlayBack();
		TestApp.waitFor("playback", play::isPlaying);
		String playbackDropped = live.getString(R.string.kErrorPlaybackException);
		TestApp.waitFor("the playback's message", () -> playbackDropped.equals(ShadowToast.getTextOfLatestToast()));
		TestApp.waitFor("playback stopped", () -> !play.isPlaying());
	}

	@Test
	public void landscapeBar() {
		RealPlayActivity live = openLive(1);
		// The qualifiers change the resources' configuration; the activity is told of it by the
		// direct call below.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = RuntimeEnvironment.getApplication().getResources().getConfiguration();
		live.onConfigurationChanged(land);
		ShadowLooper.idleMainLooper();
		assertTrue(GlobalApplication.getInstance().isLandScape());
		// The portrait control bar is gone in landscape.
		assertEquals(View.GONE, live.findViewById(R.id.liveview_controlbar).getVisibility());
		View bar = live.findViewById(R.id.landscape_liveview_control_frame);

		// the landscape bar shows on turning; a tap hides it, the next shows it; its sound button
		// works as the toolbar's
		assertTrue(bar.isShown());
		tap(live, window(live, 0));
		assertFalse(bar.isShown());
		tap(live, window(live, 0));
		assertTrue(bar.isShown());
		View sound = live.findViewById(R.id.landscape_liveview_sound_button);
		// Sound is on since live opened, so the landscape button starts selected.
		assertTrue(sound.isSelected());
		int[] c = center(sound);
		new Finger(live, MotionEvent.ACTION_DOWN, c[0], c[1]).send(MotionEvent.ACTION_UP, c[0], c[1]);
		assertFalse(sound.isSelected());
		assertFalse(window(live, 0).getRealPlay().isSoundOn());
	}
}
