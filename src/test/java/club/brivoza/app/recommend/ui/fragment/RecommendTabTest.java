package club.brivoza.app.recommend.ui.fragment;

import static club.brivoza.app.user.ui.activity.UserScreens.scrollAndTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.club.model.entity.BaseClubItemVO;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.recommend.model.entity.SRecommendItemVO;
import club.brivoza.app.session.StartScreens;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.InterestRoutes;
import club.brivoza.stub.server.RecommendRoutes;
import club.brivoza.stub.server.UserRoutes;
import org.junit.Before;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.ui.activity.FemaleUserActivity;
import club.brivoza.app.user.ui.activity.InterestMainActivity;
import club.brivoza.app.utils.PreferenceUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ch.base.BaseConfig;
import com.ch.base.net.ApiCallback;
import com.google.gson.JsonArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The recommend tab deals the server's cards, records a like and a pass, and shows its end and no-location pages. */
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
    near.profile.addProperty("birthday", "1996-05-20");
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    MainTabActivity main = openRecommendTab().get();
    waitFor("the cards", () -> page(main) instanceof RecommendLikeFragment);
    RecommendLikeFragment cards = (RecommendLikeFragment) page(main);
    assertEquals(2, cards.getAdapter().getData().size());
    assertEquals(String.valueOf(near.id), ((SRecommendItemVO) cards.getAdapter().getData().get(0)).getId());

    // her card shows her age and star sign, both from her birthday, and (once loaded) her avatar
    assertEquals("金牛座", ((TextView) cards.getAdapter().getViewByPosition(0, R.id.tv_recommend_like_card_constellation)).getText().toString());
    assertTrue(((TextView) cards.getAdapter().getViewByPosition(0, R.id.tv_recommend_like_card_age)).getText().toString().endsWith("岁"));
    waitFor("her avatar", () -> ((ImageView) cards.getAdapter().getViewByPosition(0, R.id.iv_recommend_like_card_avatar)).getDrawable() instanceof BitmapDrawable);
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
  @Test
  public void herProfileEditorFromTheEmptyDeckSavesHerBustAndShowsItWhenSheReopensIt() {
    AuthRoutes.User him = TestLogin.loggedIn(auth, "13800000085", "MALE");
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000086", "FEMALE");
    waitFor("the logged-in user", () -> UserModule.sharedController().getUser() != null
        && String.valueOf(me.id).equals(String.valueOf(UserModule.sharedController().getUser().id)));
    me.profile.addProperty("certs1", 2);
    UserModule.sharedController().refreshUser(new ApiCallback<>());
    waitFor("the certified user", () -> UserModule.sharedController().getUser().isCerted());
    // her profile filled in before, as the editor's checks ask before it saves (all but her bust)
    JsonArray labels = new JsonArray();
    labels.add("温柔");
    me.profile.add("labels", labels);
    JsonArray wanted = new JsonArray();
    wanted.add("阳光");
    me.profile.add("wantLabels", wanted);
    me.profile.addProperty("city", "上海");
    me.profile.addProperty("birthday", "1996-05-20");
    me.profile.addProperty("height", "165");
    me.profile.addProperty("weight", "50");
    me.profile.addProperty("emotionStatus", "single");
    BaseConfig.latitude = 31.23;
    BaseConfig.longitude = 121.47;
    recommend.locate(him, 31.24, 121.48);
    // she opens the app from its launcher (its screens hand over to the splash otherwise), on the recommend tab
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion);
    PreferenceUtils.putValue(Constants.PreferenceKeys.LAST_SELECT_TAB, MainTabNameConstant.RECOMMEND);
    MainTabActivity main = next(StartScreens.launch(), MainTabActivity.class);
    waitFor("his card", () -> page(main) instanceof RecommendLikeFragment);
    tap(page(main).requireView().findViewById(R.id.v_recommend_like_like));
    waitFor("the empty deck page", () -> page(main) instanceof RecommendInventoryFragment);

    tap(page(main).requireView().findViewById(R.id.tv_recommend_inventory_tips));
    FemaleUserActivity editor = next(main, FemaleUserActivity.class);
    TextView bust = editor.findViewById(R.id.tv_bust);
    waitFor("her profile", () -> "1996-05-20".contentEquals(((TextView) editor.findViewById(R.id.tv_birthday)).getText()));
    // no 昵称 row that this editor neither fills nor reads
    assertFalse(editor.findViewById(R.id.ll_nickname) != null && editor.findViewById(R.id.ll_nickname).isShown());
    tap(bust);
    pick("70");
    pick("C");
    assertEquals("70C", bust.getText().toString());
    scrollAndTap(editor.findViewById(R.id.tv_mindRelation));
    pick("恋爱");
    savePng(editor, "female_user_editor");
    // 学校 and 职业 are written the size of the rows around them
    float rows = editor.<TextView>findViewById(R.id.tv_birthday).getTextSize();
    assertEquals(rows, editor.<TextView>findViewById(R.id.tv_school).getTextSize(), 0f);
    assertEquals(rows, editor.<TextView>findViewById(R.id.tv_career).getTextSize(), 0f);
    tap(editor.findViewById(R.id.btn_save));
    waitFor("the save", editor::isFinishing);
    assertEquals(70, me.profile.get("bustSize").getAsInt());
    assertEquals("C", me.profile.get("bustType").getAsString());
    assertEquals("love", me.profile.get("mindRelation").getAsString());

    // she opens her profile editor again: her pick is there
    tap(page(main).requireView().findViewById(R.id.tv_recommend_inventory_tips));
    FemaleUserActivity again = next(main, FemaleUserActivity.class);
    TextView bustAgain = again.findViewById(R.id.tv_bust);
    waitFor("her bust", () -> "70C".contentEquals(bustAgain.getText()));
    assertShows(bustAgain);
    assertEquals("恋爱", ((TextView) again.findViewById(R.id.tv_mindRelation)).getText().toString());
  }

  /** Taps the row showing text in the picker shown last, as a person does. */
  private static void pick(String text) {
    View[] row = new View[1];
    ListView[] list = new ListView[1];
    waitFor("\"" + text + "\" in the picker", () -> {
      Dialog d = ShadowDialog.getLatestDialog();
      if (d == null || !d.isShowing()) return false;
      list[0] = d.findViewById(R.id.popup_select_window__sdk_lv);
      for (int i = 0; list[0] != null && i < list[0].getChildCount(); i++)
        if (shows(list[0].getChildAt(i), text)) return (row[0] = list[0].getChildAt(i)) != null;
      return false;
    });
    assertShows(row[0]);
    int position = list[0].getFirstVisiblePosition() + list[0].indexOfChild(row[0]);
    list[0].performItemClick(row[0], position, list[0].getItemIdAtPosition(position));
  }

  private static boolean shows(View v, String text) {
    if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
    return false;
  }

  /** Her own profile does not load (the server answers no call): the tab says it failed instead of loading for ever. */
  @Test
  public void whenTheUserDoesNotLoadTheTabShowsTheFailurePage() {
    TestLogin.loggedIn(auth, "13800000087", "FEMALE");
    waitFor("the log-in's own reload of the user", () -> UserModule.sharedController().getUser() != null);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    UserModule.sharedController().clearUser();
    server.reset();
    MainTabActivity main = openRecommendTab().get();
    waitFor("the failure page", () -> page(main) instanceof RecommendNoNetFragment);
  }
}
