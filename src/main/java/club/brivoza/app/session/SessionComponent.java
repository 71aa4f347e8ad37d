package club.brivoza.app.session;

import com.ch.chui.custom.BaseComponent;
import com.ch.okhttp.ApiProxyFactory;

/**
 * Fills BaseComponent's three slots: controller holds SessionManager, flow holds SessionNavigator,
 * and manager holds the SessionApi proxy.
 */
public class SessionComponent extends BaseComponent {

    /**
     * Single eagerly created instance behind the static getters below.
     */
    private static SessionComponent instance = new SessionComponent();

    @Override
    protected Object createDefaultController() {
        return buildController();
    }

    @Override
    protected Object createDefaultFlow() {
        return buildFlow();
    }

    @Override
    protected Object createDefaultManager() {
        return buildApi();
    }

    /**
     * Subclasses can override the build methods; the createDefault methods only delegate to them.
     */
    protected SessionApi buildApi() {
        return ApiProxyFactory.create(SessionApi.class);
    }

    protected SessionManager buildController() {
        return new SessionManager();
    }

    protected SessionNavigator buildFlow() {
        return new SessionNavigator();
    }

    public final static SessionApi getApi() {
        return (SessionApi) instance.getManager();
    }

    public final static SessionManager getSessionManager() {
        return (SessionManager) instance.getController();
    }

    public final static SessionNavigator getNavigator() {
        return (SessionNavigator) instance.getFlow();
    }

}
