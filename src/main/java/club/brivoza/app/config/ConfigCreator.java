/*
 * Builds and holds the config module's manager, controller and flow behind one static
 * ConfigCreator instance, created when the class loads. The createDefault hooks supply the objects
 * handed to the AppBaseCreator base class, and callers reach them through the static getters. The
 * static setters pass replacement objects to the base class's setCustom methods, so code that
 * reads through the getters is unaffected by which object is installed.
 */
package club.brivoza.app.config;

import com.ch.chui.custom.AppBaseCreator;

public class ConfigCreator extends AppBaseCreator<ConfigManager, ConfigController, ConfigFlow> {
    /**
     * Single shared creator; every static getter and setter below goes through this instance.
     */
    private static ConfigCreator sInstance = new ConfigCreator();

    @Override
    protected ConfigManager createDefaultManager() {
        // A new ConfigManager with no state beyond its URL constant.
        return new ConfigManager();
    }

    @Override
    protected ConfigController createDefaultController() {
        // The one controller ConfigComponent holds, so both names share its cached config.
        return ConfigComponent.getConfigController();
    }

    @Override
    protected ConfigFlow createDefaultFlow() {
        return new ConfigFlow();
    }

    public static final ConfigManager getAppManager() {
        return sInstance.getManager();
    }

    public static final ConfigController getAppController() {
        return sInstance.getController();
    }

    public static final ConfigFlow getAppFlow() {
        return sInstance.getFlow();
    }

    /**
     * Replacements go to the base class; the getters above read through the same instance.
     */
    public static void setConfigFlow(ConfigFlow ConfigFlow) {
        sInstance.setCustomFlow(ConfigFlow);
    }

    public static void setAppController(ConfigController ConfigController) {
        sInstance.setCustomController(ConfigController);
    }

    public static void setAppManager(ConfigManager ConfigManager) {
        sInstance.setCustomManager(ConfigManager);
    }
}
