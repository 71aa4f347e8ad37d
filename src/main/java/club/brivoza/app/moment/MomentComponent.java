package club.brivoza.app.moment;

import com.ch.chui.custom.ModuleComponent;
import com.ch.okhttp.ApiProxyFactory;

/**
 * Module wiring for moments: the manager is a MomentApi proxy, the controller is a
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

    protected MomentApi newMomentApi() {
        return ApiProxyFactory.create(MomentApi.class);
    }

    protected MomentController newMomentController() {
        return new MomentController();
    }

    protected MomentNavigator newMomentFlow() {
        return new MomentNavigator();
    }


    /**
     * The cast holds because createDefaultManager returns MomentApi. An override of newMomentApi
     * can only supply that type.
     */
    public final static MomentApi getMomentManager() {
        return (MomentApi) instance.getManager();
    }

    public final static MomentController getMomentController() {
        return (MomentController) instance.getController();
    }

    public final static MomentNavigator getMomentFlow() {
        return (MomentNavigator) instance.getFlow();
    }

}
