/*
 * Holds one eagerly built PayCreator whose static accessors hand out the pay module's manager,
 * controller and flow, while the three setters pass replacement objects to AppBaseCreator's custom
 * slots.
 */
package club.brivoza.app.pay;

import com.ch.chui.custom.AppBaseCreator;

public class PayCreator extends AppBaseCreator<PayManager, PayController, PayFlow> {

    /**
     * Created during class initialisation, so every static method below works on this single
     * instance without a null check.
     */
    private static PayCreator sInstance = new PayCreator();

    /**
     * Each default hook builds a new object with its no-argument constructor.
     */
    @Override
    protected PayManager createDefaultManager() {
        return new PayManager();
    }

    @Override
    protected PayController createDefaultController() {
        return new PayController();
    }

    @Override
    protected PayFlow createDefaultFlow() {
        return new PayFlow();
    }

    public static final PayManager getAppManager() {
        return sInstance.getManager();
    }

    public static final PayController getAppController() {
        return sInstance.getController();
    }

    public static final PayFlow getAppFlow() {
        return sInstance.getFlow();
    }

    public static void setClubFlow(PayFlow flow) {
        sInstance.setCustomFlow(flow);
    }

    public static void setPatcherController(PayController controller) {
        sInstance.setCustomController(controller);
    }

    public static void setPatcherManager(PayManager manager) {
        sInstance.setCustomManager(manager);
    }

}
