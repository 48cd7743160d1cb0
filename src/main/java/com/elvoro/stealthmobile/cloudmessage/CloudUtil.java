package com.elvoro.stealthmobile.cloudmessage;

import android.app.ActivityManager;
import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.elvoro.stealthmobile.md5.BASE64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Helpers for the push service: GCM checks and registration, foreground check, and the text
 * handling of the push and DDNS server requests.
 */
public class CloudUtil {

	/**
	 * True when the phone can use GCM and the manifest declares what GCM needs; never throws.
	 */
	public static boolean isDeviceSupportGCM(Context context) {
		boolean result = false;
		try {
			// checkDevice throws when the phone lacks GCM and checkManifest when the manifest
			// lacks what GCM needs. Catching both turns them into false.
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * True when GCM has given this app a registration id.
	 */
	public static boolean isRegisterToGoogle(Context context) {
		String registrationId = GCMRegistrar.getRegistrationId(context);
		// Both null and empty count as not registered.
		return null != registrationId && !"".equals(registrationId);
	}

	/**
	 * Asks GCM for the registration id when the phone supports GCM; the id (the same one while
	 * registered) arrives later through GCMIntentService, which hands it on to the push server.
	 */
	public static void registerToGoogle(Context context) {
		if (isDeviceSupportGCM(context)) {
			GCMRegistrar.register(context, CloudConstant.SENDER_ID);
		}
	}

	/**
	 * True when a foreground process of the package is running, i.e. one of its activities is
	 * on the screen.
	 */
	public static boolean isTopActivity(String packageName, Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = activityManager
				.getRunningAppProcesses();
		// getRunningAppProcesses can return null; that counts as not in the foreground.
		if (null == processList) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processList) {
			// Only foreground processes count; a running background process of the package does
			// not.
			if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND != info.importance) {
				continue;
			}
			// A process name can differ from the package (for example with a ":service" suffix),
			// so the packages the process hosts are checked as well.
			if (packageName.equals(info.processName)) {
				return true;
			}
			if (null != info.pkgList) {
				for (String pkg : info.pkgList) {
					if (packageName.equals(pkg)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Base64 text of the MD5 digest of the string's UTF-8 bytes.
	 */
	public static String md5Base64(String text) throws NoSuchAlgorithmException, IOException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// UTF-8 is named explicitly so the digest does not depend on the platform charset; MD5
		// gives 16 bytes.
		byte[] digest = md5.digest(text.getBytes("UTF-8"));
		return new BASE64Encoder().encode(digest);
	}

	/**
	 * The text between the first startTag and the endTag after it, both left out; null when
	 * either tag is missing.
	 */
	public static String getSubString(String text, String startTag, String endTag) {
		if (null == text) {
			return null;
		}
		int start = text.indexOf(startTag);
		if (-1 == start) {
			return null;
		}
		start += startTag.length();
		// The end tag is searched only after the start tag. For example, ("<a>x</a>", "<a>",
		// "</a>") gives "x", and "<a></a>" gives "".
		int end = text.indexOf(endTag, start);
		if (-1 == end) {
			return null;
		}
		return text.substring(start, end);
	}

	/**
	 * Reads the stream to its end as UTF-8 text, exactly as sent (no line break is added).
	 */
	public static String inputStreamToString(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = input.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		// The bytes are decoded once at the end, so a UTF-8 character split across two 1024-byte
		// reads stays whole.
		return new String(out.toByteArray(), "UTF-8");
	}
}
