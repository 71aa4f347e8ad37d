package club.brivoza.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.arrangement.ui.activity.WishMyCardActivity;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.ui.activity.JumpDistributeActivity;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.push.model.EnumJumpActionType;
import club.brivoza.app.push.model.JumpActionEntity;
import club.brivoza.app.push.umeng.PushClickHandler;
import club.brivoza.app.session.StartScreens;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.model.entity.MessageRedirect;
import club.brivoza.app.user.ui.activity.NewUserDetailActivity;
import club.brivoza.app.usercenter.ui.activity.MySweetActivity;
import club.brivoza.app.usercenter.ui.activity.SweetRuleActivity;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.PayRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.umeng.message.entity.UMessage;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Shared links open their screens through JumpDistributeActivity; a push click goes through PushJumpHandler. */
public class JumpTest extends TestApp {
  private AuthRoutes auth;
  private AuthRoutes.User me;

  /** The app is open: a logged-in user launched it and the splash went on to the main screen. */
  @Before
  public void appIsOpen() {
    auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    me = TestLogin.loggedIn(auth, "13800000311", "MALE");
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion);
    assertEquals(MainTabActivity.class.getName(), next(StartScreens.launch()).getComponent().getClassName());
  }

  /** The link tapped in a browser: Android finds the screen that takes it from the manifest, which opens the next. */
  private static Intent openLink(String link) {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
    ActivityInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
    assertEquals(JumpDistributeActivity.class.getName(), taker.name);
    JumpDistributeActivity jump = Robolectric.buildActivity(JumpDistributeActivity.class, view).setup().get();
    assertTrue(jump.isFinishing());
    return next(jump);
  }

  @Test
  public void sharedUserAndMomentLinksOpenThoseScreens() {
    Intent user = openLink("https://app.example/share/user/20002");
    assertEquals(NewUserDetailActivity.class.getName(), user.getComponent().getClassName());
    assertEquals("20002", user.getStringExtra("INTENT_ID"));
    // no such user here: the profile says so, clear of the loading card left over it, with 重新加载
    NewUserDetailActivity profile = Robolectric.buildActivity(NewUserDetailActivity.class, user).setup().get();
    View error = profile.findViewById(R.id.ll_error);
    waitFor("the failure", error::isShown);
    assertEquals("加载失败", ((TextView) profile.findViewById(R.id.tv_error_tips)).getText().toString());
    assertShows(profile.findViewById(R.id.btn_reload));
    Rect loading = new Rect(), failure = new Rect();
    profile.findViewById(R.id.card_loading).getGlobalVisibleRect(loading);
    error.getGlobalVisibleRect(failure);
    assertFalse(Rect.intersects(loading, failure));
    Intent moment = openLink("https://app.example/share/moment/30003");
    assertEquals(MomentDetailActivity.class.getName(), moment.getComponent().getClassName());
    // the app that shared it may add its own query after the id
    assertEquals("30003", openLink("https://app.example/share/moment/30003?from=wechat").getStringExtra("COMMENT_ENTITY"));
    Intent cards = openLink("myapp://m.myapp.example/sugar");
    assertEquals(MainTabActivity.class.getName(), cards.getComponent().getClassName());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aProfileThatFailedLoadsOnReloadUnderItsWholeBar() throws Exception {
    // a link to an account not made yet fails; she signs up on her own phone, and 重新加载 shows her profile
    NewUserDetailActivity profile = Robolectric.buildActivity(NewUserDetailActivity.class,
        openLink("https://app.example/share/user/" + (me.id + 1))).setup().get();
    waitFor("the failure", profile.findViewById(R.id.btn_reload)::isShown);
    assertEquals(me.id + 1, TestLogin.registeredElsewhere(auth, "13800000312", "FEMALE", "小雨").id);
    tap(profile.findViewById(R.id.btn_reload));
    waitFor("her profile", profile.findViewById(R.id.scroll_view)::isShown);
    savePng(profile, "profile-reloaded");
    // the bar that fades in, and the light 返回 and 更多 under it, hold their words below the status bar
    for (int id : new int[] {R.id.bar_btn_back, R.id.bar_nickname, R.id.btn_back, R.id.ll_user_complaint}) {
      View v = profile.findViewById(id), bar = (View) v.getParent();
      assertTrue(bar.getPaddingTop() > 0 && v.getTop() >= bar.getPaddingTop() && v.getBottom() <= bar.getHeight());
    }
    assertEquals("小雨", ((TextView) profile.findViewById(R.id.bar_nickname)).getText().toString());
    // scrolled down, the bar shows over the profile
    profile.findViewById(R.id.scroll_view).scrollTo(0, 2000);
    waitFor("the bar", () -> profile.findViewById(R.id.ll_bar).getAlpha() == 1);
    savePng(profile, "profile-reloaded-bar");
  }

  @Test
  public void aClickedPushOpensTheMainScreenWithItsRedirect() throws Exception {
    UMessage push = new UMessage(new JSONObject("{\"msg_id\":\"m1\",\"display_type\":\"notification\","
        + "\"body\":{\"title\":\"新访客\",\"text\":\"有人看了你\",\"after_open\":\"go_custom\",\"custom\":\"user_detail\"},"
        + "\"extra\":{\"type\":\"user_detail\",\"userId\":\"" + me.id + "\"}}"));
    Application app = RuntimeEnvironment.getApplication();
    new PushClickHandler().dealWithCustomAction(app, push);
    Intent main = shadowOf(app).getNextStartedActivity();
    assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
    JumpActionEntity action = (JumpActionEntity) main.getSerializableExtra("EXTRA_JUMP_ACTION");
    assertEquals(EnumJumpActionType.MAIN_REDIRECT, action.type);
    assertEquals(MessageRedirect.RedirectType.user_detail, action.redirect.type);
    assertEquals(String.valueOf(me.id), action.redirect.userId);
  }

  /** A push for the moments' 热赞 (as 更多圈子 and a 公开认证 post ask for theirs): the moments tab opens on that tab. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aClickedPushOpensTheMomentsTabOnTheTabItNames() throws Exception {
    MomentRoutes.register(server, auth);
    Application app = RuntimeEnvironment.getApplication();
    UMessage push = push("moment_home");
    push.extra.put("tabNew", "tab_hot");
    new PushClickHandler().dealWithCustomAction(app, push);
    MainTabActivity main = next(app, MainTabActivity.class);
    waitFor("the moments tab on 热赞", () -> {
      Fragment tab = main.getSupportFragmentManager().findFragmentByTag("显摆");
      return tab != null && tab.isVisible() && ((ViewPager) tab.requireView().findViewById(R.id.vp_moment_square_content)).getCurrentItem() == 3
          && ((RadioButton) tab.requireView().findViewById(R.id.rb_moment_secondary_menu_hot)).isChecked();
    });
    // the buttons drawn as they stand (their check animation does not run here)
    main.getWindow().getDecorView().jumpDrawablesToCurrentState();
    savePng(main, "moments-tab-hot");
  }

  /** A push tapped while the app is not running starts the splash as the launcher does (a task of its own), and the splash its screen. */
  @Test
  public void aPushTappedWhileTheAppIsClosedStartsTheSplashWithItsJump() throws Exception {
    // the app closed: a new process, no screen entered yet
    AppApplicationLike.mAppState = AppApplicationLike.APP_STATE_NONE;
    Application app = RuntimeEnvironment.getApplication();
    new PushClickHandler().dealWithCustomAction(app, push("my_wish"));
    Intent splash = next(app);
    assertEquals(WelcomeActivity.class.getName(), splash.getComponent().getClassName());
    assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    MainTabActivity main = next(Robolectric.buildActivity(WelcomeActivity.class, splash).setup().get(), MainTabActivity.class);
    assertEquals(EnumJumpActionType.MY_CARD, ((JumpActionEntity) main.getIntent().getSerializableExtra("EXTRA_JUMP_ACTION")).type);
    PushJumpHandler.pendingLaunchJump = false; // the process ends
  }

  private static UMessage push(String type) throws Exception {
    return new UMessage(new JSONObject("{\"msg_id\":\"" + type + "\",\"display_type\":\"notification\","
        + "\"body\":{\"title\":\"SUGAR\",\"text\":\"" + type + "\",\"after_open\":\"go_custom\",\"custom\":\"" + type + "\"},"
        + "\"extra\":{\"type\":\"" + type + "\"}}"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void clickedPushesOpenMyWishCardAndMySweetnessTable() throws Exception {
    PayRoutes.register(server, auth);
    // the handler of a clicked push is handed the application, not a screen
    Application app = RuntimeEnvironment.getApplication();
    new PushClickHandler().dealWithCustomAction(app, push("my_wish"));
    assertEquals(WishMyCardActivity.class.getName(), next(app).getComponent().getClassName());
    new PushClickHandler().dealWithCustomAction(app, push("my_sweet"));
    MySweetActivity sweet = next(next(app, MainTabActivity.class), MySweetActivity.class);
    // the table: 甜蜜值 and a column per level, a row per action
    RecyclerView table = sweet.findViewById(R.id.recyc_my_sweet_level);
    waitFor("the sweetness table", () -> table.getAdapter().getItemCount() == 5 * 4);
    waitFor("its rows drawn", () -> table.getChildCount() > 15);
    assertEquals("使用化名", ((TextView) table.getChildAt(15).findViewById(R.id.tv_my_sweet_first_cloumns)).getText().toString());
    savePng(sweet, "my_sweet");
    // the level bar runs from 0级's green to 3级's red
    View levels = sweet.findViewById(R.id.lpv_my_sweet);
    Bitmap bar = drawn(levels);
    int left = bar.getPixel(levels.getWidth() / 5, levels.getHeight() / 2), right = bar.getPixel(levels.getWidth() * 9 / 10, levels.getHeight() / 2);
    assertTrue(Color.green(left) > Color.red(left) && Color.red(right) > Color.green(right));
    // its names, values and bar sized in sp/dp, not 10 raw px each: 12sp + 11sp + a 10dp bar + 15dp of gaps
    assertTrue(levels.getHeight() >= 48 * sweet.getResources().getDisplayMetrics().density);
    // 甜蜜值规则: what takes sweetness away, and (its second page) what candies buy
    tap(sweet.findViewById(R.id.titlebar_right_tv));
    SweetRuleActivity rules = next(sweet, SweetRuleActivity.class);
    waitFor("the rules", () -> rules.findViewById(R.id.recycler_sweet_add_score_table) != null);
    RecyclerView reduce = rules.findViewById(R.id.recycler_sweet_reduce_score_table);
    RecyclerView plus = rules.findViewById(R.id.recycler_sweet_add_score_table);
    assertEquals("辱骂骚扰他人", ((TextView) reduce.getChildAt(1).findViewById(R.id.tv_sweet_rule_reduce_score)).getText().toString());
    assertEquals("花2糖果", ((TextView) plus.getChildAt(2).findViewById(R.id.tv_sweet_rule_reduce_score)).getText().toString());
    // the heading above the rules it introduces
    assertTrue(rules.findViewById(R.id.tv_sweet_reduce_score_tips1).getTop() < reduce.getTop());
    savePng(rules, "sweet_rules");
  }

  /** Levels up to 300 and my sweetness 300: the level bar takes their scale when they come, its cursor at the bar's end. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theSweetnessBarTakesTheScaleOfTheLevelsItIsGiven() throws Exception {
    PayRoutes pay = PayRoutes.register(server, auth);
    pay.sweetLevelStarts.clear();
    pay.sweetLevelStarts.addAll(List.of(0, 100, 200, 300));
    pay.account(me).sweet = 300;
    Application app = RuntimeEnvironment.getApplication();
    new PushClickHandler().dealWithCustomAction(app, push("my_sweet"));
    MySweetActivity sweet = next(next(app, MainTabActivity.class), MySweetActivity.class);
    RecyclerView table = sweet.findViewById(R.id.recyc_my_sweet_level);
    waitFor("the sweetness table", () -> table.getAdapter().getItemCount() == 5 * 4);
    // the cursor's white dot: 10dp in from the bar's end, its 4dp radius and 3dp more
    View levels = sweet.findViewById(R.id.lpv_my_sweet);
    int x = levels.getWidth() - Math.round(17 * sweet.getResources().getDisplayMetrics().density);
    assertEquals(Integer.toHexString(Color.WHITE), Integer.toHexString(drawn(levels).getPixel(x, levels.getHeight() / 2)));
  }
}
