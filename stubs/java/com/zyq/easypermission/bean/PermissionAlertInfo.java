// Stand-in for EasyPermission (not served here): only the members this app calls.
package com.zyq.easypermission.bean;

/** Title and message explaining why the permissions are needed. */
public class PermissionAlertInfo {
    private final String title;
    private final String message;

    public PermissionAlertInfo(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
