/*
 * Holds one static NimCreator and exposes its manager, controller and flow through static getters.
 * The three createDefault methods supply plain instances, and the setters pass replacements to the
 * AppBaseCreator base. NimController reaches the manager through getNimManager, so whatever
 * getManager returns serves its requests.
 */
package club.brivoza.app.nim;

import com.ch.chui.custom.AppBaseCreator;

public class NimCreator extends AppBaseCreator<NimManager, NimController, NimFlow> {

    private static NimCreator sInstance = new NimCreator();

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

    public static final NimManager getNimManager() {
        return sInstance.getManager();
    }

    public static final NimController getNimController() {
        return sInstance.getController();
    }

    public static final NimFlow getNimFlow() {
        return sInstance.getFlow();
    }

    public static void setNimFlow(NimFlow customFlow) {
        sInstance.setCustomFlow(customFlow);
    }

    public static void setPatcherController(NimController customController) {
        sInstance.setCustomController(customController);
    }

    public static void setPatcherManager(NimManager customManager) {
        sInstance.setCustomManager(customManager);
    }
}
