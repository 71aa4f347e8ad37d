/*
 * Keeps one static creator that hands out the app's manager, controller and flow. Setters pass
 * custom instances to the AppBaseCreator base, getters read them back, and the createDefault
 * methods supply plain NimManager, NimController and NimFlow objects.
 */
package com.netease.nim.uikit.app;

import com.ch.chui.custom.AppBaseCreator;

public class NimCreator extends AppBaseCreator<NimManager, NimController, NimFlow> {

    /**
     * Built once when the class loads, so every static setter and getter shares this single
     * instance.
     */
    private static NimCreator sInstance = new NimCreator();

    public static void setFlow(NimFlow flow) {
        sInstance.setCustomFlow(flow);
    }

    public static void setController(NimController controller) {
        sInstance.setCustomController(controller);
    }

    public static void setManager(NimManager manager) {
        sInstance.setCustomManager(manager);
    }

    public static final NimManager getNimManager() {
        return sInstance.getManager();
    }

    public static final NimController getNimController() {
        return sInstance.getController();
    }

    public static final NimFlow getNimFlow() {
        return sInstance.getFlow();
    }

    /**
     * These factories give the base class its fallback objects; AppBaseCreator decides when each
     * one is used.
     */
    @Override
    protected NimManager createDefaultManager() {
        return new NimManager();
    }

    @Override
    protected NimController createDefaultController() {
        return new NimController();
    }

    @Override
    protected NimFlow createDefaultFlow() {
        return new NimFlow();
    }
}
