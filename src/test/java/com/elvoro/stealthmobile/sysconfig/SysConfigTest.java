package com.elvoro.stealthmobile.sysconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.newfeature.NewFeatureActivity;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;
import com.gc.android.market.api.MarketSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SysConfigTest {
	private static final String PACKAGE = "com.elvoro.stealthmobile";
	/**
	 * JUnit makes a new instance for each test, so this holds the locale that test started with.
	 */
	private final Locale mLocale = Locale.getDefault();

	/** The phone's gservices provider: answers the android id. */
	public static class GServices extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
			// Only a selection argument "android_id" gets the one row; null arguments give an
			// empty cursor, and an empty array makes args[0] throw ArrayIndexOutOfBoundsException.
			if (null != args && "android_id".equals(args[0])) {
				cursor.addRow(new Object[] {"android_id", "81985529216486895"});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		TestApp.reset();
	}

	@After
	public void tearDown() {
		TestApp.finish();
		// The store list in MarketSession is static, so an entry left here would answer the next
		// test's update check.
		MarketSession.removeApp(PACKAGE);
		Locale.setDefault(mLocale);
	}

	/**
	 * Launches twice, the second time with the process marked as not running, and returns the
	 * second launch's activity, which the tests use as live view.
	 */
	private static Activity liveView() {
		TestApp.launch();
		GlobalApplication.getInstance().setProcessRunning(false);
		return TestApp.launch();
	}

	@Test
	public void configRowsOpenHelpAboutAndTheGuide() {
		Activity live = liveView();
		live.findViewById(R.id.menu_configure).performClick();
		Activity config = TestApp.startNext(live);
		assertTrue(config instanceof SysConfigActivity);
		// No password is set after reset, so the row's intent names PasswordSetActivity; the test
		// reads it without starting that screen.
		config.findViewById(R.id.sysconfig_password_set_layout).performClick();
		assertEquals(PasswordSetActivity.class.getName(),
				shadowOf(config).getNextStartedActivity().getComponent().getClassName());

		config.findViewById(R.id.sysconfig_help_layout).performClick();
		Activity help = TestApp.startNext(config);
		WebView web = help.findViewById(R.id.help_webview);
		assertEquals("file:///android_asset/help/index_en.html", shadowOf(web).getLastLoadedUrl());
		// The help page follows the default locale when HelpActivity loads, so a new HelpActivity
		// started after this switch loads the _cn page.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		help = TestApp.start(new Intent(help, HelpActivity.class));
		web = help.findViewById(R.id.help_webview);
		assertEquals("file:///android_asset/help/index_cn.html", shadowOf(web).getLastLoadedUrl());
		// Restored here so the about screen is read in the starting locale; tearDown restores it
		// again if an assertion fails first.
		Locale.setDefault(mLocale);

		config.findViewById(R.id.sysconfig_about_layout).performClick();
		Activity about = TestApp.startNext(config);
		String version = ((TextView) about.findViewById(R.id.about_version_text)).getText().toString();
		// The failure message shows the whole version text, which must hold " 3.0.0" followed by "
		// (".
		assertTrue(version, version.contains(" 3.0.0 ("));
		about.findViewById(R.id.about_newfeature_button).performClick();
		Activity guide = TestApp.startNext(about);
		assertTrue(guide instanceof NewFeatureActivity);
		assertTrue(guide.getIntent().getBooleanExtra("new_feature", false));
	}

	@Test
	public void updateCheckAtLiveViewShowsANewerVersionOnly() {
		// Makes GServices answer queries to the gservices authority, where the device id is asked.
		Robolectric.setupContentProvider(GServices.class, "com.google.android.gsf.gservices");
		// no app in the store: nothing shows (the checks run one after another, so by the time
		// the second start's dialog shows, the first check is done)
		Activity first = liveView();
		// Put in only after the first launch, so that launch's check finds an empty store and the
		// second finds version 3.1.0.
		MarketSession.putApp(PACKAGE, 13, "3.1.0", "faster live view");
		// the app left, its next start makes live view anew
		first.finish();
		Activity live = TestApp.start(new Intent(GlobalApplication.getInstance(), RealPlayActivity.class));
		// The dialog may appear some time after the start, so the test waits for it rather than
		// reading dialogs at once.
		TestApp.waitFor("update dialog", () -> null != ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(String.valueOf(dialog.getTitle()), dialog.getTitle().toString().endsWith("(3.1.0)"));
		assertTrue(String.valueOf(dialog.getMessage()), dialog.getMessage().toString().endsWith("faster live view"));
		String found = GlobalApplication.getInstance().getString(R.string.kFindNewVersion);
		// Counted over every dialog shown since reset: exactly one has the new-version title, so
		// the first start's check showed none.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) d).getTitle()).startsWith(found)).count());
		assertNotNull(live);
	}

	@Test
	public void exitDialogEndsTheApp() {
		Activity live = liveView();
		// The back key goes straight to onKeyDown, which asks with an alert before leaving.
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestApp.waitFor("exit dialog", () -> null != ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// ShadowProcess records the kill of the app's own pid instead of ending the JVM, so the
		// test can wait for it and then check that live view finished.
		TestApp.waitFor("exit", () -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(live.isFinishing());
	}
}
