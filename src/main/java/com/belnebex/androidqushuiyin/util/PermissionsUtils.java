/*
 * Singleton that checks runtime permissions and asks only for the ones not yet granted. It holds
 * the caller's callback from chekPermissions until the host activity forwards its
 * onRequestPermissionsResult here. Without that forwarding call, a callback that waited for a
 * dialog never fires.
 */
package com.belnebex.androidqushuiyin.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请，结果通过 IPermissionsResult 回调
 */
public class PermissionsUtils {

    /**
     * The same code is used when requesting and is matched on the result, so the host should not
     * use 100 for other permission requests.
     */
    public static final int REQUEST_CODE = 100;

    private static PermissionsUtils permissionsUtils;

    private IPermissionsResult mPermissionsResult;

    private PermissionsUtils() {
    }

    public static synchronized PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0 以下安装时已授权
            permissionsResult.passPermissons();
            return;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When everything is already granted, passPermissons runs at once, inside chekPermissions,
        // with no system dialog.
        if (denied.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            // Only one pending callback is kept. A second chekPermissions before the result
            // arrives replaces the first.
            mPermissionsResult = permissionsResult;
            context.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        IPermissionsResult result = mPermissionsResult;
        // The callback is cleared before dispatch, so a repeated or stray result with this code
        // finds null and does nothing.
        mPermissionsResult = null;
        if (result == null) {
            return;
        }
        // A null or empty grantResults counts as denied. For example, [GRANTED, DENIED] leads to
        // forbitPermissons.
        boolean allGranted = grantResults != null && grantResults.length > 0;
        if (allGranted) {
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        if (allGranted) {
            result.passPermissons();
        } else {
            result.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
