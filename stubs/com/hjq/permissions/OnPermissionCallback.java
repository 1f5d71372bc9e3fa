/*
 * Stand-in for XXPermissions (com.hjq.permissions); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some of the permissions were granted; all is true when every one asked for was. */
    void onGranted(List<String> permissions, boolean all);

    /** Some were denied; never is true when one of them is denied for good ("don't ask again"). */
    void onDenied(List<String> permissions, boolean never);
}
