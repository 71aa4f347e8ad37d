/*
 * Exposes the moment module's API, controller and navigator through static getters on one shared
 * holder instance. Each getter casts what the inherited getManager, getController or getFlow
 * returns, and the three create overrides supply a default object of the matching type.
 */
package club.brivoza.app.moment;

import com.ch.chui.core.ModuleHolder;
import com.ch.okhttp.ApiProxyFactory;

public final class MomentModuleHolder extends ModuleHolder {
    /**
     * Created when the class loads; every static getter reads through this one instance.
     */
    private static MomentModuleHolder instance = new MomentModuleHolder();

    /**
     * The cast throws ClassCastException if the inherited manager is not a MomentApi.
     */
    public static final MomentApi getMomentApi() {
        Object manager = instance.getManager();
        return (MomentApi) manager;
    }

    public static final MomentController getMomentController() {
        Object controller = instance.getController();
        return (MomentController) controller;
    }

    public static final MomentNavigator getMomentNavigator() {
        Object flow = instance.getFlow();
        return (MomentNavigator) flow;
    }

    @Override
    protected final Object createDefaultFlow() {
        return new MomentNavigator();
    }

    @Override
    protected final Object createDefaultController() {
        return new MomentController();
    }

    @Override
    protected final Object createDefaultManager() {
        // The manager is a proxy that ApiProxyFactory builds from the MomentApi interface.
        return ApiProxyFactory.create(MomentApi.class);
    }
}
