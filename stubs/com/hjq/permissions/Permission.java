/*
 * Stand-in for XXPermissions (com.hjq.permissions); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.hjq.permissions;

/** Names of the runtime permissions the app asks for. */
public final class Permission {
    public static final String CAMERA = "android.permission.CAMERA";

    private Permission() {
    }
}
