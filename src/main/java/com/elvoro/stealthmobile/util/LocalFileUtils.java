package com.elvoro.stealthmobile.util;

import android.os.Environment;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.global.GlobalApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and paths of local captures, thumbnails and records. They live under the app's folder on
 * external storage: "<sdcard>/<app_name>/Picture" (.jpg), "<sdcard>/<app_name>/Thumbnail" (.jpg,
 * same base name as the picture or record) and "<sdcard>/<app_name>/Record" (.mp4).
 */
public class LocalFileUtils {
	public static final String PICTURE_FOLDER = "Picture";
	public static final String THUMBNAIL_FOLDER = "Thumbnail";
	public static final String RECORD_FOLDER = "Record";

	public static final String PICTURE_SUFFIX = ".jpg";
	public static final String THUMBNAIL_SUFFIX = ".jpg";
	public static final String RECORD_SUFFIX = ".mp4";

	private static final String TIME_FORMAT = "yyyyMMddHHmmssSSS";

	/**
	 * Last time handed out. It is shared by all callers under the class lock.
	 */
	private static long mLastNameTime = 0;

	/**
	 * Returns a new base name on each call: "<deviceName>_<channelNo>_<yyyyMMddHHmmssSSS>". The
	 * time part holds no '_', so the name parses back from the right (LocalPlayActivity); two
	 * calls in the same millisecond get successive times.
	 */
	public static synchronized String getFormatedFileName(String deviceName, int channelNo) {
		long time = System.currentTimeMillis();
		// Names keep increasing even when the clock stands still or goes back. For example, two
		// calls at ms 123 give 123 and 124.
		if (time <= mLastNameTime) {
			time = mLastNameTime + 1;
		}
		mLastNameTime = time;
		// A new formatter per call, since SimpleDateFormat is not thread-safe. Locale.US keeps the
		// digits ASCII. The time is in the device's default zone.
		String timeText = new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(time));
		// A null device name becomes empty. With channel 3 the name is "_3_" followed by the 17
		// time digits.
		return String.format(Locale.US, "%s_%d_%s", (null == deviceName) ? "" : deviceName, channelNo,
				timeText);
	}

	/**
	 * Path of the picture file for a base name.
	 * 
	 * @param isCreateFolder make the folder when it does not exist yet
	 */
	public static String getCaptureFileFullPath(String fileName, boolean isCreateFolder) {
		return getFolderPath(PICTURE_FOLDER, isCreateFolder) + File.separator + fileName + PICTURE_SUFFIX;
	}

	/**
	 * Path of the thumbnail file for a base name.
	 * 
	 * @param isCreateFolder make the folder when it does not exist yet
	 */
	public static String getThumbnailsFileFullPath(String fileName, boolean isCreateFolder) {
		return getFolderPath(THUMBNAIL_FOLDER, isCreateFolder) + File.separator + fileName + THUMBNAIL_SUFFIX;
	}

	/**
	 * Path of the record file for a base name.
	 * 
	 * @param isCreateFolder make the folder when it does not exist yet
	 */
	public static String getRecordFileFullPath(String fileName, boolean isCreateFolder) {
		return getFolderPath(RECORD_FOLDER, isCreateFolder) + File.separator + fileName + RECORD_SUFFIX;
	}

	/**
	 * "<sdcard>/<app_name>/<folderName>".
	 */
	public static String getFolderPath(String folderName, boolean isCreateFolder) {
		// Trimmed so spaces around the app name do not enter the folder name.
		String appName = GlobalApplication.getInstance().getResources().getString(R.string.app_name)
				.trim();
		String path = String.format("%1$s/%2$s/%3$s", Environment.getExternalStorageDirectory()
				.getPath(), appName, folderName);
		if (isCreateFolder) {
			File folder = new File(path);
			// The result of mkdirs is not checked; the path is returned even if the folder could
			// not be made.
			if (!folder.exists()) {
				folder.mkdirs();
			}
		}
		return path;
	}
}
