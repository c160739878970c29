// Stand-in for XXPermissions (not served): the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** granted: the permissions given; all: whether every requested one was given */
    default void onGranted(List<String> permissions, boolean all) {
    }

    /** denied: the permissions refused; never: whether one was refused for good */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
