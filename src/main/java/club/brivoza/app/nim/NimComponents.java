/*
 * Supplies the app's messaging controller, flow and manager through one static instance of a
 * ComponentProvider subclass. The three create hooks return a NimRequestApi, a NimSessionFlow and
 * a NimApiService proxy built by ApiProxyFactory, and the static getters cast what the base class
 * hands back to those types.
 */
package club.brivoza.app.nim;

import com.ch.chui.custom.ComponentProvider;
import com.ch.okhttp.ApiProxyFactory;

/**
 * 该类为对NIM的所有操作入口
 * */
public class NimComponents extends ComponentProvider {
    private static NimComponents instance = new NimComponents();

    @Override
    protected Object createDefaultController() {
        return buildNimController();
    }

    @Override
    protected Object createDefaultFlow() {
        return buildNimFlow();
    }

    @Override
    protected Object createDefaultManager() {
        return buildNimManager();
    }

    /**
     * The manager is an interface proxy made by ApiProxyFactory, not a concrete class, unlike the
     * controller and flow which are constructed directly.
     */
    protected NimApiService buildNimManager() {
        return ApiProxyFactory.create(NimApiService.class);
    }

    protected NimRequestApi buildNimController() {
        return new NimRequestApi();
    }

    protected NimSessionFlow buildNimFlow() {
        return new NimSessionFlow();
    }

    public static final NimApiService getNimManager() {
        return (NimApiService) instance.getManager();
    }

    public static final NimRequestApi getNimController() {
        return (NimRequestApi) instance.getController();
    }

    public static final NimSessionFlow getNimFlow() {
        return (NimSessionFlow) instance.getFlow();
    }
}
