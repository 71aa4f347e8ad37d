package club.brivoza.app.club.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import club.brivoza.app.R;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.fragment.MyFragment;
import club.brivoza.app.club.ui.fragment.NewMsgFragment;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.ui.widget.MyPagerTabStrip;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ChatRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.ImRoutes;
import club.brivoza.stub.server.MsgRoutes;
import club.brivoza.stub.server.PayRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.flyco.tablayout.CommonTabLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main screen opens on the tab its intent names, switches pages with the tab bar and dots the messages tab for
 * unread chats and system messages.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabActivityTest extends TestApp {
  @After
  public void imLogOut() {
    // the IM session lives in the SDK stand-in, which outlives the test's app
    NIMClient.getService(AuthService.class).logout();
  }

  private static Fragment shown(MainTabActivity main, String tab) {
    Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab);
    return f != null && f.isVisible() ? f : null;
  }

  /** The screen's own tab bar (the messages page has a strip of the same id). */
  private static CommonTabLayout tabBar(MainTabActivity main) {
    ViewGroup screen = (ViewGroup) main.findViewById(R.id.fl_main_tab_content).getParent();
    for (int i = 0; i < screen.getChildCount(); i++) {
      if (screen.getChildAt(i) instanceof CommonTabLayout) return (CommonTabLayout) screen.getChildAt(i);
    }
    throw new AssertionError("no tab bar");
  }

  private static boolean sysDot(MainTabActivity main) {
    MyPagerTabStrip strip = shown(main, MainTabNameConstant.MSG).requireView().findViewById(R.id.tab_layout);
    return strip.isDotShown(1);
  }

  @Test
  public void opensOnTheNamedTabSwitchesPagesAndDotsUnreadChats() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    PayRoutes pay = PayRoutes.register(server, auth);
    ImRoutes im = ImRoutes.register(server);
    ChatRoutes.register(server, auth, im);
    MsgRoutes msgs = MsgRoutes.register(server, auth);
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000071", "MALE");
    pay.creditWallet(me, 520, "礼物收入");
    msgs.send(me, "about_praise", "赞", "u0071 赞了你的照片");

    Application app = RuntimeEnvironment.getApplication();
    ClubHost.currentFlow().startMainTab(app, MainTabNameConstant.ME);
    MainTabActivity main = next(app, MainTabActivity.class);
    waitFor("the me page", () -> shown(main, MainTabNameConstant.ME) instanceof MyFragment);
    TextView balance = shown(main, MainTabNameConstant.ME).requireView().findViewById(R.id.tv_my_balance);
    waitFor("the wallet balance", () -> "5.20元".equals(balance.getText().toString()));

    CommonTabLayout tabs = tabBar(main);
    // no chat unread, a system message unread: the messages tab shows its dot
    waitFor("the messages tab's dot", () -> tabs.getMsgView(3).getVisibility() == View.VISIBLE);
    assertEquals("", tabs.getMsgView(3).getText().toString());
    tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(3)); // the bar's fourth tab, 消息
    waitFor("the messages page", () -> shown(main, MainTabNameConstant.MSG) instanceof NewMsgFragment);
    assertEquals(null, shown(main, MainTabNameConstant.ME));
    // its page made now, the strip dots 系统消息
    waitFor("the 系统消息 dot", () -> sysDot(main));
    savePng(main, "main-messages-tab");

    // someone writes to me: the messages tab keeps its dot (a count would be cut to its first digit in the tab)
    im.sendText("20001", String.valueOf(me.id), false, "你好");
    waitFor("the unread chat", () -> NIMClient.getService(MsgService.class).getTotalUnreadCount() == 1);
    long until = System.currentTimeMillis() + 1000;
    waitFor("a second", () -> System.currentTimeMillis() > until);
    assertEquals("", tabs.getMsgView(3).getText().toString());
    assertEquals(View.VISIBLE, tabs.getMsgView(3).getVisibility());
    assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainTabNameConstant.WISH) == null);

    // opened with no tab named, the screen comes back on the tab last chosen, 系统消息 dotted when the count comes
    ClubHost.currentFlow().startHome(app);
    MainTabActivity again = next(app, MainTabActivity.class);
    waitFor("the last tab", () -> shown(again, MainTabNameConstant.MSG) instanceof NewMsgFragment);
    waitFor("the 系统消息 dot", () -> sysDot(again));
  }
}
