/*
 * Robolectric tests that drive the device manager the way a user would: from the live screen
 * through its menu to the device list, then into the add or edit form, the view screen after a
 * save, and back. The helpers share state. mLive is the live screen launched in setUp, mList
 * controls the device list, and mView is the view screen that save() stores after a successful
 * save for the test's later steps. Results are checked on screen (texts, toasts, visibility,
 * drawables) and directly in the app's SQLite file through count(). Tests that change the default
 * locale or system properties restore them in finally blocks.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.channelmanager.FavoriteInfo;
import com.elvoro.stealthmobile.channelmanager.FavoriteItemInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.sysconfig.CheckUpdates;
import com.elvoro.stealthmobile.sysconfig.SysConfigActivity;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_PICCFG_V30;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

	/**
	 * Controller of the device list. rows() drives its lifecycle to make the list reload, and the
	 * delete test replaces it after reopening the list from the live screen.
	 */
	private ActivityController<DeviceListActivity> mList;
	/**
	 * The live screen launched in setUp. The start-live step asserts that this same instance comes
	 * back.
	 */
	private Activity mLive;

	@Before
	public void setUp() {
		TestApp.reset();
		// a returning user: the guide of the first run was seen
		GlobalApplication app = GlobalApplication.getInstance();
		// commit() writes synchronously, so the stored version code is in place before the launch
		// below.
		app.getSharedPreferences(SysConfigActivity.PREFERENCE_STRING, 0).edit()
				.putInt(SysConfigActivity.PREFERENCE_CURRENT_VERSION_CODE, CheckUpdates.getCurVersionCode(app)).commit();
		mLive = TestApp.launch();
		mLive.findViewById(R.id.menu_devicemanager).performClick();
		// startNext(mLive) gives the screen started by the menu click. It is wrapped in a
		// controller so rows() can pause, stop and resume it later.
		mList = TestApp.controller((DeviceListActivity) TestApp.startNext(mLive));
	}

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** The list's add button: the form of a new device, in the registration mode given (0, 1, 2). */
	private DeviceEditActivity form(int mode) {
		// The list's right title button opens the form of a new device.
		mList.get().findViewById(R.id.base_right_button).performClick();
		Activity edit = TestApp.startNext(mList.get());
		// The picker is opened only when the form's starting mode differs from the one asked for,
		// so asking for the starting mode skips it.
		if (((DeviceEditActivity) edit).getEditDevice().getRegMode() != mode) {
			edit.findViewById(R.id.deviceedit_deviceregtype_layout).performClick();
			Activity option = TestApp.startNext(edit);
			ListView modes = option.findViewById(R.id.deviceregister_listview);
			// The row at index mode is clicked. The tests' list texts show the numbering: 0 is the
			// easy DDNS mode, 1 is IP/domain and 2 is the IP server.
			modes.performItemClick(modes.getChildAt(mode), mode, mode);
			// the open form comes back with the mode and keeps its Save button
			assertSame(edit, TestApp.startNext(option));
			// The right button still showing the save drawable proves the form stayed in edit
			// state after the picker returned.
			assertEquals(R.drawable.navigationbar_save_button_selector,
					shadowOf(edit.findViewById(R.id.base_right_button).getBackground()).getCreatedFromResId());
		}
		return (DeviceEditActivity) edit;
	}

	/** Types into the form (ids and texts in pairs). */
	private static void type(Activity form, Object... fields) {
		// Steps two at a time: fields[i] must be an Integer view id and fields[i + 1] its String.
		// An odd count throws ArrayIndexOutOfBoundsException and swapped types throw
		// ClassCastException.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
	}

	/** Saves the form: gives the check's message, or null when the device was saved (the view screen shows). */
	private String save(Activity form) {
		// Clearing first keeps a toast from an earlier step from being read as this save's
		// message.
		ShadowToast.reset();
		form.findViewById(R.id.base_right_button).performClick();
		// A toast right after the click means a form check refused the save and no screen was
		// started. A toast that shows only after the view opens, such as a login failure, leaves
		// the result null and is read by the caller.
		if (ShadowToast.getTextOfLatestToast() != null) {
			return ShadowToast.getTextOfLatestToast();
		}
		// Otherwise the form started the view screen, kept in mView for the caller's later checks.
		mView = TestApp.startNext(form);
		// The save counts as finished once the view hides its progress frame. The login result
		// checks that follow rely on this wait.
		TestApp.waitFor("the save", () -> mView.findViewById(R.id.deviceedit_progress_frame).getVisibility() == View.GONE);
		return null;
	}

	/**
	 * Set only by save(), so it always holds the view screen of the most recent save that passed
	 * the form checks.
	 */
	private Activity mView;

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Maps an error code to the message text the app itself shows, so assertions compare against
	 * the exact toast text.
	 */
	private static String error(int id) {
		return GlobalApplication.getInstance().getInfoManager().getErrorStringByID(id);
	}

	/** The list screen shown again (as when the screen on top of it goes), with its rows. */
	private ListView rows() {
		// This replays the list coming back after the screen on top of it closes. The tests rely
		// on the list reloading its rows on the way back.
		mList.pause().stop().restart().start().resume();
		return mList.get().findViewById(R.id.devicemanager_device_list);
	}

	private static int count(String sql) {
		// Opens the app's database file directly. Flag 0 is SQLiteDatabase.OPEN_READWRITE.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				GlobalApplication.getInstance().getDatabasePath("database.hik").getPath(), null, 0);
		Cursor c = db.rawQuery(sql, null);
		// Reads the first column of the first row, so the query must return a row, as count(*)
		// always does.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/** Names the DVR's channel 1, as its own setup would, in the charset given. */
	private static void nameChannel(String name, String charset) throws Exception {
		HCNetSDK sdk = HCNetSDK.getInstance();
		int user = sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345", null);
		NET_DVR_PICCFG_V30 cfg = new NET_DVR_PICCFG_V30();
		byte[] bytes = name.getBytes(charset);
		// Encoded names longer than sChanName make arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(bytes, 0, cfg.sChanName, 0, bytes.length);
		assertTrue(sdk.NET_DVR_SetDVRConfig(user, 1003, 1, cfg));
		sdk.NET_DVR_Logout_V30(user);
	}

	@Test
	public void addsADeviceInEachModeAndListsIt() throws Exception {
		DeviceEditActivity ddns = form(0);
		// A new device's form proposes a default name, so only the marker is typed here.
		assertEquals("Device 01", text(ddns, R.id.deviceedit_devicename_editview));
		type(ddns, R.id.deviceedit_ddns_marker_editview, "simdvr");
		// a phone set to Korean (Korea) reads the DVR's Korean channel name
		nameChannel("\uD604\uAD00", "EUC-KR");
		Locale locale = Locale.getDefault();
		// The locale is switched only around the save and the name sync, and restored in finally
		// so a failing assertion can't leave other tests in Korean.
		Locale.setDefault(Locale.KOREA);
		try {
			assertEquals(null, save(ddns));
			ChannelInfo first = GlobalAppManager.getInstance().getDeviceList().get(0).getChannelList().get(0);
			// Channel names arrive after the save completes, so the test polls isNameUpdated on
			// the first channel of the first device.
			TestApp.waitFor("the channel names", () -> first.isNameUpdated());
			assertEquals("\uD604\uAD00", first.getName());
		} finally {
			Locale.setDefault(locale);
		}
		// The default DVR reports 5 channels, as the listing's "Channels:5" also shows.
		assertEquals("5", text(mView, R.id.deviceedit_channel_count_editview));

		DeviceEditActivity ip = form(1);
		type(ip, R.id.deviceedit_devicename_editview, "Home", R.id.deviceedit_ipdomain_address_editview, "127.0.0.1");
		assertEquals(null, save(ip));

		// an 8-channel DVR, found on the DDNS server by its serial
		System.setProperty("stub.dvr.analogChannels", "8");
		System.setProperty("stub.dvr.serial", "SIMDVR0800");
		try {
			DeviceEditActivity server = form(2);
			type(server, R.id.deviceedit_ddns_address_editview, "127.0.0.1",
					R.id.deviceedit_ddns_marker_editview, "SIMDVR0800");
			assertEquals(null, save(server));
		} finally {
			System.clearProperty("stub.dvr.analogChannels");
			System.clearProperty("stub.dvr.serial");
		}
		assertEquals("9", text(mView, R.id.deviceedit_channel_count_editview));

		ListView list = rows();
		GlobalApplication app = GlobalApplication.getInstance();
		// Each row reads "<name>|<mode label>: <address>:<port>(<marker>),  Channels:<n>". Mode 0
		// shows the built-in DDNS server on port 80 though no address was typed, mode 1 uses port
		// 8000 and mode 2 uses port 7071. The third device gets the default "Device 02" because
		// the second was named Home.
		String[] expected = {"Device 01|" + app.getString(R.string.reg_easy_ddns) + ": www.hiddns.com:80(simdvr),  Channels:5",
				"Home|" + app.getString(R.string.reg_ip_domain) + ": 127.0.0.1:8000,  Channels:5",
				"Device 02|" + app.getString(R.string.reg_ipserver) + ": 127.0.0.1:7071(SIMDVR0800),  Channels:9"};
		for (int i = 0; i < expected.length; i++) {
			// getView with a null convertView builds each row fresh from the adapter instead of
			// reading on-screen children.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected[i], ((TextView) row.findViewById(R.id.devicemanager_device_name)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.devicemanager_device_info)).getText());
			assertEquals(R.drawable.list_equipment, shadowOf(row.findViewById(R.id.devicemanager_list_deviceicon)
					.getBackground()).getCreatedFromResId());
		}
		// Over all three devices, the password column is never null and never holds the plain
		// "12345" the SDK logs in with.
		assertEquals(0, count("select count(*) from deviceinfo where chDeviceLoginPwd = '12345' or chDeviceLoginPwd is null"));
		// All three device rows store an empty string in chReserve3, not null.
		assertEquals(3, count("select count(*) from deviceinfo where chReserve3 = ''"));
		// a channel name read from the DVR (as the name sync writes it) goes to its own row only
		ChannelInfo analog1 = null;
		// Keeps the last channel with type 1 and number 1. If there were none, analog1 would stay
		// null and setName would throw.
		for (ChannelInfo c : GlobalAppManager.getInstance().getDeviceList().get(0).getChannelList()) {
			if (c.getChannelType() == 1 && c.getChannelNo() == 1) {
				analog1 = c;
			}
		}
		analog1.setName("Door");
		GlobalAppManager.getInstance().getDbEngine().updateChannel(analog1);
		// Exactly one row carries the new name, so updateChannel changed only this device's row
		// for channel 1.
		assertEquals(1, count("select count(*) from channelinfo where chChannelName = 'Door'"));
		// The count of type 3 channel rows is still 3 after the update.
		assertEquals(3, count("select count(*) from channelinfo where nChannelType = 3"));
	}

	@Test
	public void formChecksAndLoginErrorsShowTheirMessages() {
		int name = R.id.deviceedit_devicename_editview, address = R.id.deviceedit_ipdomain_address_editview;
		int port = R.id.deviceedit_ipdomain_port_editview, user = R.id.deviceedit_username_editview;
		DeviceEditActivity form = form(1);
		type(form, name, "");
		// Each save trips one check at a time, in the form's order. An empty name gives 8030 even
		// though the address is empty too.
		assertEquals(error(8030), save(form));
		type(form, name, "Shop");
		assertEquals(error(8032), save(form));
		type(form, address, "127.0.0.1", port, "");
		assertEquals(error(8036), save(form));
		type(form, port, "70000");
		// 70000 lies beyond the 16-bit port range (largest 65535).
		assertEquals(error(8039), save(form));
		type(form, port, "8000", user, "");
		assertEquals(error(8037), save(form));
		type(form, user, "admin", R.id.deviceedit_password_editview, "54321");
		// A wrong password passes the form checks, so the device is saved and the view opens. The
		// login failure shows afterwards as a toast and a visible channel error.
		assertEquals(null, save(form));
		assertEquals(error(1), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, mView.findViewById(R.id.deviceedit_channel_error_editview).getVisibility());
		// the placeholder channel of the failed login is stored under the device's own id only
		assertEquals(1, count("select count(*) from channelinfo"));
		// The single channel row joins the device row, so its nDeviceID is the saved device's own
		// id.
		assertEquals(1, count("select count(*) from channelinfo c join deviceinfo d on c.nDeviceID = d.nDeviceID"));

		form = form(1);
		type(form, name, "Shop", address, "127.0.0.2");
		// The name "Shop" is already stored, so a new address doesn't help.
		assertEquals(error(8031), save(form));
		type(form, name, "Home", address, "127.0.0.1");
		// A new name with the stored Shop's address is refused with a different message.
		assertEquals(error(8040), save(form));

		// a marker that the DDNS server knows neither as a name nor as a serial
		form = form(2);
		type(form, R.id.deviceedit_ddns_address_editview, "127.0.0.1", R.id.deviceedit_ddns_marker_editview, "nosuchdvr");
		// The form checks pass, so save() returns null. The server's refusal shows later as toast
		// 96.
		assertEquals(null, save(form));
		assertEquals(error(96), ShadowToast.getTextOfLatestToast());

		DeviceInfo shop = GlobalAppManager.getInstance().getDeviceList().get(0);
		// Fills the in-memory list to 100 entries by repeating one object, without touching the
		// database. At that size the add button shows 8041.
		while (GlobalAppManager.getInstance().getDeviceList().size() < 100) {
			GlobalAppManager.getInstance().getDeviceList().add(shop);
		}
		ShadowToast.reset();
		mList.get().findViewById(R.id.base_right_button).performClick();
		assertEquals(error(8041), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void viewEditReplaceStartLiveAndDelete() {
		DeviceEditActivity form = form(0);
		type(form, R.id.deviceedit_ddns_marker_editview, "simdvr");
		// The save result is not checked here. The device id read next must exist for the rest of
		// the test.
		save(form);
		long id = GlobalAppManager.getInstance().getDeviceList().get(0).getID();
		FavoriteInfo favorite = new FavoriteInfo(-1, "doors");
		// The favorite item points at the saved device's id, so the replace step below can prove
		// favoriteiteminfo loses it.
		favorite.addFavoriteItem(new FavoriteItemInfo(-1, id, 1, 2, "Device 01", "02"));
		GlobalAppManager.getInstance().getFavoriteManager().addFavorite(favorite);

		ListView list = rows();
		// A click on row 0 opens the view screen, whose fields are read-only until its right
		// button opens the edit form.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity view = TestApp.startNext(mList.get());
		assertEquals("simdvr", text(view, R.id.deviceedit_ddns_marker_editview));
		assertTrue(!view.findViewById(R.id.deviceedit_devicename_editview).isEnabled());

		view.findViewById(R.id.base_right_button).performClick();
		Activity edit = TestApp.startNext(view);
		type(edit, R.id.deviceedit_devicename_editview, "Shop");
		save(edit);
		// A rename keeps the device's id and updates its single database row.
		assertEquals(id, GlobalAppManager.getInstance().getDeviceList().get(0).getID());
		assertEquals(1, count("select count(*) from deviceinfo where chDeviceName = 'Shop'"));

		// the device leaves the list while its form is open: saving it unchanged shows the failure
		mView.findViewById(R.id.base_right_button).performClick();
		edit = TestApp.startNext(mView);
		// The device is removed from the in-memory list before saving, then added back so the
		// following steps find it again.
		DeviceInfo gone = GlobalAppManager.getInstance().getDeviceList().remove(0);
		save(edit);
		assertEquals(View.VISIBLE, mView.findViewById(R.id.deviceedit_channel_error_editview).getVisibility());
		GlobalAppManager.getInstance().getDeviceList().add(gone);

		mView.findViewById(R.id.base_right_button).performClick();
		edit = TestApp.startNext(mView);
		// A different marker makes the save replace the device. It gets a new id, the list still
		// holds one entry, and the old id's channel and favorite rows are deleted.
		type(edit, R.id.deviceedit_ddns_marker_editview, "SIMDVR0400-20240101AAWR000000001");
		save(edit);
		DeviceInfo replaced = GlobalAppManager.getInstance().getDeviceList().get(0);
		assertNotEquals(id, replaced.getID());
		assertEquals(1, GlobalAppManager.getInstance().getDeviceList().size());
		assertEquals(0, count("select count(*) from channelinfo where nDeviceID = " + id));
		assertEquals(0, count("select count(*) from favoriteiteminfo where nDeviceID = " + id));

		mView.findViewById(R.id.deviceedit_startlive_button).performClick();
		// Starting live closes the view screen and selects the device's 5 channels.
		assertTrue(mView.isFinishing());
		assertEquals(5, GlobalAppManager.getInstance().getSelectedList().size());
		// Bringing the list back lets it pass on to the screen below. startNext then yields the
		// original live screen.
		mList.pause().stop().restart().start().resume();
		// the live screen below comes back and opens the device's channels
		Activity live = TestApp.startNext(mList.get());
		assertSame(mLive, live);
		TestApp.waitFor("the live windows", () -> !TestApp.liveWindows(live).isEmpty());
		TestApp.waitForLiveWindows(live);

		GlobalAppManager.getInstance().getSelectedChannelManager().reCreateAllSelected(true);
		live.findViewById(R.id.menu_devicemanager).performClick();
		mList = TestApp.controller((DeviceListActivity) TestApp.startNext(live));
		list = rows();
		// A long press on row 0 asks for confirmation. The positive button deletes, and idling the
		// main looper runs the work it posted.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, GlobalAppManager.getInstance().getDeviceList().size());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, GlobalAppManager.getInstance().getSelectedList().size());
		// One sum of four counts being 0 shows that all four tables are empty.
		assertEquals(0, count("select (select count(*) from deviceinfo) + (select count(*) from channelinfo)"
				+ " + (select count(*) from favoriteiteminfo) + (select count(*) from selectedchannel)"));
	}

	@Test
	public void scannedCodeFillsTheMarker() throws Exception {
		DeviceEditActivity form = form(0);
		type(form, R.id.deviceedit_devicename_editview, "Shop");
		// The two-dimensional code view opens the capture screen.
		form.findViewById(R.id.deviceedit_ddns_marker_twodimensioncode_view).performClick();
		Activity capture = TestApp.startNext(form);
		// the system creates the preview surface, and the camera delivers a frame showing a code
		android.view.SurfaceView preview = capture.findViewById(R.id.preview_view);
		for (android.view.SurfaceHolder.Callback callback
				: ((org.robolectric.shadows.ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder().getCallbacks()) {
			// Robolectric's fake holder doesn't call its callbacks itself, so the test calls
			// surfaceCreated on each one in place of the system.
			callback.surfaceCreated(preview.getHolder());
		}
		// Reads the private field mCamera by reflection, so renaming that field breaks this test.
		java.lang.reflect.Field field = CaptureActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		android.hardware.Camera camera = (android.hardware.Camera) field.get(capture);
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR square is height by height. The loops below place it in the frame's top-left
		// corner, which needs a preview width of at least its height.
		com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode("SIMDVR0400-ABC",
				com.google.zxing.BarcodeFormat.QR_CODE, size.height, size.height);
		// A YUV 4:2:0 frame holds width*height luma bytes plus half as many chroma bytes. A
		// 640×480 preview takes 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 235);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.height; x++) {
				// 16 and 235 are the video-range black and white luma levels, used for dark and
				// light modules.
				frame[y * size.width + x] = code.get(x, y) ? (byte) 16 : (byte) 235;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);

		// After decoding, the capture screen returns to the same form with the marker filled and
		// the typed name kept.
		Activity back = TestApp.startNext(capture);
		assertSame(form, back);
		assertEquals("Shop|SIMDVR0400-ABC", text(back, R.id.deviceedit_devicename_editview) + "|"
				+ text(back, R.id.deviceedit_ddns_marker_editview));
	}
}
