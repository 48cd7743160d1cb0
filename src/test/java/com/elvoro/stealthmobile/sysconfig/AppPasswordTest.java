/*
 * Drives the app's password through Robolectric: setting, changing and clearing it from the
 * settings screen, and the prompt a cold start shows before live view. Each test first runs setUp,
 * which stores the current version as already seen, launches the app, taps the configure menu and
 * builds SysConfigActivity from the intent that tap recorded, keeping its controller. The helpers
 * then open a password screen from a settings row, fill and save it, and run the settings screen
 * through onStart again so its rows show the new state.
 */
package com.elvoro.stealthmobile.sysconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.login.LoadingActivity;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppPasswordTest {

	/**
	 * Built fresh in setUp for each test; back() drives its lifecycle and open() clicks rows on
	 * the activity it holds.
	 */
	private ActivityController<SysConfigActivity> mConfig;

	@Before
	public void setUp() {
		TestApp.reset();
		// a returning user: the guide of the first run was seen
		GlobalApplication app = GlobalApplication.getInstance();
		// commit() writes synchronously, so the seen version is stored before TestApp.launch()
		// starts the app.
		app.getSharedPreferences(SysConfigActivity.PREFERENCE_STRING, 0).edit()
				.putInt(SysConfigActivity.PREFERENCE_CURRENT_VERSION_CODE, CheckUpdates.getCurVersionCode(app)).commit();
		Activity live = TestApp.launch();
		live.findViewById(R.id.menu_configure).performClick();
		// Under Robolectric the tap only records the intent; it is taken here so the test builds
		// the settings screen itself and keeps its controller.
		Intent intent = shadowOf(live).getNextStartedActivity();
		mConfig = Robolectric.buildActivity(SysConfigActivity.class, intent).setup();
	}

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** Opens a password screen from the settings list (set/clear row or modify row). */
	private Activity open(int row) {
		// The same row gives PasswordSetActivity while no password is set and
		// PasswordCleanActivity once one is, as the tests assert.
		mConfig.get().findViewById(row).performClick();
		return TestApp.startNext(mConfig.get());
	}

	/** Fills the screen's fields (ids and texts in pairs) and saves; gives the toast shown, if any. */
	private String save(Activity screen, Object... fields) {
		// Without the reset a toast from an earlier save could be returned; after it, null means
		// this save showed no toast.
		ShadowToast.reset();
		// Arguments go id, text, id, text; an odd count makes fields[i + 1] throw
		// ArrayIndexOutOfBoundsException, e.g. three arguments read index 3 on the second pass.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		screen.findViewById(R.id.base_right_button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return GlobalApplication.getInstance().getString(id);
	}

	/** Back to the settings list, which reloads the password state in onStart. */
	private void back() {
		// A plain resume() would not run onStart again, so the password row text checked at the
		// end of the second test would be stale.
		mConfig.pause().stop().restart().start().resume();
	}

	/** Types into the cold start's password dialog and confirms; gives the dialog shown then. */
	private AlertDialog enter(AlertDialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void passwordSetAtSettingsIsAskedAtTheNextColdStart() {
		Activity set = open(R.id.sysconfig_password_set_layout);
		assertTrue(set instanceof PasswordSetActivity);
		// Null means no toast: the matching pair is accepted and the screen finishes.
		assertEquals(null, save(set, R.id.password_new_edittext, "1234", R.id.password_comfirm_edittext, "1234"));
		assertTrue(set.isFinishing());
		back();

		Activity modify = open(R.id.sysconfig_password_cancel_layout);
		// The new password keeps spaces inside and around it; the cold start below accepts " pw 2
		// " exactly and refuses the old "1234".
		save(modify, R.id.password_old_edittext, "1234",
				R.id.password_new_edittext, " pw 2 ", R.id.password_comfirm_edittext, " pw 2 ");
		assertTrue(modify.isFinishing());

		// With the process marked as not running, the LoadingActivity built next asks for the
		// password, as the assertion below shows.
		GlobalApplication.getInstance().setProcessRunning(false);
		// Clears earlier dialogs so getLatestDialog gives the prompt this start shows.
		ShadowDialog.reset();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, TestApp.launcherIntent()).setup().get();
		AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(asked.isShowing());
		// a tap outside the dialogs leaves them up
		MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
		asked.onTouchEvent(outside);
		assertTrue(asked.isShowing());

		AlertDialog error = enter(asked, "1234");
		assertEquals(text(R.string.kErrorApplicationPasswordWrong), shadowOf(error).getMessage().toString());
		error.onTouchEvent(outside);
		assertTrue(error.isShowing());
		// idleMainLooper runs work posted by the click before the check that the prompt is still
		// up.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(asked.isShowing());
		// No activity is started while the password is wrong.
		assertEquals(null, shadowOf(loading).getNextStartedActivity());

		enter(asked, " pw 2 ");
		assertTrue(TestApp.startNext(loading) instanceof RealPlayActivity);
	}

	@Test
	public void wrongOrEmptyPasswordsAreRefused() {
		Activity set = open(R.id.sysconfig_password_set_layout);
		// An empty confirmation gives the empty-password message and a differing one the mismatch
		// message; in both cases the screen stays open.
		assertEquals(text(R.string.kErrorApplicationPasswordNull),
				save(set, R.id.password_new_edittext, "1234", R.id.password_comfirm_edittext, ""));
		assertEquals(text(R.string.kErrorApplicationPasswordNotMatch),
				save(set, R.id.password_new_edittext, "1234", R.id.password_comfirm_edittext, "1243"));
		assertFalse(set.isFinishing());
		save(set, R.id.password_new_edittext, "1234", R.id.password_comfirm_edittext, "1234");
		back();

		Activity modify = open(R.id.sysconfig_password_cancel_layout);
		// The wrong old password refuses the change, so "1234" stays the password for the rest of
		// this test.
		assertEquals(text(R.string.kErrorApplicationPasswordWrong), save(modify, R.id.password_old_edittext, "4321",
				R.id.password_new_edittext, "5678", R.id.password_comfirm_edittext, "5678"));
		assertFalse(modify.isFinishing());

		GlobalApplication.getInstance().setProcessRunning(false);
		ShadowDialog.reset();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, TestApp.launcherIntent()).setup().get();
		// Two spaces count as empty here, while " pw 2 " in the other test is kept as typed.
		AlertDialog error = enter((AlertDialog) ShadowDialog.getLatestDialog(), "  ");
		assertEquals(text(R.string.kErrorApplicationPasswordNull), shadowOf(error).getMessage().toString());
		assertEquals(null, shadowOf(loading).getNextStartedActivity());

		// With a password set, the same row now opens the clearing screen; only the current
		// password clears it.
		Activity clear = open(R.id.sysconfig_password_set_layout);
		assertTrue(clear instanceof PasswordCleanActivity);
		assertEquals(text(R.string.kErrorApplicationPasswordWrong), save(clear, R.id.password_old_edittext, "4321"));
		assertEquals(null, save(clear, R.id.password_old_edittext, "1234"));
		back();
		// After the reload the row offers to turn the password on again, which shows the clearing
		// took effect.
		assertEquals(text(R.string.kTurnPasswordOn),
				((android.widget.TextView) mConfig.get().findViewById(R.id.sysconfig_password_set_textview)).getText().toString());
	}
}
