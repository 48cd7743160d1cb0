package com.elvoro.stealthmobile.global;

import android.content.Context;
import android.content.Intent;

/**
 * Told of each screen on/off broadcast that GlobalApplication receives.
 */
public interface IScreenStatusListener {
	/**
	 * @param intent carries Intent.ACTION_SCREEN_ON or Intent.ACTION_SCREEN_OFF
	 */
	public void onStatusReceive(Context context, Intent intent);
}
