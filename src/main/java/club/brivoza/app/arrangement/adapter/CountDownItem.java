package club.brivoza.app.arrangement.adapter;

/**
 * A list row with a countdown: CountDownManager keys its task by getTaskId, and CountDownTask
 * shows getLeftTime minus the time elapsed since getDateTime (SystemClock.elapsedRealtime).
 */
public interface CountDownItem {
    String getTaskId();

    long getLeftTime();

    void setLeftTime(long leftTime);

    long getDateTime();

    String getContent();

    void pause();
}
