package com.elvoro.stealthmobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
