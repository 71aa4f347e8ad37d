/*
 * Holds one eagerly built creator instance that supplies the user module's manager, controller and
 * flow through static getters. The create methods build the default instances, and the set methods
 * pass replacements to the base creator. Other code, including UserController itself, reaches the
 * controller through getAppController.
 */
package club.brivoza.app.user;

import com.ch.chui.custom.AppBaseCreator;

/**
 * 管理类产生器
 */
public class UserCreator extends AppBaseCreator<UserManager, UserController, UserFlow> {
    /**
     * 单例
     */
    private static UserCreator sInstance = new UserCreator();

    @Override
    protected UserManager createDefaultManager() {
        return new UserManager();
    }

    @Override
    protected UserController createDefaultController() {
        return new UserController();
    }

    @Override
    protected UserFlow createDefaultFlow() {
        return new UserFlow();
    }

    /**
     * Each static accessor delegates to the single sInstance.
     */
    public static final UserManager getAppManager() {
        return sInstance.getManager();
    }

    public static final UserController getAppController() {
        return sInstance.getController();
    }

    public static final UserFlow getAppFlow() {
        return sInstance.getFlow();
    }

    public static void setUserFlow(UserFlow flow) {
        sInstance.setCustomFlow(flow);
    }

    public static void setPatcherController(UserController controller) {
        sInstance.setCustomController(controller);
    }

    public static void setPatcherManager(UserManager manager) {
        sInstance.setCustomManager(manager);
    }


}
