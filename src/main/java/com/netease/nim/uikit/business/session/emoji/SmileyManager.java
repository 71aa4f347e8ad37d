/*
 * Lazily created shared store of collected stickers, kept as StickerItem entries in the "coll"
 * category, with a fixed add entry placed first. setSticker and addSticker change the list and
 * then send the BC_MESSAGE_PANEL_RELOAD local broadcast so receivers can redraw. getStickers
 * returns a separate copy without the add entry.
 */
package com.netease.nim.uikit.business.session.emoji;

import com.ch.base.LocalBroadcasts;

import java.util.ArrayList;
import java.util.List;

public class SmileyManager {
    private static SmileyManager instance;


    List<StickerItem> stickers = new ArrayList<>();

    /**
     * A single shared object, so setSticker can put this same entry back in front and getStickers
     * can strip it with remove.
     */
    StickerItem addItem = new StickerItem("coll", "add");

    public SmileyManager(){
        stickers.add(addItem);
    }

    public static SmileyManager getInstance() {
        if (instance == null) {
            instance = new SmileyManager();
        }
        return instance;
    }

    public void setSticker(ArrayList<String> stickers){
        // Full replace: clearing and then re-adding addItem keeps it first, and a null list leaves
        // only that entry. For example, ["a","b"] gives [add, a, b].
        this.stickers.clear();
        this.stickers.add(addItem);
        if(stickers!=null){
            for (String sticker : stickers) {
                StickerItem item = new StickerItem("coll", sticker);
                this.stickers.add(item);
            }
        }
        LocalBroadcasts.sendAction("BC_MESSAGE_PANEL_RELOAD");
    }

    public void addSticker(String sticker){
        StickerItem item = new StickerItem("coll", sticker);
        // Appended at the end, so the newest sticker comes last, and duplicates are not checked.
        stickers.add(item);
        LocalBroadcasts.sendAction("BC_MESSAGE_PANEL_RELOAD");
    }

    /**
     * The collected stickers without the add item, oldest first: the chat's sticker panel shows them.
     */
    public List<StickerItem> getStickers() {
        List<StickerItem> collected = new ArrayList<>(stickers);
        collected.remove(addItem);
        return collected;
    }

    public void cleanSticker(){
        if(stickers!=null){
            // Unlike setSticker, this also drops addItem and sends no reload broadcast, so the
            // list stays empty until the next setSticker.
            stickers.clear();
        }
    }

}
