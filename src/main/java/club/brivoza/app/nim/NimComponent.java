/*
 * Holds one eagerly created instance, built in a static initialiser. The createDefault methods
 * build NimApi, NimServiceController and NimSessionLauncher, and the obtain methods cast the base
 * class getters back to those same types.
 */
package club.brivoza.app.nim;

import com.ch.chui.core.BaseComponent;

/**
 * NIM组件
 */

public final class NimComponent extends BaseComponent {

    private static NimComponent instance;

    static {
        instance = new NimComponent();
    }

    public final static NimApi obtainManager() {
        return (NimApi) instance.getManager();
    }

    public final static NimServiceController obtainController() {
        return (NimServiceController) instance.getController();
    }

    public final static NimSessionLauncher obtainFlow() {
        return (NimSessionLauncher) instance.getFlow();
    }

    @Override
    protected final Object createDefaultFlow() {
        return new NimSessionLauncher();
    }

    @Override
    protected final Object createDefaultController() {
        return new NimServiceController();
    }

    @Override
    protected final Object createDefaultManager() {
        return new NimApi();
    }
}
