package com.ch.chui.dialog;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * Names denied permissions for a "请开启..." tip.
 */
public class PermissionTipHelper {

    /**
     * @return the denied permissions' names joined, e.g. "相机、录音权限"; null when none is known
     */
    public static String getErrorMessage(List<String> deniedPermissions) {
        if (deniedPermissions == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (String permission : deniedPermissions) {
            String name = getName(permission);
            if (name != null && !names.contains(name)) {
                names.add(name);
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        StringBuilder message = new StringBuilder();
        for (String name : names) {
            if (message.length() > 0) {
                message.append("、");
            }
            message.append(name);
        }
        return message.append("权限").toString();
    }

    private static String getName(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return "相机";
            case Manifest.permission.RECORD_AUDIO:
                return "录音";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储";
            case Manifest.permission.READ_PHONE_STATE:
                return "电话";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "定位";
            default:
                return null;
        }
    }
}
