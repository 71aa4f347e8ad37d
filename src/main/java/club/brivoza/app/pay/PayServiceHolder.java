/*
 * Keeps one static instance whose base class holds the pay module's manager, controller and flow.
 * The createDefault overrides supply a PayApi proxy, a PayController and a PayNavigator. The
 * static getters cast whatever the base class returns to those types.
 */
package club.brivoza.app.pay;

import com.ch.chui.custom.BaseModuleHolder;
import com.ch.okhttp.ApiProxyFactory;

public class PayServiceHolder extends BaseModuleHolder {

    private static PayServiceHolder instance = new PayServiceHolder();
    @Override
    protected Object createDefaultController() {
        return createPayController();
    }

    @Override
    protected Object createDefaultFlow() {
        return createPayFlow();
    }

    @Override
    protected Object createDefaultManager() {
        return createPayManager();
    }

    /**
     * ApiProxyFactory builds the PayApi implementation from the interface.
     */
    protected PayApi createPayManager() {
        return ApiProxyFactory.create(PayApi.class);
    }


    protected PayController createPayController() {
        return new PayController();
    }

    protected PayNavigator createPayFlow() {
        return new PayNavigator();
    }

    public static final PayApi getPayManager() {
        return (PayApi) instance.getManager();
    }

    public static final PayController getPayController() {
        return (PayController) instance.getController();
    }

    public static final PayNavigator getPayFlow() {
        return (PayNavigator) instance.getFlow();
    }
}
