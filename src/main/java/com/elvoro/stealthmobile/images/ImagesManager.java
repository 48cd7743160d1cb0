package com.elvoro.stealthmobile.images;

import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.LocalFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The local captures and records, grouped by day ("yyyy-MM-dd"): days newest first, and within a
 * day newest first. The folders and file names are those LocalFileUtils gives the capture and
 * record code. Methods are synchronized because captures are added from background tasks.
 */
public class ImagesManager {
	private static final String TAG = "ImagesManager";
	/**
	 * Created lazily; getInstance is synchronized on the class, so only one instance is ever made.
	 */
	private static ImagesManager mInstance = null;

	/** Day -> images of that day; days in descending order. */
	private final TreeMap<String, List<Image>> mImageMap = new TreeMap<String, List<Image>>(
			Collections.<String>reverseOrder());

	private ImagesManager() {
	}

	public static synchronized ImagesManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImagesManager();
		}
		return mInstance;
	}

	/**
	 * Rescans the capture folder (pictures) and the record folder (videos). Each file is paired with
	 * the thumbnail of the same base name.
	 */
	public synchronized void loadLocalImages() {
		// A rescan rebuilds from disk, so files removed outside the app disappear and nothing is
		// counted twice.
		mImageMap.clear();
		loadFolder(Image.ImageType.PICTURE);
		loadFolder(Image.ImageType.VIDEO);
		CustomLog.printLogI(TAG, "loadLocalImages, days: " + mImageMap.size());
	}

	private static String getFullPath(Image.ImageType type, String baseName) {
		if (Image.ImageType.PICTURE == type) {
			return LocalFileUtils.getCaptureFileFullPath(baseName, true);
		}
		return LocalFileUtils.getRecordFileFullPath(baseName, true);
	}

	private static String getBaseName(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot, such as ".nomedia", whole; "a.b.jpg" gives
		// "a.b".
		return (dot > 0) ? fileName.substring(0, dot) : fileName;
	}

	private static boolean samePath(String a, String b) {
		// Absolute paths are compared, so relative and absolute forms of one file match; a null
		// never matches.
		return a != null && b != null && new File(a).getAbsolutePath().equals(new File(b).getAbsolutePath());
	}

	private void loadFolder(Image.ImageType type) {
		// The folder is the one the app's own file paths point into.
		String probe = getFullPath(type, "probe");
		if (probe == null) {
			return;
		}
		File folder = new File(probe).getAbsoluteFile().getParentFile();
		if (folder == null) {
			return;
		}
		File[] files = folder.listFiles();
		// listFiles gives null for a missing or unreadable folder; then this type adds nothing.
		if (files == null) {
			return;
		}
		// Thumbnails may share the folder; they are not images of their own.
		Set<String> thumbnailPaths = new HashSet<String>();
		for (File file : files) {
			String thumb = LocalFileUtils.getThumbnailsFileFullPath(getBaseName(file.getName()), true);
			if (thumb != null) {
				thumbnailPaths.add(new File(thumb).getAbsolutePath());
			}
		}
		for (File file : files) {
			if (!file.isFile() || thumbnailPaths.contains(file.getAbsolutePath())) {
				continue;
			}
			String baseName = getBaseName(file.getName());
			// Only files named the way this type is saved belong to it.
			if (!samePath(getFullPath(type, baseName), file.getPath())) {
				continue;
			}
			String thumbnailPath = LocalFileUtils.getThumbnailsFileFullPath(baseName, true);
			long lastModified = file.lastModified();
			// "%tF" turns the millis into the yyyy-MM-dd day key in the default time zone.
			Image image = new Image(type, file.getName(), file.getAbsolutePath(), thumbnailPath,
					String.format("%tF", lastModified), lastModified);
			insertImage(image);
		}
	}

	/**
	 * Puts the image into its day, keeping the day newest first; an image with the same path
	 * replaces the old entry.
	 */
	private void insertImage(Image image) {
		// Removing first keeps one entry per path, even when the same file is added twice or its
		// day changed.
		removeFromMap(image.getImagePath());
		List<Image> list = mImageMap.get(image.getDate());
		if (list == null) {
			list = new ArrayList<Image>();
			mImageMap.put(image.getDate(), list);
		}
		int index = 0;
		// ">=" puts a new image after those with the same time, so ties keep insertion order.
		while (index < list.size() && list.get(index).getLastModified() >= image.getLastModified()) {
			index++;
		}
		list.add(index, image);
	}

	private void removeFromMap(String imagePath) {
		String emptyDay = null;
		for (String day : mImageMap.keySet()) {
			List<Image> list = mImageMap.get(day);
			for (int i = 0; i < list.size(); i++) {
				if (samePath(list.get(i).getImagePath(), imagePath)) {
					list.remove(i);
					if (list.isEmpty()) {
						emptyDay = day;
					}
					break;
				}
			}
		}
		// The empty day is dropped after the loop; removing a key while iterating keySet would
		// throw ConcurrentModificationException.
		if (emptyDay != null) {
			mImageMap.remove(emptyDay);
		}
	}

	public synchronized void addImage(Image image) {
		if (image == null) {
			return;
		}
		insertImage(image);
	}

	/**
	 * Days that hold images, newest first.
	 */
	public synchronized List<String> getDateList() {
		// A copy, so callers can iterate while background captures are added.
		return new ArrayList<String>(mImageMap.keySet());
	}

	/**
	 * The images of one day, newest first (a copy; an unknown day gives an empty list).
	 */
	public synchronized List<Image> getImageListForDate(String date) {
		List<Image> list = mImageMap.get(date);
		if (list == null) {
			return new ArrayList<Image>();
		}
		return new ArrayList<Image>(list);
	}

	/**
	 * Deletes the image's file and thumbnail and drops it from its day.
	 */
	public synchronized void deleteImage(Image image) {
		if (image == null) {
			return;
		}
		deleteFile(image.getImagePath());
		deleteFile(image.getThumbnailPath());
		removeFromMap(image.getImagePath());
	}

	/**
	 * Deletes every image whose selected flag is set.
	 */
	public synchronized void deleteSelectedImages() {
		// Collected first, because deleteImage changes the lists being iterated.
		List<Image> selected = new ArrayList<Image>();
		for (List<Image> list : mImageMap.values()) {
			for (Image image : list) {
				if (image.isSelected()) {
					selected.add(image);
				}
			}
		}
		for (Image image : selected) {
			deleteImage(image);
		}
	}

	private static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// A file that is already gone is not an error; only a failed delete is logged.
		if (file.exists() && !file.delete()) {
			CustomLog.printLogI(TAG, "delete failed: " + path);
		}
	}
}
