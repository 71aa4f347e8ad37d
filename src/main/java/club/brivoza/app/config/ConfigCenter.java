/*
 * Keeps one static ConfigCenter module whose manager and controller come from ConfigComponent and
 * whose flow is a new ConfigFlow, and hands them out through static getters that cast them to
 * ConfigApi and ConfigController.
 */
package club.brivoza.app.config;

import com.ch.chui.module.BaseModule;

/**
 * Config中心
 */
public final class ConfigCenter extends BaseModule {
    private static ConfigCenter instance = new ConfigCenter();

    public static final ConfigApi getConfigApi() {
        // The cast throws ClassCastException if the manager held is not a ConfigApi.
        return (ConfigApi) instance.getManager();
    }

    public static final ConfigController getConfigController() {
        return (ConfigController) instance.getController();
    }

    public static final ConfigController getController2() {
        return getConfigController();
    }

    @Override
    protected final Object createDefaultFlow() {
        return new ConfigFlow();
    }

    @Override
    protected final Object createDefaultController() {
        // The one controller ConfigComponent holds, so both names share its cached config.
        return ConfigComponent.getConfigController();
    }

    @Override
    protected final Object createDefaultManager() {
        return ConfigComponent.getConfigApi();
    }


}
