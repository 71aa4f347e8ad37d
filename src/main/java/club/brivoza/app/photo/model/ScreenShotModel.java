/*
 * Represents one fixed-length time window and tests whether a timestamp lies within it.
 */
package club.brivoza.app.photo.model;

import java.io.Serializable;

public class ScreenShotModel implements Serializable {
    private long startTime;
    private long endTime;

    // the time window lasts 25 seconds from its start
    public ScreenShotModel(long startTime) {
        this.startTime = startTime;
        endTime = startTime + 25000L;
    }

    public boolean isInTime(long time) {
        // Both ends are inclusive: a start of 1000 accepts 1000 through 26000.
        return time >= startTime && time <= endTime;
    }
}
