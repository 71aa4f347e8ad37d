package club.brivoza.app.moment;

import com.ch.chui.custom.ModuleComponent;
import com.ch.okhttp.ApiProxyFactory;

/**
 * Module wiring for moments: the manager is a MomentApi2 proxy, the controller is a
 * MomentController and the flow is a MomentNavigator.
 */
public class MomentComponent extends ModuleComponent {
    /**
     * A single eager instance; the static getters below always read through it.
     */
    private static MomentComponent instance = new MomentComponent();

    @Override
    protected Object createDefaultController() {
        return newMomentController();
    }

    @Override
    protected Object createDefaultFlow() {
        return newMomentFlow();
    }

    @Override
    protected Object createDefaultManager() {
        return newMomentApi();
    }

    protected MomentApi2 newMomentApi() {
        return ApiProxyFactory.create(MomentApi2.class);
    }

    protected MomentController newMomentController() {
        return new MomentController();
    }

    protected MomentNavigator newMomentFlow() {
        return new MomentNavigator();
    }


    /**
     * The cast holds because createDefaultManager returns MomentApi2. An override of newMomentApi
     * can only supply that type.
     */
    public final static MomentApi2 getMomentManager() {
        return (MomentApi2) instance.getManager();
    }

    public final static MomentController getMomentController() {
        return (MomentController) instance.getController();
    }

    public final static MomentNavigator getMomentFlow() {
        return (MomentNavigator) instance.getFlow();
    }

}
