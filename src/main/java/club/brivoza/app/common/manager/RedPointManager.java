package club.brivoza.app.common.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the unread counts behind the red points: per kind of P2P and team session, and whether
 * the new-greeting point is held back (once the recent list has shown the greetings).
 */
public class RedPointManager {

    private static final RedPointManager INSTANCE = new RedPointManager();

    private final Map<String, Integer> p2pUnread = new HashMap<>();
    private final Map<String, Integer> teamUnread = new HashMap<>();
    private boolean greetRequestsSuppressed;

    public static RedPointManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateP2pUnread(String type, int unread) {
        p2pUnread.put(type, unread);
    }

    public synchronized void updateTeamUnread(String type, int unread) {
        teamUnread.put(type, unread);
    }

    public synchronized void suppressGreetRequests() {
        greetRequestsSuppressed = true;
    }

    /**
     * Clears every count and flag (on log-out).
     */
    public synchronized void reset() {
        p2pUnread.clear();
        teamUnread.clear();
        greetRequestsSuppressed = false;
    }
}
