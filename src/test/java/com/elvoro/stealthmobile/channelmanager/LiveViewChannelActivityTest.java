/*
 * Robolectric tests for the channel list screen opened from live view. They cover picking devices
 * and channels by clicking rows, pulling to refresh, starting live view with the selection, the
 * 16-channel cap and favorites. The helpers lay the ExpandableListView out at a fixed size so rows
 * exist, then click or tick a row and idle the main looper so posted work runs before the asserts.
 * Selection is checked through GlobalAppManager's selected list. openChannels keeps the live
 * screen in mLive so a test can check that the same instance comes back.
 */
package com.elvoro.stealthmobile.channelmanager;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.component.BaseActivity;
import com.elvoro.stealthmobile.component.CheckBoxImageView;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveViewChannelActivityTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** The live screen that the channel list was opened from. */
	private Activity mLive;

	/** Opens the channel list from live view's channel button. */
	private LiveViewChannelActivity openChannels() {
		// The first launch lands on live view; it is kept in mLive for the assertSame after the
		// channel list starts live view again.
		Activity live = mLive = TestApp.launch();
		assertTrue(live instanceof RealPlayActivity);
		((BaseActivity) live).getRightButton().performClick();
		// startNext returns the activity that the right button's click asked to start.
		Activity channels = TestApp.startNext(live);
		// The covered live screen is paused and stopped here, as it would be once the channel list
		// is on top.
		stop(live);
		return (LiveViewChannelActivity) channels;
	}

	/** Stops a screen that another one covers or that has finished, as the system does. */
	static void stop(Activity activity) {
		// Pause comes before stop, the same order the system uses; idling afterwards runs anything
		// these callbacks posted.
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnStop(activity);
		ShadowLooper.idleMainLooper();
	}

	private static ExpandableListView list(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.channel_expandablelistview);
	}

	/** The row at a flat position of the list (0 is the pull-to-refresh header). */
	private static View row(ExpandableListView list, int position) {
		// With no window, the list has no children until it is measured and laid out; the tall,
		// exact size makes it build child views for many rows at once.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// getChildAt counts only the rows laid out, starting at the first visible position, so the
		// flat position is shifted by that; a position outside them gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void click(ExpandableListView list, int position) {
		// The row view, its position and its adapter id go to the list's click handling, as a tap
		// would; on a device or favorite row this expands or collapses it, and on a channel row it
		// toggles the channel.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.channel_listitem_text_0)).getText().toString();
	}

	private static void pull(ExpandableListView list) {
		// One long drag straight down from near the top, ending at y 1000, which the
		// pull-to-refresh header reads as a pull.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 1000; y += 50) {
			// Event times rise with y (t+50 … t+1000), so the moves arrive in order; the up event
			// follows at t+1050.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	private static int box(View row) {
		// The returned type is one of CheckBoxImageView.NO, SOME or ALL, as the tests compare it.
		return ((CheckBoxImageView) row.findViewById(R.id.channel_listitem_state_imageview)).getCheckBoxType();
	}

	private static void tick(ExpandableListView list, int position) {
		// Clicking the state layout, not the row body, selects or clears a whole device or
		// favorite at once.
		row(list, position).findViewById(R.id.channel_listitem_state_layout).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String error(int code) {
		// The same InfoManager lookup the app uses, so the text compared matches what is shown.
		return GlobalApplication.getInstance().getInfoManager().getErrorStringByID(code);
	}

	private static int selected() {
		return GlobalAppManager.getInstance().getSelectedList().size();
	}

	@Test
	public void selectChannelsRefreshAndStartLiveView() {
		// With one stored device, row 1 is that device, just under the header at row 0.
		TestApp.storeDevice("Shop");
		LiveViewChannelActivity channels = openChannels();
		ExpandableListView list = list(channels);
		assertEquals("Shop", text(row(list, 1)));
		// Clicking the device row expands it; its channel rows follow from row 2, and the zero
		// channel comes after them at row 6.
		click(list, 1);
		assertEquals("Camera 01", text(row(list, 2)));
		assertEquals("Zero Channel", text(row(list, 6)));
		click(list, 2);
		click(list, 3);
		Button start = channels.getUnderBarCenterButton();
		// The start button's label ends with the number of selected channels, here 2.
		assertTrue(start.getText().toString(), start.getText().toString().endsWith("(2)"));

		// pull to refresh logs the device in again and reads its channels anew, once the
		// device's earlier session (the start's login, the channel names) has ended
		DeviceInfo device = GlobalAppManager.getInstance().getDeviceList().get(0);
		// A negative user id is taken as the device being logged out; the refresh must not begin
		// before then.
		TestApp.waitFor("the earlier session to end", () -> device.getUserID() < 0);
		// The property sets the analog channel count read on the next login: 1 header + 1 device +
		// 6 channels + 1 zero channel gives the 9 rows waited for.
		System.setProperty("stub.dvr.analogChannels", "6");
		try {
			pull(list);
			TestApp.waitFor("the refreshed channels", () -> list.getCount() == 9);
		} finally {
			// Cleared in finally so a failed wait does not leave 6 channels for other tests.
			System.clearProperty("stub.dvr.analogChannels");
		}

		// the live screen below comes back and restarts its windows from the new selection
		start.performClick();
		// The live screen returned is the original instance from mLive, and the channel list has
		// been destroyed.
		Activity live = TestApp.startNext(channels);
		assertSame(mLive, live);
		assertTrue(channels.isDestroyed());
		// Both progress bars must be hidden before the window texts are read.
		TestApp.waitFor("two live windows", () -> TestApp.liveWindows(live).size() == 2
				&& TestApp.liveWindows(live).get(0).getProgressBar().getVisibility() != View.VISIBLE
				&& TestApp.liveWindows(live).get(1).getProgressBar().getVisibility() != View.VISIBLE);
		assertTrue(TestApp.liveWindows(live).get(0).getWindowInfoText().getText().toString().startsWith("Shop-Camera 01"));
		assertTrue(TestApp.liveWindows(live).get(1).getWindowInfoText().getText().toString().startsWith("Shop-Camera 02"));
		assertEquals(View.GONE, TestApp.liveWindows(live).get(1).getRefreshImageView().getVisibility());

		// a new start of the app opens the same selection
		stop(live);
		// With the process marked as not running, the next launch starts the app afresh; the two
		// channels picked above must still be selected.
		GlobalApplication.getInstance().setProcessRunning(false);
		TestApp.reset();
		Activity again = TestApp.launch();
		assertEquals(2, selected());
		TestApp.waitFor("live again", () -> TestApp.liveWindows(again).size() == 2);
	}

	@Test
	public void sixteenChannelsAtMost() {
		// Each device reports 20 analog channels, more than the 16 a selection can hold.
		System.setProperty("stub.dvr.analogChannels", "20");
		try {
			TestApp.storeDevice("Big");
			// The second device uses another port and is treated in this test as a device with a
			// single channel row.
			TestApp.storeDevice("Gone", 8001);
			LiveViewChannelActivity channels = openChannels();
			ExpandableListView list = list(channels);
			assertEquals("Gone", text(row(list, 2)));

			// a whole device: as many of its channels as fit, with the message
			tick(list, 1);
			assertEquals(16, selected());
			assertEquals(error(8070), ShadowToast.getTextOfLatestToast());
			assertEquals(CheckBoxImageView.SOME, box(row(list, 1)));

			// past 16 neither a single-channel device nor a channel is taken; a channel is let go
			ShadowToast.reset();
			click(list, 2);
			assertEquals(error(8070), ShadowToast.getTextOfLatestToast());
			assertEquals(16, selected());
			// the rows as drawn, with no new layout
			assertEquals(CheckBoxImageView.SOME, box(list.getChildAt(1)));
			assertEquals(CheckBoxImageView.NO, box(list.getChildAt(2)));
			// Expanding the device at row 1 puts its channels at rows 2 to 21, so row 18 is
			// channel 17, which the tick left unselected.
			click(list, 1);
			ShadowToast.reset();
			click(list, 18);
			assertEquals(error(8070), ShadowToast.getTextOfLatestToast());
			assertEquals(16, selected());
			// Row 2 is channel 1, so clicking it drops a selected channel, 16 to 15; the click at
			// row 199 collapses the device again.
			click(list, 2);
			assertEquals(15, selected());
			click(list, 1);

			// ticking a partly selected device clears it; a single-channel device toggles its channel
			tick(list, 1);
			assertEquals(0, selected());
			// The single-channel device is back at row 2 once the other device is collapsed; one
			// click selects its channel (box ALL) and a second click clears it.
			click(list, 2);
			assertEquals(1, selected());
			assertEquals(CheckBoxImageView.ALL, box(row(list, 2)));
			click(list, 2);
			assertEquals(0, selected());
		} finally {
			System.clearProperty("stub.dvr.analogChannels");
		}
	}

	@Test
	public void favorites() {
		TestApp.storeDevice("Shop");
		LiveViewChannelActivity channels = openChannels();
		ExpandableListView list = list(channels);
		Button favorite = channels.getUnderBarRightButton();

		// nothing selected
		favorite.performClick();
		assertEquals(channels.getString(R.string.kSelectAtLeastOneChannel), ShadowToast.getTextOfLatestToast());

		click(list, 1);
		click(list, 2);
		favorite.performClick();
		AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming with an empty name shows error 8080 in a second dialog; the first one is
		// reused by name() below.
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(error(8080), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		name(input, "Front");
		assertEquals(1, GlobalAppManager.getInstance().getFavoriteManager().getFavoriteList().size());
		// The new favorite takes row 1 above the device, and row 2 shows Camera 01.
		assertEquals("Front", text(row(list, 1)));
		assertEquals("Camera 01", text(row(list, 2)));

		favorite.performClick();
		name((AlertDialog) ShadowDialog.getLatestDialog(), "Front");
		// A second favorite with a name already in use gets error 8081.
		assertEquals(error(8081), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// opened by ticking it, after the device's channels were cleared
		tick(list, 3);
		assertEquals(0, selected());
		// Ticking the favorite selects the channel it holds, channel number 1.
		tick(list, 1);
		assertEquals(1, selected());
		assertEquals(1, GlobalAppManager.getInstance().getSelectedList().get(0).getChannelNo());

		// deleted from its long press
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, GlobalAppManager.getInstance().getFavoriteManager().getFavoriteList().size());
		assertEquals("Shop", text(row(list, 1)));

		// 32 favorites are the most
		for (int i = 0; i < 32; i++) {
			// Favorites added straight through the manager, with -1L as the id, fill it to 32, so
			// the button gives error 8082 before any dialog.
			FavoriteInfo f = new FavoriteInfo(-1L, "F" + i);
			GlobalAppManager.getInstance().getFavoriteManager().addFavorite(f);
		}
		favorite.performClick();
		assertEquals(error(8082), ShadowToast.getTextOfLatestToast());
	}

	/** Types a name into the favorite dialog and confirms it. */
	private static void name(AlertDialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.channel_favorite_nameedit)).setText(name);
		// Idling lets the confirm handler's posted work finish before the caller asserts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
