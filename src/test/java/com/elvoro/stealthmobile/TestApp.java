package com.elvoro.stealthmobile;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.component.LiveViewItemContainer;
import com.elvoro.stealthmobile.login.LoadingActivity;
import com.elvoro.stealthmobile.sysconfig.CheckUpdates;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's start as a launcher makes it, waiting on the main looper, and
 * clearing the singletons that Robolectric keeps from one test to the next (each test has a new
 * application, database and files, but the same loaded classes).
 */
public final class TestApp {

	/**
	 * Pairs of class name and static field that reset sets to null. A renamed class or field makes
	 * reset throw IllegalStateException.
	 */
	private static final String[][] SINGLETONS = {
			{"com.elvoro.stealthmobile.global.GlobalAppManager", "mInstance"},
			{"com.elvoro.stealthmobile.cloudmessage.CloudGlobalManager", "singleton"},
			{"com.elvoro.stealthmobile.cloudmessage.NetWorkManager", "mInstance"},
			{"com.elvoro.stealthmobile.images.ImagesManager", "mInstance"},
			{"com.elvoro.stealthmobile.images.ImageLoader", "mInstance"},
			{"com.elvoro.stealthmobile.exception.SDKExceptionCallBackManager", "mInstance"},
			{"com.elvoro.stealthmobile.devicemanager.DeviceBaseActivity", "mEditDevice"},
			{"com.hikvision.netsdk.HCNetSDK", "sInstance"},
			{"org.MediaPlayer.PlayM4.Player", "sInstance"},
	};

	private TestApp() {
	}

	/** The activities of this test that are not destroyed, and those of them started and resumed. */
	private static final List<Activity> sAlive = new ArrayList<Activity>();
	private static final List<Activity> sStarted = new ArrayList<Activity>();
	private static final List<Activity> sResumed = new ArrayList<Activity>();
	private static Application sTracked;
	private static final Map<Activity, ActivityController<? extends Activity>> sControllers =
			new HashMap<Activity, ActivityController<? extends Activity>>();

	/** Clears the app's and the stand-ins' singletons; call it before each test. */
	public static void reset() {
		// Robolectric gives each test a new application. The tracker is registered once per
		// application, so lifecycle events are not counted twice.
		if (sTracked != RuntimeEnvironment.getApplication()) {
			sTracked = RuntimeEnvironment.getApplication();
			sTracked.registerActivityLifecycleCallbacks(new Tracker());
		}
		try {
			for (String[] s : SINGLETONS) {
				Field field = Class.forName(s[0]).getDeclaredField(s[1]);
				field.setAccessible(true);
				// The null target is how a static field is set.
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ends the test's screens as the system would when the app is left (pause, stop, destroy), and
	 * waits until their background tasks are over, so that none of them runs on into the next test.
	 */
	public static void finish() {
		// Iterates over a copy, because the destroy callbacks remove entries from sAlive while the
		// loop runs.
		for (Activity activity : new ArrayList<Activity>(sAlive)) {
			leave(activity, true);
		}
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Both checks are needed. A task can be queued while none is active, or active with an
		// empty queue.
		waitFor("the background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		sAlive.clear();
		sStarted.clear();
		sResumed.clear();
		sControllers.clear();
	}

	/** Pauses and stops a screen, each where it is due, and destroys it if asked. */
	private static void leave(Activity activity, boolean destroy) {
		// These calls fire the lifecycle callbacks, and Tracker updates the lists from them.
		Instrumentation instrumentation = new Instrumentation();
		// Pause runs only for resumed screens and stop only for started ones, in that order, as
		// the system does.
		if (sResumed.contains(activity)) {
			instrumentation.callActivityOnPause(activity);
		}
		if (sStarted.contains(activity)) {
			instrumentation.callActivityOnStop(activity);
		}
		if (destroy) {
			instrumentation.callActivityOnDestroy(activity);
		}
	}

	private static class Tracker implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle state) {
			sAlive.add(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			sStarted.add(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			sResumed.add(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			sResumed.remove(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			sStarted.remove(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			sAlive.remove(activity);
		}
	}

	/** Runs the main looper until the condition holds, or fails after 60 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The condition is checked before the deadline, so one that holds on the last round still
		// passes.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// Lets background threads make progress between rounds of the main looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The live windows that show a channel, in view order. */
	public static List<LiveViewItemContainer> liveWindows(Activity live) {
		List<LiveViewItemContainer> found = new ArrayList<LiveViewItemContainer>();
		collect(live.getWindow().getDecorView(), found);
		return found;
	}

	private static void collect(View view, List<LiveViewItemContainer> found) {
		if (view instanceof LiveViewItemContainer) {
			// A window is not searched inside. A window without a live channel is skipped.
			if (((LiveViewItemContainer) view).isHaveLiveChannel()) {
				found.add((LiveViewItemContainer) view);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** Waits until each live window of the screen has finished opening (its progress bar gone). */
	public static void waitForLiveWindows(Activity live) {
		waitFor("the live windows to open", () -> {
			for (LiveViewItemContainer window : liveWindows(live)) {
				if (window.getProgressBar().getVisibility() == View.VISIBLE) {
					return false;
				}
			}
			return true;
		});
	}

	/** Waits for the activity to start another one, and starts that one as the system would. */
	public static Activity startNext(Activity from) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the shadow's queue, so each call gets the
		// next one. The array carries it out of the lambda.
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(next[0]);
	}

	/**
	 * Starts the activity that an intent names, through create, start, resume and layout. As the
	 * system's task stack does, an instance that is alive is brought back instead where its launch
	 * mode (singleTask, singleInstance) or the intent's CLEAR_TOP with SINGLE_TOP says so, or
	 * (singleTop) where it is on top: the screens above it finish, and it is stopped (they covered
	 * it), takes the intent through onNewIntent and comes back to the front.
	 */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			int mode = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(intent.getComponent(), 0).launchMode;
			boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP
					|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
			boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
					|| singleTop && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			List<Activity> open = new ArrayList<Activity>();
			for (Activity alive : sAlive) {
				// Finishing screens do not count as open, so an intent can never bring one back.
				if (!alive.isFinishing()) {
					open.add(alive);
				}
			}
			// Searches from the top down. Without clearTop, only the topmost open screen can
			// match. For example, with A and B open, a singleTop intent for A makes a new A.
			for (int i = open.size() - 1; i >= 0; i--) {
				if (open.get(i).getClass() == cls && (clearTop || singleTop && i == open.size() - 1)) {
					return bringBack(open.get(i), intent);
				}
			}
			// setup runs create, start, resume and the first layout. The controller is kept for
			// controller().
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			sControllers.put(controller.get(), controller);
			ShadowLooper.idleMainLooper();
			return controller.get();
		} catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The controller of a screen that start() created, for the lifecycle steps a test drives. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(T activity) {
		return (ActivityController<T>) sControllers.get(activity);
	}

	private static Activity bringBack(Activity kept, Intent intent) {
		// Takes every tracked screen above the kept one, and finishes them from the top down.
		List<Activity> above = new ArrayList<Activity>(sAlive.subList(sAlive.indexOf(kept) + 1, sAlive.size()));
		for (int i = above.size() - 1; i >= 0; i--) {
			above.get(i).finish();
			leave(above.get(i), true);
		}
		// The kept screen is paused and stopped but not destroyed, because the screens above it
		// covered it.
		leave(kept, false);
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnNewIntent(kept, intent);
		instrumentation.callActivityOnRestart(kept);
		instrumentation.callActivityOnStart(kept);
		instrumentation.callActivityOnResume(kept);
		ShadowLooper.idleMainLooper();
		return kept;
	}

	/** On the playback channel list: opens the device row, picks its first channel and starts playback. */
	public static Activity startFirstChannel(Activity channels) {
		ExpandableListView list = channels.findViewById(R.id.channel_expandablelistview);
		list.performItemClick(list.getChildAt(3), 3, 2);
		// Lets the row opened by the first click be laid out before the second click reads it.
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getChildAt(4), 4, 0);
		ShadowLooper.idleMainLooper();
		channels.findViewById(R.id.base_underbar_center_button).performClick();
		return startNext(channels);
	}

	/** The launcher's intent for the app's start. */
	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.elvoro.stealthmobile", LoadingActivity.class.getName());
	}

	/** Starts the app from its launcher and returns the screen that loading hands on to. */
	public static Activity launch() {
		// The loading screen is built directly, not through start(), so controller() has no entry
		// for it.
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).setup().get();
		return startNext(loading);
	}

	/**
	 * Before launch(): marks the guide as seen and stores a device of the simulated DVR as the device
	 * screens do (a login for its channels, then DeviceManager). Returns the device's id.
	 */
	public static long storeDevice(String name) {
		return storeDevice(name, 8000);
	}

	/** As storeDevice(name), with the device's SDK port (a port the DVR does not listen on: offline). */
	public static long storeDevice(String name, int port) {
		Context app = RuntimeEnvironment.getApplication();
		// Storing the current version code marks the guide as seen. commit writes the value
		// synchronously, so it is stored before launch() reads it.
		app.getSharedPreferences("system_config", 0).edit()
				.putInt("current_version_code", CheckUpdates.getCurVersionCode(app)).commit();
		GlobalAppManager manager = GlobalAppManager.getInstance();
		manager.initDB(app);
		DeviceInfo device = new DeviceInfo(name, "", 1, "127.0.0.1", port, "admin", "12345");
		// The login is what reads the device's channels. The logout ends the session before the
		// device is stored.
		device.login(true);
		device.logout();
		manager.getDeviceManager().addDevice(device);
		// the session (and the channel names' read) ends before the SDK is cleared with the rest
		waitFor("the stored device's session to end", () -> device.getUserID() < 0);
		// The database is closed and the singletons cleared, so launch() builds them again from
		// what was stored.
		manager.getDbEngine().closeDB();
		reset();
		// The id is read from the device object, which keeps it after reset.
		return device.getID();
	}
}
