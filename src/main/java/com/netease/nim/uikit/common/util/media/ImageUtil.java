package com.netease.nim.uikit.common.util.media;

public class ImageUtil {
    public static boolean isGif(String extension) {
        return extension != null && extension.toLowerCase().endsWith("gif");
    }
}
