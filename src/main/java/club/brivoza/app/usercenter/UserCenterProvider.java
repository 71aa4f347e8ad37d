/*
 * Supplies the user-center module's manager, controller and flow through the ModuleProvider hooks.
 * The manager is a UserCenterService proxy from ApiProxyFactory, the controller a
 * UserCenterRepository and the flow a UserCenterNavigator. The static obtain methods read these
 * from one shared instance and cast them to those types.
 */
package club.brivoza.app.usercenter;

import com.ch.chui.custom.ModuleProvider;
import com.ch.okhttp.ApiProxyFactory;

public class UserCenterProvider extends ModuleProvider {

    /**
     * Created when the class loads, so the obtain methods never need to construct the provider.
     */
    private static UserCenterProvider instance = new UserCenterProvider();


    @Override
    protected Object createDefaultController() {
        return buildController();
    }

    @Override
    protected Object createDefaultFlow() {
        return buildFlow();
    }

    @Override
    protected Object createDefaultManager() {
        return buildManager();
    }

    /**
     * 构建用户中心Manager
     */
    protected UserCenterService buildManager() {
        return ApiProxyFactory.create(UserCenterService.class);
    }

    /**
     * 构建用户中心Controller
     */
    protected UserCenterRepository buildController() {
        return new UserCenterRepository();
    }

    /**
     * 用户中心导航控制器
     */
    protected UserCenterNavigator buildFlow() {
        return new UserCenterNavigator();
    }

    /**
     * The cast matches the type that buildManager declares.
     */
    public static final UserCenterService obtainManager() {
        return (UserCenterService) instance.getManager();
    }

    public static final UserCenterRepository obtainController() {
        return (UserCenterRepository) instance.getController();
    }

    public static final UserCenterNavigator obtainFlow() {
        return (UserCenterNavigator) instance.getFlow();
    }
}
