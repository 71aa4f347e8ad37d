package club.brivoza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.ui.activity.GuideActivity;
import club.brivoza.app.ui.activity.LoginAndRegGuideActivity;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.stub.server.ApiServer;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher's splash asks for its permissions, loads config and the audit flag, then routes by the stored state. */
public class WelcomeActivityTest extends TestApp {

  private WelcomeActivity launch() {
    Application app = RuntimeEnvironment.getApplication();
    // the person at the phone answers the permission request with "allow"
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    return (WelcomeActivity) Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
  }

  @Test
  public void firstLaunchGoesToTheLogInGuideOnceConfigAndAuditAreLoaded() {
    ConfigRoutes.register(server);
    WelcomeActivity splash = launch();
    Intent next = next(splash);
    assertEquals(LoginAndRegGuideActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(true, server.requests().contains("GET /api/config/android-check-audit"));
  }

  @Test
  public void aLoggedInUserWithAFinishedProfileGoesToTheMainScreen() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    TestLogin.loggedIn(auth, "13800000001", "MALE");
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion);
    Intent next = next(launch());
    assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void aLoggedInUserWhoseProfileFailsToLoadGetsTheErrorLayoutToTryAgain() {
    server.on("GET", "/api/user/self", req -> ApiServer.Response.error(503, "server.busy", "服务繁忙"));
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    TestLogin.loggedIn(auth, "13800000001", "MALE");
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion);
    WelcomeActivity splash = launch();
    View error = splash.findViewById(R.id.layout_error);
    waitFor("the error layout", () -> error.getVisibility() == View.VISIBLE);
    assertNull(shadowOf(splash).getNextStartedActivity());
  }

  @Test
  public void afterAnUpdateTheIntroPagesShowAndSkippingThemOpensTheLogInGuide() {
    ConfigRoutes.register(server);
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", "0.9");
    GuideActivity intro = next(launch(), GuideActivity.class);
    assertFalse(intro.findViewById(R.id.btn_enter).isShown()); // 立即进入 only on the last intro page
    tap(intro.findViewById(R.id.btn_guide_jump));
    assertEquals(LoginAndRegGuideActivity.class.getName(), next(intro).getComponent().getClassName());
  }

  @Test
  public void withoutAnAnswerFromTheServerTheSplashShowsItsErrorLayoutAfterTenSeconds() {
    WelcomeActivity splash = launch();
    View error = splash.findViewById(R.id.layout_error);
    waitFor("the error layout", () -> error.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, splash.findViewById(R.id.layout_main).getVisibility());
    assertNull(shadowOf(splash).getNextStartedActivity());
  }

  @Test
  public void aConfigAnsweredAfterTheSplashsWaitDoesNotEnterTheAppWithoutTheAudit() {
    server.on("GET", "/api/config/android-check-audit", req -> ApiServer.Response.error(503, "server.busy", "服务繁忙"));
    ConfigRoutes config = ConfigRoutes.register(server);
    WelcomeActivity splash;
    synchronized (config) { // the config is answered only after the splash's 1.5 s
      splash = launch();
      long start = System.currentTimeMillis();
      waitFor("the splash's 1.5 s", () -> System.currentTimeMillis() - start > 2000);
    }
    View error = splash.findViewById(R.id.layout_error);
    waitFor("the error layout", () -> error.getVisibility() == View.VISIBLE);
    assertNull(shadowOf(splash).getNextStartedActivity());
  }
}
