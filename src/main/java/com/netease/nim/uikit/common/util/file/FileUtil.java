package com.netease.nim.uikit.common.util.file;

import java.util.Locale;

public class FileUtil {
    /** A byte count as B, KB, MB or GB with up to two decimals. */
    public static String formatFileSize(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.2fKB", size / 1024.0);
        if (size < 1024L * 1024 * 1024) return String.format(Locale.US, "%.2fMB", size / 1048576.0);
        return String.format(Locale.US, "%.2fGB", size / 1073741824.0);
    }
}
