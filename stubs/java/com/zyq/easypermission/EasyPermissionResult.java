// Stand-in for EasyPermission (not served here): only the members this app calls.
package com.zyq.easypermission;

import java.util.List;

/** Outcome of EasyPermission.requestPermission; override what you need. */
public abstract class EasyPermissionResult {
    public void onPermissionsAccess(int requestCode) {
    }

    public void onPermissionsDismiss(int requestCode, List<String> permissions) {
    }
}
