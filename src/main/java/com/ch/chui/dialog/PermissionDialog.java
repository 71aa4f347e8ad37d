package com.ch.chui.dialog;

import android.app.Activity;

import java.util.List;

/**
 * Permission request whose caller only needs to know whether all were granted.
 */
public class PermissionDialog {

    public static void requestPermissions(Activity activity, String[] permissions,
                                          final PermissionCallback callback) {
        PermissionHelper.requestPermissions(activity, 0, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsSuccess() {
                callback.onPermissionsSuccess();
            }

            @Override
            public void onPermissionsFailed(List<String> deniedPermissions) {
                callback.onPermissionsFailed();
            }
        });
    }

    public interface PermissionCallback {
        void onPermissionsSuccess();

        void onPermissionsFailed();
    }
}
