/*
 * Declares a callback that receives the window whose refresh was requested.
 */
package com.elvoro.stealthmobile.realplay;

public interface OnRefreshClickListener {
    void onReFresh(final WindowStruct ws);
 }
