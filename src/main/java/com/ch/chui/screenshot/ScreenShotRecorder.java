package com.ch.chui.screenshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Open windows of alias-gallery pictures.
 */
public class ScreenShotRecorder {

    public static final List<ScreenShotModel> screenShots = new ArrayList<>();
}
