package club.brivoza.app.config.model.entity;

import java.io.Serializable;

/**
 * Kept in Hawk per IM session: when the bad-word tip was last shown, and whether the session was reported.
 */
public class ImBadWordStatusBean implements Serializable {
    private long time;
    private boolean report;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }
}
