package club.brivoza.app.male;

import com.ch.chui.custom.AppBaseCreator;

/**
 * Holds the male module's manager, controller and flow behind one static MaleCreator instance,
 * created when the class loads. AppBaseCreator receives new default objects from the createDefault
 * hooks. MaleController reaches the manager through getAppManager on every call. Replacements set
 * through setManager, setController or setFlow go to the base class's setCustom methods.
 */
public class MaleCreator extends AppBaseCreator<MaleManager, MaleController, MaleFlow> {
    /**
     * Single shared creator; MaleController reaches the manager through it.
     */
    private static MaleCreator sInstance = new MaleCreator();

    @Override
    protected MaleManager createDefaultManager() {
        return new MaleManager();
    }

    @Override
    protected MaleController createDefaultController() {
        return new MaleController();
    }

    @Override
    protected MaleFlow createDefaultFlow() {
        return new MaleFlow();
    }

    public static final MaleManager getAppManager() {
        return sInstance.getManager();
    }

    public static final MaleController getAppController() {
        return sInstance.getController();
    }

    public static final MaleFlow getAppFlow() {
        return sInstance.getFlow();
    }

    public static void setFlow(MaleFlow maleFlow) {
        sInstance.setCustomFlow(maleFlow);
    }

    public static void setController(MaleController maleController) {
        sInstance.setCustomController(maleController);
    }

    public static void setManager(MaleManager maleManager) {
        sInstance.setCustomManager(maleManager);
    }
}
