/*
 * Tests the shared RecordTimer through its callback registry, plus the start and stop of
 * StreamSaver and RecordManager. One test has a callback unregister itself during its own tick,
 * another blocks a tick on a lock while a second thread registers, and the last starts a save in a
 * missing directory and a recording with no listener. The timer ticks on its own, so the tests
 * wait on counters, latches and joins, and each test unregisters what it registered so no callback
 * lingers in the singleton.
 */
package com.elvoro.stealthmobile.record;

import android.os.Environment;

import com.elvoro.stealthmobile.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordTimerTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** A recording that stops itself on a tick (no space left) leaves the other ones ticking. */
	@Test
	public void aRecordingStoppedOnItsTickLeavesTheOthersTicking() {
		RecordTimer timer = RecordTimer.getInstance();
		AtomicInteger first = new AtomicInteger();
		AtomicInteger second = new AtomicInteger();
		timer.registerRecordTimerCallback(new RecordTimer.IRecordTimerCallback() {
			@Override
			public void OnRecordTimerCallback() {
				first.incrementAndGet();
				// Unregisters inside its own callback, during the timer's tick; the other callback
				// has to go on being called afterwards.
				timer.unregisterRecordTimerCallback(this);
			}
		});
		RecordTimer.IRecordTimerCallback other = new RecordTimer.IRecordTimerCallback() {
			@Override
			public void OnRecordTimerCallback() {
				second.incrementAndGet();
			}
		};
		timer.registerRecordTimerCallback(other);
		// Two ticks of the other callback ensure at least one tick came after the first callback
		// removed itself, so a count of 1 shows it was not called again.
		TestApp.waitFor("two ticks of the other recording", () -> second.get() >= 2);
		timer.unregisterRecordTimerCallback(other);
		assertEquals(1, first.get());
	}

	/** A tick whose recording waits for its manager does not hold up another recording's start meanwhile. */
	@Test
	public void aTickWaitingForItsManagerLetsAnotherRecordingStart() throws Exception {
		RecordTimer timer = RecordTimer.getInstance();
		Object manager = new Object();
		CountDownLatch ticking = new CountDownLatch(1);
		RecordTimer.IRecordTimerCallback waiting = () -> {
			ticking.countDown();
			// Blocks inside the tick until the test releases manager.
			synchronized (manager) {
			}
		};
		RecordTimer.IRecordTimerCallback other = () -> { };
		Thread start = new Thread(() -> timer.registerRecordTimerCallback(other));
		// The test holds manager, so the waiting callback stays blocked in its tick throughout
		// this block.
		synchronized (manager) {
			timer.registerRecordTimerCallback(waiting);
			assertTrue(ticking.await(5, TimeUnit.SECONDS));
			start.start();
			// The registration on another thread has 2 s to finish while the tick is blocked; it
			// is still alive here only if registering waits on that tick.
			start.join(2000);
			assertFalse(start.isAlive());
		}
		// Unregistered after the lock is released, so the blocked tick has been able to finish.
		timer.unregisterRecordTimerCallback(waiting);
		timer.unregisterRecordTimerCallback(other);
	}

	/** A record file that cannot be opened fails the start; a window with no listener stops its recording. */
	@Test
	public void unopenableFileFailsTheStartAndAStopNeedsNoListener() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		byte[] header = new byte[40];
		File missing = new File(Environment.getExternalStorageDirectory(), "missing/record.mp4");
		// The missing directory leaves nowhere to open the file, so StartSave returns false.
		assertFalse(new StreamSaver().StartSave(missing.getPath(), header, header.length));
		RecordManager manager = new RecordManager();
		assertTrue(manager.startRecord("Shop", 1, -1, header, header.length));
		manager.stopRecord();
		// The stop ends the recording even though no listener was given.
		assertFalse(manager.isRecording());
	}
}
