package com.elvoro.stealthmobile.record;

import com.elvoro.stealthmobile.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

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
		TestApp.waitFor("two ticks of the other recording", () -> second.get() >= 2);
		timer.unregisterRecordTimerCallback(other);
		assertEquals(1, first.get());
	}
}
