package com.ch.chui.screenshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Open windows of burn-after-reading pictures; a screen listening for BROADCAST_SCREEN_SHOT
 * reacts to a screenshot taken while its window is open.
 */
public class ScreenShotManager {

    public static final String BROADCAST_SCREEN_SHOT = "Broadcast_SCREEN_SHOT";

    public static final List<ScreenShotModel> saveList = new ArrayList<>();

    public static void release(ScreenShotModel model) {
        saveList.remove(model);
    }
}
