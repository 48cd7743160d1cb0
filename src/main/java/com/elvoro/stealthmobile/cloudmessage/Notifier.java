/*
 * Posts status-bar notifications that open LoadingActivity with the alarm data as Intent extras.
 * One overload takes raw strings and the other a CloudMessageStruct. Each call uses fresh random
 * numbers for the PendingIntent request code and the notification id, so notifications stack
 * instead of replacing each other.
 */
package com.elvoro.stealthmobile.cloudmessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.login.LoadingActivity;

import java.util.Random;

/**
 * 
 * Description: 通知栏通知实现. <br/>
 *
 */
public class Notifier {

	private Context mContext;

	private NotificationManager mNotificationManager;

	/**
	 * Static and time-seeded, so all Notifier instances share one random sequence.
	 */
	private final static Random mRandom = new Random(
			System.currentTimeMillis());

	public Notifier(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The message is both ticker and body text; id, apikey and ext ride along only as extras for
	 * the launched activity.
	 */
	public void notify(
			String id, String apikey, String message, String ext) {
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.defaults = Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = message;

		Intent intent = new Intent(mContext, LoadingActivity.class); // 用作跳转至主界面
		intent.putExtra("IS_FROM_CLOUDMESSAGE", true);
		intent.putExtra("NOTIFICATION_ID", id);
		intent.putExtra("NOTIFICATION_API_KEY", apikey);
		intent.putExtra("NOTIFICATION_MESSAGE", message);
		intent.putExtra("NOTIFICATION_EXT", ext);
		// A distinct request code keeps FLAG_UPDATE_CURRENT from overwriting the extras of an
		// earlier pending notification whose Intent matches.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
				mRandom.nextInt(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String title = "SECvision";
		notification.setLatestEventInfo(mContext, title, message,
				pendingIntent);
		// A second random draw is the notification id; a repeated value would replace the earlier
		// notification.
		mNotificationManager.notify(mRandom.nextInt(), notification);
	}

	/**
	 * Same layout as notify, but the title comes from the app_name string and the message type is
	 * both ticker and text.
	 */
	public void nofity(CloudMessageStruct struct) {
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.defaults = Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = struct.getMessageType();

		Intent intent = new Intent(mContext, LoadingActivity.class); // 用作跳转至主界面
		intent.putExtra("IS_FROM_CLOUDMESSAGE", true);

		intent.putExtra(
				"notification_device_serial",
				struct.getDeviceSerail());
		intent.putExtra("notification_device_name",
				struct.getDeviceName());
		intent.putExtra("notification_channel_number",
				struct.getChannelNumber());

		intent.putExtra("notification_channel_name",
				struct.getChannelName());
		intent.putExtra("notification_message_type",
				struct.getMessageType());
		intent.putExtra(
				"notification_message_type_index",
				struct.getMessageTypeIndex());
		// Calendar以毫秒时间传递
		intent.putExtra("notification_message_time",
				struct.getCalendar().getTimeInMillis());
		// The receiver must rebuild the time from the millisecond extra above.
		intent.putExtra("notification_version",
				struct.getVersion());

		PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
				mRandom.nextInt(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String title = mContext.getResources().getString(
				R.string.app_name);
		notification.setLatestEventInfo(mContext, title,
				struct.getMessageType(), pendingIntent);

		mNotificationManager.notify(mRandom.nextInt(), notification);
	}

}
