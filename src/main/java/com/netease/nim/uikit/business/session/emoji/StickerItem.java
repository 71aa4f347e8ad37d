package com.netease.nim.uikit.business.session.emoji;

/** A sticker: the set it belongs to ("coll" for the user's collected ones) and its name in that set. */
public class StickerItem {
    private final String category;
    private final String name;

    public StickerItem(String category, String name) {
        this.category = category;
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }
}
