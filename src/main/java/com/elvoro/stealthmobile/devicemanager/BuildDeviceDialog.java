/*
 * Builds a two-button dialog that confirms deleting one device and returns it without showing it,
 * so the caller must show it. Confirming passes the captured deviceID to listener.onDevice.
 * Cancelling runs an empty handler, and the dialog simply closes.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elvoro.stealthmobile.R;

public class BuildDeviceDialog {

	public static Dialog buildDeleteDeviceDialog(final OnDeleteDeviceListener listener, Context context, String name, final long deviceID)//删除设备
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.kPrompt);
		// The prompt is the kConformDelete text with a question mark appended.
		builder.setMessage(context.getResources().getString(R.string.kConformDelete)+"?");

		builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDevice(deviceID);
			}
		});
		
		DialogInterface.OnClickListener cancelListener=new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		
		builder.setNegativeButton(R.string.kCancel, cancelListener);
		
		return builder.create();
	}
}
