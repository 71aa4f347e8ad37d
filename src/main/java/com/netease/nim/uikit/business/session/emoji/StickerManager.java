package com.netease.nim.uikit.business.session.emoji;

/** Where a sticker's picture is: a collected sticker is its own address; the others ship in the app's assets. */
public class StickerManager {
    private static final StickerManager INSTANCE = new StickerManager();

    public static StickerManager getInstance() {
        return INSTANCE;
    }

    public String getStickerUri(String category, String name) {
        if ("coll".equals(category)) return name;
        return "file:///android_asset/sticker/" + category + "/" + name + ".png";
    }
}
