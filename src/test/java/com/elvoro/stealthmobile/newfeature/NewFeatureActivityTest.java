/*
 * Tests the feature guide as a user sees it. On a first run, four pages follow the indicator, and
 * the last page's button opens live view and finishes the guide. Opened from About, reached
 * through live view's settings, the first page's button reads skip and returns to About. Each test
 * resets TestApp before it runs and finishes it afterwards.
 */
package com.elvoro.stealthmobile.newfeature;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.component.PageIndicatorsView;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;
import com.elvoro.stealthmobile.sysconfig.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewFeatureActivityTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/**
	 * ViewPager keeps neighbouring pages as children too, so the page on show is the one whose
	 * left edge equals the scroll offset; e.g. scrollX 720 with pages at left 0, 720 and 1440
	 * picks the second.
	 */
	private static View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() - pager.getScrollX() == 0) {
				return page;
			}
		}
		throw new AssertionError("no page on show");
	}

	/**
	 * Expects exactly four marks with only the mark at selected on; selected 2 expects false,
	 * false, true, false.
	 */
	private static void assertIndicator(PageIndicatorsView indicator, int selected) {
		assertEquals(4, indicator.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals("mark " + i, i == selected, indicator.getChildAt(i).isSelected());
		}
	}

	@Test
	public void firstRunGuidePagesFollowTheIndicatorAndStartLiveView() {
		Activity guide = TestApp.launch();
		assertTrue(guide instanceof NewFeatureActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		PageIndicatorsView indicator = (PageIndicatorsView) guide.findViewById(R.id.page_indicator);
		assertIndicator(indicator, 0);
		assertEquals(guide.getString(R.string.kIntroduction1Description1),
				((TextView) currentPage(pager).findViewById(R.id.newfeature_top_word)).getText().toString());

		for (int page = 1; page < 4; page++) {
			// No smooth scroll, so the page switches at once; the wait follows before the
			// indicator is checked.
			pager.setCurrentItem(page, false);
			TestApp.waitFor("layout", () -> true);
			assertIndicator(indicator, page);
		}
		View last = currentPage(pager);
		assertEquals(guide.getString(R.string.kIntroductionStartDescription),
				((TextView) last.findViewById(R.id.newfeature_goto_word)).getText().toString());
		// The click goes to the layout around the text, which is the part that handles it.
		last.findViewById(R.id.newfeature_goto_layout).performClick();
		assertTrue(TestApp.startNext(guide) instanceof RealPlayActivity);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void guideFromAboutSkipsBackToAbout() {
		TestApp.launch();
		// The first launch has shown the guide, so this launch opens live view, where the
		// navigation to About starts.
		GlobalApplication.getInstance().setProcessRunning(false);
		Activity live = TestApp.launch();
		live.findViewById(R.id.menu_configure).performClick();
		Activity config = TestApp.startNext(live);
		config.findViewById(R.id.sysconfig_about_layout).performClick();
		Activity about = TestApp.startNext(config);
		about.findViewById(R.id.about_newfeature_button).performClick();
		Activity guide = TestApp.startNext(about);
		assertTrue(guide instanceof NewFeatureActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		// From About, the first page already offers skip, where a first run shows start only on
		// the last page.
		assertEquals(guide.getString(R.string.kIntroductionSkipDescription),
				((TextView) currentPage(pager).findViewById(R.id.newfeature_goto_word)).getText().toString());
		currentPage(pager).findViewById(R.id.newfeature_goto_layout).performClick();
		assertTrue(TestApp.startNext(guide) instanceof AboutActivity);
	}
}
