/*
 * Builds, but does not show, the confirm dialog for deleting images. The caller must call show()
 * on the returned AlertDialog.
 */
package com.elvoro.stealthmobile.images;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elvoro.stealthmobile.R;

public class BuildDeleteImageDialog {

	/**
	 * Confirm dialog for deleting images: only the positive button calls the listener, cancel just
	 * dismisses it.
	 */
	public static AlertDialog buildDeleteImageDialog(Context context, final OnDeleteImageListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.kPrompt);
		// The message is the kConformDelete string with a question mark added.
		builder.setMessage(context.getResources().getString(R.string.kConformDelete) + "?");
		builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// listener must be non-null by the time the user confirms.
				listener.onDeleteImage();
			}
		});
		// The empty handler still gives a Cancel button, and pressing it dismisses the dialog.
		builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}
}
