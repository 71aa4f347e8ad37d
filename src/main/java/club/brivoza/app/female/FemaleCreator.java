/*
 * Holds the female module's manager, controller and flow behind one static FemaleCreator instance,
 * created when the class loads. The createDefault hooks supply new, stateless objects to
 * AppBaseCreator. Callers read them through the static getters. The setters setClubFlow,
 * setPatcherController and setPatcherManager pass replacements to the base class's setCustom
 * methods, so callers that go through the getters need no change.
 */
package club.brivoza.app.female;

import com.ch.chui.custom.AppBaseCreator;

public class FemaleCreator extends AppBaseCreator<FemaleManager, FemaleController, FemaleFlow> {
    /**
     * Single shared creator used by every static method below.
     */
    private static FemaleCreator sInstance = new FemaleCreator();

    @Override
    protected FemaleManager createDefaultManager() {
        return new FemaleManager();
    }

    @Override
    protected FemaleController createDefaultController() {
        return new FemaleController();
    }

    @Override
    protected FemaleFlow createDefaultFlow() {
        return new FemaleFlow();
    }

    public static final FemaleManager getAppManager() {
        return sInstance.getManager();
    }

    public static final FemaleController getAppController() {
        return sInstance.getController();
    }

    public static final FemaleFlow getAppFlow() {
        return sInstance.getFlow();
    }

    public static void setClubFlow(FemaleFlow femaleFlow) {
        sInstance.setCustomFlow(femaleFlow);
    }

    public static void setPatcherController(FemaleController femaleController) {
        sInstance.setCustomController(femaleController);
    }

    public static void setPatcherManager(FemaleManager femaleManager) {
        sInstance.setCustomManager(femaleManager);
    }
}
