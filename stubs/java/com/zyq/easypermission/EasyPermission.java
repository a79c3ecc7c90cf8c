// Stand-in for EasyPermission (not served here): only the members this app calls.
package com.zyq.easypermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission request built as a chain. Already-granted permissions (or API < 23) are
 * reported at once; otherwise a headless fragment asks and reports the answer. The alert info
 * is shown first when the system says a rationale should be shown.
 */
public class EasyPermission {
    private static final String FRAGMENT_TAG = "com.zyq.easypermission.request";

    private int requestCode;
    private Activity activity;
    private String[] perms = new String[0];
    private PermissionAlertInfo alertInfo;
    private EasyPermissionResult result;

    public static EasyPermission build() {
        return new EasyPermission();
    }

    public EasyPermission mRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission setContext(Activity activity) {
        this.activity = activity;
        return this;
    }

    public EasyPermission mPerms(String... perms) {
        this.perms = perms == null ? new String[0] : perms.clone();
        return this;
    }

    public EasyPermission mAlertInfo(PermissionAlertInfo alertInfo) {
        this.alertInfo = alertInfo;
        return this;
    }

    public EasyPermission mResult(EasyPermissionResult result) {
        this.result = result;
        return this;
    }

    public void requestPermission() {
        if (activity == null) {
            throw new IllegalStateException("setContext(Activity) must be called first");
        }
        if (Build.VERSION.SDK_INT < 23 || denied(activity, Arrays.asList(perms)).isEmpty()) {
            if (result != null) {
                result.onPermissionsAccess(requestCode);
            }
            return;
        }
        if (alertInfo != null && needsRationale()) {
            new AlertDialog.Builder(activity)
                    .setTitle(alertInfo.getTitle())
                    .setMessage(alertInfo.getMessage())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRequest();
                        }
                    })
                    .show();
        } else {
            startRequest();
        }
    }

    private boolean needsRationale() {
        for (String perm : perms) {
            if (activity.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    private void startRequest() {
        RequestFragment fragment = new RequestFragment();
        fragment.perms = perms;
        fragment.requestCode = requestCode;
        fragment.result = result;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    static List<String> denied(Activity activity, List<String> perms) {
        List<String> denied = new ArrayList<>();
        for (String perm : perms) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
            }
        }
        return denied;
    }

    /**
     * Headless fragment that asks for the permissions and reports the answer, then removes itself.
     * Public with a no-arg constructor because the framework may re-create it; a re-created one
     * has no request to report and just removes itself.
     */
    public static class RequestFragment extends Fragment {
        String[] perms;
        int requestCode;
        EasyPermissionResult result;

        public RequestFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (perms == null) {
                removeSelf();
                return;
            }
            requestPermissions(perms, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
            if (code != requestCode || perms == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            if (grantResults == null || grantResults.length == 0) {
                // The request was interrupted: nothing was granted.
                denied.addAll(Arrays.asList(perms));
            } else {
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied.add(permissions[i]);
                    }
                }
            }
            EasyPermissionResult callback = result;
            int reportedCode = requestCode;
            perms = null;
            result = null;
            removeSelf();
            if (callback != null) {
                if (denied.isEmpty()) {
                    callback.onPermissionsAccess(reportedCode);
                } else {
                    callback.onPermissionsDismiss(reportedCode, denied);
                }
            }
        }

        private void removeSelf() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
