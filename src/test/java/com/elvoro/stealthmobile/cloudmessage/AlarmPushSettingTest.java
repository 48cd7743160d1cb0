/*
 * Tests push registration at app start and the per-device alarm push switch against StubServer.
 * setUp starts the server on a free port and sends the JVM's HTTP traffic to it through the proxy
 * properties; stub.dvr.httpPort points the device's HTTP port there too. Services the app starts
 * are run by hand through runStartedServices, so GCM's answers reach GCMIntentService. tearDown
 * waits for queued registration tasks before stopping the server and clearing the properties. The
 * asserts read the server's records of registrations, device ids and notification hosts.
 */
package com.elvoro.stealthmobile.cloudmessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvoro.stealthmobile.GCMIntentService;
import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration with GCM and the push server at the app's start, and the alarm push switch of a
 * device, against the stand-in server: the app's host name ddns.example reaches it through the
 * JVM's HTTP proxy setting, and the DVR stand-in's HTTP port points the device endpoint at it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushSettingTest {
	private static final String SERIAL = "SIMDVR0400-20240101AAWR000000001";
	private final StubServer mServer = new StubServer();

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		// Port 0 lets the server pick any free port; the port it returns feeds all three
		// properties.
		int port = mServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("stub.dvr.httpPort", String.valueOf(port));
	}

	@After
	public void tearDown() {
		TestApp.finish();
		// the push registration tasks run one after another: let this test's end here
		AtomicBoolean drained = new AtomicBoolean();
		// The marker task runs only after the tasks queued before it, so its flag being set means
		// those have finished; the server is stopped only after that.
		TaskSubmitManager.getInstance().submit(() -> drained.set(true));
		TestApp.waitFor("push registration tasks", drained::get);
		mServer.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("stub.dvr.httpPort");
	}

	/** Runs the services the app has started (GCM's answers), as the system would. */
	private static void runStartedServices() {
		Intent intent;
		// Each started service intent is taken off the queue and handed to GCMIntentService until
		// none is left, including any started while one is being handled.
		while (null != (intent = shadowOf(GlobalApplication.getInstance()).getNextStartedService())) {
			Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		}
	}

	private static Activity liveView() {
		TestApp.launch();
		// Between the two launches the process is marked as not running, so the second launch goes
		// through the app's start again; it returns the live screen.
		GlobalApplication.getInstance().setProcessRunning(false);
		return TestApp.launch();
	}

	@Test
	public void startRegistersThePhoneWithGcmAndThePushServer() {
		liveView();
		runStartedServices();
		// Once GCM's answers have been run, the registration id is not empty; the push server must
		// then record it.
		String regId = GCMRegistrar.getRegistrationId(GlobalApplication.getInstance());
		assertTrue(regId, regId.length() > 0);
		TestApp.waitFor("push registration", () -> mServer.getPushRegistrations().containsKey(regId));
		// The value stored with the id is compared with a fixed string.
		assertEquals("4500_3.0.0", mServer.getPushRegistrations().get(regId));
	}

	@Test
	public void pushServerDownShowsTheFailureToast() {
		// With the server stopped before the app starts, the registration cannot reach it, and the
		// failure toast must appear.
		mServer.stop();
		liveView();
		runStartedServices();
		String text = GlobalApplication.getInstance().getString(R.string.kErrorNotificationPushServerRegToken);
		TestApp.waitFor("failure toast", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void switchOnRegistersTheDeviceSwitchOffAndDeleteUnregister() {
		DeviceInfo device = new DeviceInfo("dvr", "", 1, "127.0.0.1", 8000, "admin", "12345");
		// The serial is set without a login, since the push server's records are keyed by it.
		device.setSerialNo(SERIAL);
		Activity live = liveView();
		GlobalAppManager.getInstance().getDeviceManager().addDevice(device);
		runStartedServices();
		String regId = GCMRegistrar.getRegistrationId(GlobalApplication.getInstance());

		live.findViewById(R.id.menu_cloudmessage).performClick();
		Activity message = TestApp.startNext(live);
		assertTrue(message instanceof CloudMessageActivity);
		assertEquals(View.VISIBLE, message.findViewById(R.id.cloudmessage_main_scroolview).getVisibility());
		message.findViewById(R.id.cloudmessage_main_goto_setactivity).performClick();
		Activity setting = TestApp.startNext(message);
		ListView list = setting.findViewById(R.id.cloudmessage_set_listview);

		// The first row's switch; "done" means the flag has changed and the progress frame is
		// hidden again.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cloudmessage_set_button).performClick();
		TestApp.waitFor("switch on", () -> 1 == device.getMsgPushRcvFlag()
				&& View.GONE == setting.findViewById(R.id.cloudmessage_set_progress_frame).getVisibility());
		assertEquals(Collections.singleton(SERIAL), mServer.getDdnsDevices().get(regId));
		// The notification host is recorded under the device endpoint on the server's own port,
		// set through stub.dvr.httpPort.
		assertEquals("ddns.example:7200", mServer.getNotificationHosts().get("127.0.0.1:" + mServer.getPort()));
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.cloudmessage_set_button).isSelected());

		list.getAdapter().getView(0, null, list).findViewById(R.id.cloudmessage_set_button).performClick();
		TestApp.waitFor("switch off", () -> 0 == device.getMsgPushRcvFlag()
				&& View.GONE == setting.findViewById(R.id.cloudmessage_set_progress_frame).getVisibility());
		// Switching off removes both the device id under this registration and the notification
		// host.
		assertNull(mServer.getDdnsDevices().get(regId));
		assertTrue(mServer.getNotificationHosts().isEmpty());

		// on again, then delete the device from the device list: it is unregistered first
		list.getAdapter().getView(0, null, list).findViewById(R.id.cloudmessage_set_button).performClick();
		TestApp.waitFor("switch on", () -> 1 == device.getMsgPushRcvFlag());
		setting.findViewById(R.id.menu_devicemanager).performClick();
		Activity devices = TestApp.startNext(setting);
		ListView deviceList = devices.findViewById(R.id.devicemanager_device_list);
		// Long press on the first device, then confirm; the switch was on, so deleting must also
		// clear the server's records.
		deviceList.getOnItemLongClickListener().onItemLongClick(deviceList, deviceList.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.waitFor("delete", () -> GlobalAppManager.getInstance().getDeviceList().isEmpty());
		assertNull(mServer.getDdnsDevices().get(regId));
		assertTrue(mServer.getNotificationHosts().isEmpty());
	}
}
