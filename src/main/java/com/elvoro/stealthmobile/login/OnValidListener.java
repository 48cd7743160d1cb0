/*
 * Callback that reports whether a validity check passed, as one boolean.
 */
package com.elvoro.stealthmobile.login;

public interface OnValidListener {
	
	public void onValidity(boolean isValidity);
}
