/*
 * Wires up the session module: one static instance of this BaseModule subclass provides factories
 * that create SessionNavigator as the flow, SessionAuth as the controller and
 * SessionComponent.getApi() as the manager. The static getters cast whatever BaseModule returns to
 * those types.
 */
package club.brivoza.app.session;

import com.ch.chui.core.BaseModule;

public final class SessionComponents extends BaseModule {

    private static SessionComponents instance = new SessionComponents();

    public final static SessionApi getSessionManager(){
        return (SessionApi) instance.getManager();
    }

    public final static SessionAuth getSessionController(){
        return (SessionAuth) instance.getController();
    }

    public final static SessionNavigator getSessionFlow(){
        return (SessionNavigator) instance.getFlow();
    }

    @Override
    protected final Object createDefaultFlow() {
        return new SessionNavigator();
    }

    @Override
    protected final Object createDefaultController() {
        return new SessionAuth();
    }

    @Override
    protected final Object createDefaultManager() {
        return SessionComponent.getApi();
    }
}
