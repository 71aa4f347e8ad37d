package com.ch.chui.dialog;

import java.util.List;

/**
 * Permission names for a "请开启..." tip, as {@link PermissionTipHelper} words them.
 */
public final class ToolSettings {

    private ToolSettings() {
    }

    public static String permissionNames(List<String> permissions) {
        return PermissionTipHelper.getErrorMessage(permissions);
    }
}
