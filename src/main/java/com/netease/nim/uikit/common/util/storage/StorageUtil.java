package com.netease.nim.uikit.common.util.storage;

import android.os.Environment;

public class StorageUtil {
    /** The folder where pictures saved from chats go, ending with a slash. */
    public static String getSystemImagePath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/";
    }
}
