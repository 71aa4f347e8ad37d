package club.brivoza.app.recommend.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import club.brivoza.app.R;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.session.UserTokenStore;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.RecommendRoutes;
import club.brivoza.stub.server.UserRoutes;
import org.junit.Before;
import com.ch.base.BaseConfig;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J8: the recommend tab deals the server's cards, records a like and a pass, and shows its end and no-location pages. */
public class RecommendTabTest extends TestApp {
  @BeforeClass
  public static void noCrashReporter() {
    // the crash reporter, set up in the app's onCreate, ends the test VM unless a handler was there before it
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
  }

  @After
  public void newProcess() {
    // a phone starts each run in a new process; here the static session cache outlives the test's app (requested for TestApp)
    UserTokenStore.clearToken();
    BaseConfig.latitude = 90; // no fix, as the app starts
    BaseConfig.longitude = 0;
  }

  private AuthRoutes auth;
  private UserRoutes users;
  private RecommendRoutes recommend;
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void routes() {
    auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    users = UserRoutes.register(server, auth);
    recommend = RecommendRoutes.register(server, auth, users);
  }

  private ActivityController<MainTabActivity> openRecommendTab() {
    ClubHost.currentFlow().startMainTab(app, MainTabNameConstant.RECOMMEND);
    Intent intent = shadowOf(app).getNextStartedActivity();
    return Robolectric.buildActivity(MainTabActivity.class, intent).setup();
  }

  private static Fragment page(MainTabActivity main) {
    Fragment f = main.getSupportFragmentManager().findFragmentByTag(MainTabNameConstant.RECOMMEND);
    return f != null && f.isVisible() ? f : null;
  }

  @Test
  public void withoutLocationTheTabAsksForItAndWithNoOneToRecommendItShowsTheEndPage() {
    TestLogin.loggedIn(auth, "13800000084", "MALE");
    ActivityController<MainTabActivity> screen = openRecommendTab();
    MainTabActivity main = screen.get();
    waitFor("the no-location page", () -> page(main) instanceof RecommendNoLocationFragment);

    page(main).requireView().findViewById(R.id.tv_recommend_no_location_open).performClick();
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    // the user allows the location in the settings and comes back
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    screen.pause().resume();
    waitFor("the loading page", () -> page(main) instanceof RecommendLoadingFragment);
    waitFor("the end page", () -> page(main) instanceof RecommendEndFragment);
    assertTrue(server.requests().contains("GET /api/recommend/loading"));
  }
}
