package club.brivoza.app.user.ui.activity;

import static club.brivoza.app.user.ui.activity.UserScreens.openProfile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import club.brivoza.app.R;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserModule;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.google.android.material.tabs.TabLayout;
import com.kyleduo.switchbutton.SwitchButton;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** My love test result, its privacy switch and its share poster; another user's result from her profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoveTestActivitiesTest extends TestApp {
  private UserRoutes users;
  private AuthRoutes.User her;
  private AuthRoutes.User me;

  @Before
  public void twoTestedUsers() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    users = UserRoutes.register(server, auth);
    her = TestLogin.loggedIn(auth, "13800000031", "FEMALE");
    me = TestLogin.loggedIn(auth, "13800000032", "MALE");
    users.setLoveResult(her, "浪漫型", "相信一见钟情");
    users.setLoveResult(me, "务实型", "细水长流");
  }

  private static void until(String what, BooleanSupplier done) {
    UserScreens.until(server, what, done);
  }

  @Test
  public void myResultShowsTheSwitchHidesItAndShareLoadsThePoster() {
    Activity list = UserScreens.aList();
    UserModule.sharedFlow().openLoveForSelf(list);
    LoveForSelfActivity page = next(list, LoveForSelfActivity.class);
    TextView point = page.findViewById(R.id.tv_lovePointName);
    until("my result", () -> "务实型".contentEquals(point.getText()));
    assertEquals("细水长流", ((TextView) page.findViewById(R.id.tv_lovePointDesc)).getText().toString());

    SwitchButton privacy = page.findViewById(R.id.sb_love_privacy);
    until("my avatar", () -> ((ImageView) page.findViewById(R.id.im_love_avatar)).getDrawable() != null);
    savePng(page, "love-self");
    tap(privacy);
    until("the privacy on the server", () -> !users.loveOpen(me));

    tap(page.findViewById(R.id.btn_share));
    WebView web = page.findViewById(R.id.ac_search_strategy_webview);
    assertEquals(LocationConfig.WEB_BASE_URL + "share/native-app/love-poster", shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void herProfileOpensHerResultAndTheMatch() {
    NewUserDetailActivity profile = openProfile(her);
    TextView love = profile.findViewById(R.id.tv_love);
    until("her love point on the profile", () -> "浪漫型".contentEquals(love.getText()));
    UserScreens.scrollAndTap(profile.findViewById(R.id.lay_love));
    LoveForOtherActivity page = next(profile, LoveForOtherActivity.class);
    TabLayout tabs = page.findViewById(R.id.tabLayout);
    until("the tabs", () -> tabs.getTabCount() == 3);
    assertEquals("她的爱情观", tabs.getTabAt(0).getText().toString());
    until("her point in the first tab", () -> {
      TextView point = page.findViewById(R.id.tv_has_LovePointName);
      return point != null && "浪漫型".contentEquals(point.getText());
    });
    savePng(page, "love-other");
  }
}
