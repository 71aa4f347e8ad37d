/*
 * Registers the user-center pieces with BaseModule. The three createDefault overrides build an
 * ApiUrls manager, a CertApi controller and a UserCenterNavigator flow. The static require methods
 * cast what the single static instance returns from getManager, getController and getFlow back to
 * those types.
 */
package club.brivoza.app.usercenter;

import com.ch.chui.module.BaseModule;

public final class UserCenterModule extends BaseModule {
    private static UserCenterModule instance = new UserCenterModule();

    public static final ApiUrls requireManager() {
        return (ApiUrls) instance.getManager();
    }

    public static final CertApi requireController() {
        return (CertApi) instance.getController();
    }

    public static final UserCenterNavigator requireFlow() {
        return (UserCenterNavigator) instance.getFlow();
    }

    @Override
    protected final Object createDefaultFlow() {
        return new UserCenterNavigator();
    }

    @Override
    protected final Object createDefaultController() {
        return new CertApi();
    }

    @Override
    protected final Object createDefaultManager() {
        return new ApiUrls();
    }
}
