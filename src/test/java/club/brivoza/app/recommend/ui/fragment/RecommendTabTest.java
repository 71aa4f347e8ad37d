package club.brivoza.app.recommend.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.club.model.entity.BaseClubItemVO;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.recommend.model.entity.SRecommendItemVO;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.InterestRoutes;
import club.brivoza.stub.server.RecommendRoutes;
import club.brivoza.stub.server.UserRoutes;
import org.junit.Before;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.ui.activity.InterestMainActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ch.base.BaseConfig;
import com.ch.base.net.ApiCallback;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/** J8: the recommend tab deals the server's cards, records a like and a pass, and shows its end and no-location pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendTabTest extends TestApp {
  @After
  public void noLocationFix() {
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
    InterestRoutes.register(server, auth, users);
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
  public void cardsComeNearestFirstAndALikeAndAPassAreRecordedUntilTheDeckRunsOut() {
    AuthRoutes.User near = TestLogin.loggedIn(auth, "13800000081", "FEMALE");
    AuthRoutes.User far = TestLogin.loggedIn(auth, "13800000082", "FEMALE");
    TestLogin.loggedIn(auth, "13800000083", "MALE");
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000080", "MALE");
    // the log-in's own reload of the user lands first (a later one would undo the certification below)
    waitFor("the logged-in user", () -> UserModule.sharedController().getUser() != null
        && String.valueOf(me.id).equals(String.valueOf(UserModule.sharedController().getUser().id)));
    me.profile.addProperty("certs1", 2); // certified, as the server records it, and the app reloads the user
    UserModule.sharedController().refreshUser(new ApiCallback<>());
    waitFor("the certified user", () -> UserModule.sharedController().getUser().isCerted());
    BaseConfig.latitude = 31.23; // the phone's location fix, sent with each request
    BaseConfig.longitude = 121.47;
    recommend.locate(near, 31.24, 121.48);
    recommend.locate(far, 39.90, 116.40);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    MainTabActivity main = openRecommendTab().get();
    waitFor("the cards", () -> page(main) instanceof RecommendLikeFragment);
    RecommendLikeFragment cards = (RecommendLikeFragment) page(main);
    assertEquals(2, cards.getAdapter().getData().size());
    assertEquals(String.valueOf(near.id), ((SRecommendItemVO) cards.getAdapter().getData().get(0)).getId());

    savePng(main, "recommend-cards");
    tap(cards.requireView().findViewById(R.id.v_recommend_like_like));
    waitFor("the like", () -> "record_interest".equals(recommend.recorded(me, near)));
    assertTrue(users.isInterested(me, near));
    tap(cards.requireView().findViewById(R.id.v_recommend_like_dislike));
    waitFor("the pass", () -> "record_uninterest".equals(recommend.recorded(me, far)));
    assertFalse(users.isInterested(me, far));

    // no one is left to recommend: the swiped-empty page
    waitFor("the empty deck page", () -> page(main) instanceof RecommendInventoryFragment);
    savePng(main, "recommend-inventory");
    // 谁对我感兴趣 opens the interest lists, the one I liked among them
    tap(page(main).requireView().findViewById(R.id.tv_recommend_right));
    InterestMainActivity interests = next(main, InterestMainActivity.class);
    RecyclerView liked = interests.getInterestFragment().requireView().findViewById(R.id.recycler_view);
    waitFor("who I liked", () -> liked.getAdapter().getItemCount() > 0
        && String.valueOf(near.id).equals(((BaseClubItemVO) ((BaseQuickAdapter<?, ?>) liked.getAdapter()).getData().get(0)).id));
  }

  @Test
  public void withoutLocationTheTabAsksForItAndWithNoOneToRecommendItShowsTheEndPage() {
    TestLogin.loggedIn(auth, "13800000084", "MALE");
    ActivityController<MainTabActivity> screen = openRecommendTab();
    MainTabActivity main = screen.get();
    waitFor("the no-location page", () -> page(main) instanceof RecommendNoLocationFragment);

    savePng(main, "recommend-no-location");
    tap(page(main).requireView().findViewById(R.id.tv_recommend_no_location_open));
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    // the user allows the location in the settings and comes back
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    screen.pause().resume();
    waitFor("the loading page", () -> page(main) instanceof RecommendLoadingFragment);
    waitFor("the end page", () -> page(main) instanceof RecommendEndFragment);
    savePng(main, "recommend-end");
    assertTrue(server.requests().contains("GET /api/recommend/loading"));
  }
}
