package club.brivoza.app.session;

import com.ch.chui.custom.BaseComponent;
import com.ch.okhttp.ApiProxyFactory;

/**
 * Fills a BaseComponent's three slots: controller holds SessionManager, flow holds
 * SessionNavigator, and manager holds the SessionApi proxy. The component is held rather than
 * extended, so the static getController / getFlow below do not clash with its instance getters.
 */
public class SessionComponent {

    /**
     * Single eagerly created instance behind the static getters below.
     */
    private static SessionComponent instance = new SessionComponent();

    private final Parts parts = new Parts();

    private final class Parts extends BaseComponent {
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

        Object api() {
            return getManager();
        }

        Object controller() {
            return getController();
        }

        Object flow() {
            return getFlow();
        }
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
        return (SessionApi) instance.parts.api();
    }

    public final static SessionManager getSessionManager() {
        return (SessionManager) instance.parts.controller();
    }

    public final static SessionNavigator getNavigator() {
        return (SessionNavigator) instance.parts.flow();
    }

    /**
     * The manager and navigator under the names other callers use.
     */
    public final static SessionManager getController() {
        return getSessionManager();
    }

    public final static SessionNavigator getFlow() {
        return getNavigator();
    }
}
