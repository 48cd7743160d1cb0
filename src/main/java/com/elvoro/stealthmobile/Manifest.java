/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package com.elvoro.stealthmobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.elvoro.stealthmobile.permission.C2D_MESSAGE";
    }
}
