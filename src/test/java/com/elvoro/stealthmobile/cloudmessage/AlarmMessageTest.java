/*
 * Tests alarm push handling by running GCMIntentService with RECEIVE intents. In the background
 * the app should post a notification; in the foreground it should add rows to CloudInfoActivity.
 * Other tests check the parsing rules of the "ext" field and the 1000-message cap in
 * CloudGlobalManager. setUp fixes the default time zone and tearDown restores it, because both
 * push times and the rows built from them depend on it. liveView logs in a device whose serial
 * matches SERIAL, so these pushes name a known device, and setForeground sets the process
 * importance that ActivityManager reports.
 */
package com.elvoro.stealthmobile.cloudmessage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.stealthmobile.GCMIntentService;
import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.playback.PlayBackActivity;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alarm push messages as GCM hands them to the app (a RECEIVE intent with message and ext): a
 * notification in the background, a row of the message list in the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessageTest {
	/**
	 * The serial the logged-in device reports (checked at the end of liveView); pushes carrying it
	 * match that device.
	 */
	private static final String SERIAL = "SIMDVR0400-20240101AAWR000000001";
	/**
	 * Read when the test instance is created, before setUp changes the default zone, so tearDown
	 * can put it back.
	 */
	private final TimeZone mZone = TimeZone.getDefault();
	private DeviceInfo mDevice;

	@Before
	public void setUp() {
		TestApp.reset();
		// A fixed default zone makes times and row texts the same on any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void tearDown() {
		TestApp.finish();
		TimeZone.setDefault(mZone);
	}

	/** The app on live view with one logged-in device of 4 channels. */
	private Activity liveView() {
		TestApp.launch();
		// Between the two launches the process is marked as not running, so the second launch goes
		// through the app's start again.
		GlobalApplication.getInstance().setProcessRunning(false);
		Activity live = TestApp.launch();
		mDevice = new DeviceInfo("dvr", "", 1, "127.0.0.1", 8000, "admin", "12345");
		// Logging in reads the serial and channel count that reCreateDeviceChannels then turns
		// into channels.
		mDevice.login(false);
		GlobalAppManager.getInstance().getDeviceManager().addDevice(mDevice);
		GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(mDevice);
		assertEquals(SERIAL, mDevice.getSerialNo());
		return live;
	}

	/** "ext" of a push: serial, time (minutes ago, +08:00), channel, version. */
	private static String ext(String serial, int minutesAgo, int channel) {
		// The '+08:00' text in the pattern is a literal, so the formatter is set to GMT+08:00 to
		// make the written clock time match that offset.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		// Dividing by 1000 and multiplying back drops milliseconds, which the format cannot hold;
		// minutesAgo * 60000L is long math, so 5 minutes is 300000 ms earlier with no int
		// overflow.
		return serial + "," + f.format(new Date(System.currentTimeMillis() / 1000 * 1000 - minutesAgo * 60000L))
				+ "," + channel + ",v1";
	}

	/** Hands a push to the app as GCM's receiver would. */
	private static void push(String message, String ext) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
				.putExtra("ext", ext);
		// The broadcast count before the push lets the wait below see the one broadcast this push
		// adds.
		int sent = shadowOf(GlobalApplication.getInstance()).getBroadcastIntents().size();
		// create then startCommand runs the service's handling of this intent, as the system would
		// on delivery.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		TestApp.waitFor("push handed on", () -> shadowOf(GlobalApplication.getInstance())
				.getBroadcastIntents().size() > sent);
		// past the message list's refresh delay
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
	}

	private static void setForeground(boolean foreground) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				"com.elvoro.stealthmobile", 1, new String[] {"com.elvoro.stealthmobile"});
		// CACHED stands for a background app, FOREGROUND for one the user is in.
		info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) GlobalApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(info));
	}

	private static TextView rowText(ListView list, int position) {
		// getView with no view to reuse builds a new row from the adapter's current data, so no
		// layout is needed.
		return list.getAdapter().getView(position, null, list)
				.findViewById(R.id.cloudmessage_infoitem_message_textview);
	}

	@Test
	public void backgroundPushNotifiesAndOpensTheMessageList() {
		liveView();
		setForeground(false);
		// A "vmd" push, one minute old, for channel 2; its notification ticker is the motion
		// detection alarm text.
		push("vmd", ext(SERIAL, 1, 2));
		NotificationManager nm = (NotificationManager) GlobalApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		TestApp.waitFor("notification", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(GlobalApplication.getInstance().getString(R.string.kMotionDetectionAlarm), n.tickerText);
		// handed on to this app's own receiver alone
		Intent handedOn = shadowOf(GlobalApplication.getInstance()).getBroadcastIntents().stream()
				.filter(i -> CloudConstant.NOTIFICATION_ACTION.equals(i.getAction())).findFirst().get();
		assertEquals("com.elvoro.stealthmobile", handedOn.getPackage());

		setForeground(true);
		// The notification is opened on a fresh start: its content intent opens a first screen,
		// which then starts CloudInfoActivity.
		GlobalApplication.getInstance().setProcessRunning(false);
		Activity loading = TestApp.start(shadowOf(n.contentIntent).getSavedIntent());
		Activity info = TestApp.startNext(loading);
		assertTrue(info instanceof CloudInfoActivity);
		ListView list = info.findViewById(R.id.cloudmessage_info_listview);
		TestApp.waitFor("row", () -> list.getAdapter().getCount() == 1);
		// The row begins with the device name and a space.
		assertTrue(rowText(list, 0).getText().toString().startsWith("dvr "));
	}

	@Test
	public void foregroundPushesListNewestFirstAndTheListIsManaged() {
		Activity live = liveView();
		setForeground(true);
		live.findViewById(R.id.menu_cloudmessage).performClick();
		Activity message = TestApp.startNext(live);
		message.findViewById(R.id.cloudmessage_main_goto_infoactivity).performClick();
		Activity info = TestApp.startNext(message);
		ListView list = info.findViewById(R.id.cloudmessage_info_listview);

		// Pushed out of time order (5, 1 and 3 minutes old); the list is newest first: vmd, video
		// loss, then io.
		push("io", ext(SERIAL, 5, 1));
		push("vmd", ext(SERIAL, 1, 2));
		push("videoloss", ext(SERIAL, 3, 3));
		TestApp.waitFor("rows", () -> list.getAdapter().getCount() == 3);
		String vmd = GlobalApplication.getInstance().getString(R.string.kMotionDetectionAlarm);
		String videoLoss = GlobalApplication.getInstance().getString(R.string.kVideoLossAlarm);
		assertTrue(rowText(list, 0).getText().toString().contains(vmd));
		assertTrue(rowText(list, 1).getText().toString().contains(videoLoss));
		// An unread row is red (0xFFFF0000); once its item is clicked it turns gray (0xFF666666).
		assertEquals(0xFFFF0000, rowText(list, 0).getCurrentTextColor());

		// mark read
		list.performItemClick(null, 0, 0);
		assertEquals(0xFF666666, rowText(list, 0).getCurrentTextColor());
		// delete one
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.waitFor("deleted", () -> list.getAdapter().getCount() == 2);
		assertFalse(rowText(list, 1).getText().toString().contains(videoLoss));

		// linkage: live view of that channel, then playback of it
		list.getAdapter().getView(0, null, list).findViewById(R.id.cloudmessage_infoitem_linkage_linearlayout)
				.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cloudmessage_linkage_liveview).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(RealPlayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, GlobalAppManager.getInstance().getSelectedList().get(0).getChannelNo());
		list.getAdapter().getView(0, null, list).findViewById(R.id.cloudmessage_infoitem_linkage_linearlayout)
				.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cloudmessage_linkage_playback).performClick();
		next = shadowOf(info).getNextStartedActivity();
		assertEquals(PlayBackActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, GlobalAppManager.getInstance().getPlayBackSelectedItem().getChannelNo());

		// clear all
		info.findViewById(R.id.base_right_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.waitFor("cleared", () -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void pushExtRules() {
		liveView();
		setForeground(true);
		// unknown serial, too few fields, a bad time, a bad channel: all dropped
		push("vmd", ext("OTHER", 1, 1));
		push("vmd", SERIAL + ",2024-01-01T10:00:00+08:00,1");
		push("vmd", SERIAL + ",2024-01-01 10:00:00,1,v1");
		push("vmd", SERIAL + ",2024-01-01T10:00:00+08:00,x,v1");
		push("vmd", null);
		assertEquals(0, CloudGlobalManager.getInstance().getDisplayData().size());

		// the time with its zone gives the instant; an unknown type keeps its text
		CloudMessageStruct s = new CloudMessageStruct();
		// parseExt is called directly. The offset in the text is applied, so the -02:30 wall time
		// counts as 2 h 30 min later in UTC, epoch second 1434133330.
		CloudMessageStruct.parseExt(SERIAL + ",2015-06-12T15:52:10-02:30,3,v2", s);
		assertEquals(1434133330L, s.getCalendar().getTimeInMillis() / 1000);
		// the same instant on a phone whose zone is on summer time
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		CloudMessageStruct.parseExt(SERIAL + ",2015-06-12T15:52:10-02:30,3,v2", s);
		assertEquals(1434133330L, s.getCalendar().getTimeInMillis() / 1000);
		assertEquals(3, s.getChannelNumber());
		// The device name comes from the known device whose serial matches; a "v2" version field
		// is accepted.
		assertEquals("dvr", s.getDeviceName());
	}

	@Test
	public void pastAThousandMessagesTheOldestGo() {
		liveView();
		long now = System.currentTimeMillis();
		CloudGlobalManager manager = CloudGlobalManager.getInstance();
		// Added oldest first: i = 1000 gives now minus 1000 s, and i = 1 gives now minus 1 s.
		for (int i = 1000; i > 0; i--) {
			CloudMessageStruct s = new CloudMessageStruct();
			s.setCalendar(now - i * 1000L);
			manager.addMessage(s);
		}
		CloudMessageStruct newest = new CloudMessageStruct();
		newest.setCalendar(now);
		manager.addMessage(newest);
		// The idle must go past the message list's refresh delay before the display data updates.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		TestApp.waitFor("update", () -> manager.getDisplayData().size() == 1000);
		// 1001 messages were added, so one goes: index 0 is the newest and index 999 is now minus
		// 999 s, so the message from now minus 1000 s was dropped.
		assertSame(newest, manager.queryMessage(0));
		assertEquals(now - 999 * 1000L, manager.queryMessage(999).getCalendar().getTimeInMillis());
	}
}
