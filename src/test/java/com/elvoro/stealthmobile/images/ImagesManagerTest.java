/*
 * Tests LocalFileUtils' file names and paths against ImagesManager's scan of the folders.
 * loadLocalImages groups app-named files by day, newest day and newest file first, pairs each
 * record with a thumbnail path and skips other files. deleteImage removes a file with its
 * thumbnail and drops a day once it is empty.
 */
package com.elvoro.stealthmobile.images;

import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.util.LocalFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImagesManagerTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/**
	 * Writes a single byte, then sets the file's time, which must succeed.
	 */
	private static String write(String path, long time) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(1);
		}
		assertTrue(new File(path).setLastModified(time));
		return path;
	}

	@Test
	public void namesParseBackAndFilesGroupByDayNewestFirst() throws Exception {
		// names: <device>_<channel>_<time>, unique even within one millisecond; no device gives "_<channel>_"
		String a = LocalFileUtils.getFormatedFileName("Back_Door", 3);
		String b = LocalFileUtils.getFormatedFileName("Back_Door", 3);
		assertNotEquals(a, b);
		// The name is device, channel and 17 digits. Two names made back to back still differ.
		assertTrue(a, a.matches("Back_Door_3_\\d{17}"));
		// A null device gives an empty prefix, so the name starts with "_12_".
		assertTrue(LocalFileUtils.getFormatedFileName(null, 12).matches("_12_\\d{17}"));
		assertTrue(LocalFileUtils.getCaptureFileFullPath(a, true).endsWith(File.separator + a + ".jpg"));

		long day = 24L * 3600 * 1000;
		// Rounded to whole seconds so times read back match even where the file system keeps only
		// seconds.
		long now = System.currentTimeMillis() / 1000 * 1000;
		String oldPicture = write(LocalFileUtils.getCaptureFileFullPath(a, true), now - 2 * day);
		write(LocalFileUtils.getThumbnailsFileFullPath(a, true), now - 2 * day);
		String record = write(LocalFileUtils.getRecordFileFullPath(b, true), now - 1000);
		String newPicture = write(LocalFileUtils.getCaptureFileFullPath(
				LocalFileUtils.getFormatedFileName("Back_Door", 4), true), now);
		// a file not named the app's way is not an image
		write(new File(new File(record).getParent(), "notes.txt").getPath(), now);

		ImagesManager manager = ImagesManager.getInstance();
		// Scans after all files are written. notes.txt doesn't match the naming and is left out.
		manager.loadLocalImages();
		String today = String.format("%tF", now), earlier = String.format("%tF", now - 2 * day);
		assertEquals(Arrays.asList(today, earlier), manager.getDateList());
		List<Image> todays = manager.getImageListForDate(today);
		assertEquals(2, todays.size());
		// Newest first: the picture at now comes before the record written at now minus one
		// second.
		assertEquals(newPicture, todays.get(0).getImagePath());
		assertEquals(Image.ImageType.VIDEO, todays.get(1).getType());
		// The record's thumbnail path is derived from its base name b, although no thumbnail file
		// was written for it.
		assertEquals(LocalFileUtils.getThumbnailsFileFullPath(b, true), todays.get(1).getThumbnailPath());

		// deleting the last image of a day drops the day, its file and its thumbnail
		Image old = manager.getImageListForDate(earlier).get(0);
		manager.deleteImage(old);
		assertEquals(Arrays.asList(today), manager.getDateList());
		assertFalse(new File(oldPicture).exists());
		assertFalse(new File(old.getThumbnailPath()).exists());
	}
}
