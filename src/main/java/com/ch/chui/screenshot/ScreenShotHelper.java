package com.ch.chui.screenshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Open windows of gallery pictures (ids) and played videos (screenshotModels).
 */
public class ScreenShotHelper {

    public static final String BROADCAST_TAKE_SCREEN_SHOT = ScreenShotManager.BROADCAST_SCREEN_SHOT;

    public static final String BC_CLOSE_SCREENSHOT = "Broadcast_CLOSE_SCREENSHOT";

    public static final List<ScreenShotModel> ids = new ArrayList<>();

    public static final List<ScreenShotModel> screenshotModels = new ArrayList<>();
}
