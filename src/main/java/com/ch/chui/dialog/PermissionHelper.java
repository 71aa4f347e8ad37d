package com.ch.chui.dialog;

import android.app.Activity;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Asks for runtime permissions through AndPermission and calls back once: success when every
 * permission is granted, failure with nothing granted past a denial.
 */
public class PermissionHelper {

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          final PermissionCallback callback) {
        if (AndPermission.hasPermission(activity, permissions)) {
            callback.onPermissionsSuccess();
            return;
        }
        AndPermission.with(activity)
                .requestCode(requestCode)
                .permission(permissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int code, List<String> grantPermissions) {
                        callback.onPermissionsSuccess();
                    }

                    @Override
                    public void onFailed(int code, List<String> deniedPermissions) {
                        callback.onPermissionsFailed(deniedPermissions);
                    }
                })
                .start();
    }

    public static abstract class PermissionCallback {
        public abstract void onPermissionsSuccess();

        public void onPermissionsFailed(List<String> deniedPermissions) {
        }
    }
}
