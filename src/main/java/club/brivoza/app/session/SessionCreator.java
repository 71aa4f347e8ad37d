/*
 * Holds one process-wide SessionCreator, built in the static initializer, and exposes its manager,
 * controller and flow through static getters. The createDefault methods supply the default
 * instances. The set methods hand replacements to the AppBaseCreator base through setCustomFlow,
 * setCustomController and setCustomManager, and the getters read from the base through getFlow,
 * getController and getManager.
 */
package club.brivoza.app.session;

import com.ch.chui.custom.AppBaseCreator;

/**
 * @used SessionCreator Creator层
 */
public class SessionCreator extends AppBaseCreator<SessionManager, SessionController, SessionFlow> {

    private static SessionCreator sInstance;

    public SessionCreator() {
        super();
    }

    @Override
    protected SessionManager createDefaultManager() {
        return new SessionManager();
    }

    @Override
    protected SessionController createDefaultController() {
        return new SessionController();
    }

    @Override
    protected SessionFlow createDefaultFlow() {
        return new SessionFlow();
    }

    static {
        sInstance = new SessionCreator();
    }

    public static final SessionManager getAppManager() {
        return sInstance.getManager();
    }

    public static final SessionController getAppController() {
        return sInstance.getController();
    }

    public static final SessionFlow getAppFlow() {
        return sInstance.getFlow();
    }

    public static void setSessionFlow(SessionFlow flow) {
        sInstance.setCustomFlow(flow);
    }

    public static void setPatcherController(SessionController controller) {
        sInstance.setCustomController(controller);
    }

    public static void setPatcherManager(SessionManager manager) {
        sInstance.setCustomManager(manager);
    }

}
