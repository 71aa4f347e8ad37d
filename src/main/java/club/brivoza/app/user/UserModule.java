/*
 * Supplies the user feature's shared objects through AppBaseCreator: a UserApi proxy as the
 * manager, a UserManager as the controller and a UserNavigator as the flow. Each createDefault
 * method hands off to a build method, and the static shared accessors read the results back from
 * the one eager instance with a cast. getUserApi keeps a second proxy in its own lazily filled
 * field.
 */
package club.brivoza.app.user;

import com.ch.chui.custom.AppBaseCreator;
import com.ch.okhttp.ApiProxyFactory;

public class UserModule extends AppBaseCreator {

    /**
     * This is created when the class loads, so the shared accessors always have an instance to
     * read from.
     */
    private static UserModule instance = new UserModule();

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
     * Overriding a build method changes what the matching shared accessor returns, and that
     * accessor's cast must still accept the new type.
     */
    protected UserApi buildManager() {
        return ApiProxyFactory.create(UserApi.class);
    }

    protected UserManager buildController() {
        return new UserManager();
    }

    protected UserNavigator buildFlow() {
        return new UserNavigator();
    }

    /**
     * These casts hold only while the createDefault methods return what the build methods give:
     * UserApi, UserManager and UserNavigator.
     */
    public static final UserApi sharedManager() {
        return (UserApi) instance.getManager();
    }

    public static final UserManager sharedController() {
        return (UserManager) instance.getController();
    }

    public static final UserNavigator sharedFlow() {
        return (UserNavigator) instance.getFlow();
    }

    /**
     * This field is null until the first getUserApi call and is kept apart from the manager held
     * by the base creator.
     */
    private static UserApi userApi;

    /**
     * The proxy for UserApi, made on first use.
     */
    public static final UserApi getUserApi() {
        if (userApi == null) {
            userApi = ApiProxyFactory.create(UserApi.class);
        }
        return userApi;
    }
}
