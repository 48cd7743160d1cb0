/*
 * Checks which screen a launch opens: the first start shows the feature guide, and a second
 * launch, after the process-running flag is cleared, opens live view instead of the guide.
 */
package com.elvoro.stealthmobile.login;

import android.app.Activity;

import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.newfeature.NewFeatureActivity;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

	@After
	public void tearDown() {
		TestApp.finish();
	}

	@Test
	public void firstStartShowsTheGuideAndTheNextOneLiveView() {
		Activity first = TestApp.launch();
		assertTrue(first.getClass().getName(), first instanceof NewFeatureActivity);

		// Cleared so that the next launch goes through start-up again rather than being treated as
		// a return to a process already running.
		GlobalApplication.getInstance().setProcessRunning(false);
		Activity next = TestApp.launch();
		assertTrue(next.getClass().getName(), next instanceof RealPlayActivity);
	}
}
