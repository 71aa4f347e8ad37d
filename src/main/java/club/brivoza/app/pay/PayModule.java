/*
 * Keeps one eagerly created pay module and exposes its manager, controller and page-navigation
 * flow through static getters that cast what BaseModule returns. The createDefault methods supply
 * those objects, and the manager is a PayApi proxy built by ApiProxyFactory.
 */
package club.brivoza.app.pay;

import com.ch.chui.core.BaseModule;
import com.ch.okhttp.ApiProxyFactory;

public final class PayModule extends BaseModule {

    private static PayModule instance = new PayModule();

    /**
     * 获取Manager实例
     */
    public static final PayApi obtainManager() {
        return (PayApi) instance.getManager();
    }

    /**
     * 获取Controller实例
     */
    public static final PayController obtainController() {
        return (PayController) instance.getController();
    }

    /**
     * 获取页面跳转流程类实例
     */
    public static final PayNavigator obtainFlow() {
        return (PayNavigator) instance.getFlow();
    }

    @Override
    protected Object createDefaultFlow() {
        return new PayNavigator();
    }

    @Override
    protected Object createDefaultController() {
        return new PayController();
    }

    @Override
    protected Object createDefaultManager() {
        return ApiProxyFactory.create(PayApi.class);
    }

}
