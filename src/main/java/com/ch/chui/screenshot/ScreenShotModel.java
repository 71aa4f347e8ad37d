package com.ch.chui.screenshot;

/**
 * A window in which a guarded picture or video is on screen: from its start until it is released.
 */
public class ScreenShotModel {
    private final long startTime;
    private final boolean fromSelf;

    public ScreenShotModel(long startTime, boolean fromSelf) {
        this.startTime = startTime;
        this.fromSelf = fromSelf;
    }

}
