package club.brivoza.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.club.ui.fragment.MyFragment;
import club.brivoza.app.club.ui.fragment.NewMsgFragment;
import club.brivoza.app.moment.MomentFeedTest;
import club.brivoza.app.session.ui.activity.ModifyPasswordActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.ui.activity.LoginAndRegGuideActivity;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.ui.activity.BlackListActivity2;
import club.brivoza.app.user.ui.activity.ChatSettingActivity;
import club.brivoza.app.user.ui.activity.StealthSettingActivity;
import club.brivoza.app.user.ui.fragment.BlackListFragment;
import club.brivoza.app.user.ui.activity.AccountBindActivity;
import club.brivoza.app.user.ui.activity.FeebackActivity;
import club.brivoza.app.user.ui.activity.MsgSettingActivity;
import club.brivoza.app.usercenter.ui.activity.SettingActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.CertRoutes;
import club.brivoza.stub.server.ChatRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.ImRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.MsgRoutes;
import club.brivoza.stub.server.SettingRoutes;
import club.brivoza.stub.server.UserCenterRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.chui.custom.LoadingHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from the me tab. */
public class SettingsTest extends TestApp {
  private AuthRoutes auth;
  private AuthRoutes.User user;
  private SettingRoutes settings;
  private UserRoutes users;
  private AuthRoutes.User other;

  @Before
  public void logIn() {
    auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    UserCenterRoutes.register(server, auth);
    CertRoutes cert = CertRoutes.register(server, auth);
    settings = SettingRoutes.register(server, auth);
    users = UserRoutes.register(server, auth);
    other = TestLogin.loggedIn(auth, "13800000029", "FEMALE");
    user = TestLogin.loggedIn(auth, "13800000028", "MALE");
    cert.report(user);
  }

  private SettingActivity openSettings() {
    MyFragment me = MeTab.open();
    TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
    waitFor("the user's name", () -> "u0028".equals(name.getText().toString()));
    MeTab.tap(me.getView().findViewById(R.id.ll_my_setting));
    return next(me.getActivity(), SettingActivity.class);
  }

  @Test
  public void logOutEndsTheSessionAndReturnsToTheLogInScreen() {
    SettingActivity settings = openSettings();
    MeTab.tap(settings.findViewById(R.id.frame_setting_sign_out));
    tap(MeTab.inDialog(R.id.custom_dialog_btns_right_bt));
    Intent next = next(settings);
    assertEquals(LoginAndRegGuideActivity.class.getName(), next.getComponent().getClassName());
    waitFor("the session's end", () -> server.requests().contains("DELETE /api/user/session"));
    waitFor("the settings to close", settings::isFinishing);
  }

  /** The loader hidden right after it showed and shown again at once (one request answered, the next sent) stays up. */
  @Test
  public void aLoaderShownAgainRightAfterItWasHiddenStaysUp() {
    SettingActivity screen = openSettings();
    screen.showProgress();
    screen.hideProgress();
    screen.showProgress();
    long shown = System.currentTimeMillis();
    waitFor("the first loader's 300 ms", () -> System.currentTimeMillis() - shown > 500);
    assertTrue(LoadingHelper.getInstance().isShowing(screen));
  }

  @Test
  public void aMessageNoticeTurnedOffIsSavedAndReadBack() {
    SettingActivity screen = openSettings();
    tap(screen.findViewById(R.id.frame_setting_notify));
    MsgSettingActivity notices = next(screen, MsgSettingActivity.class);
    LinearLayout rows = notices.findViewById(R.id.ll_switch_list);
    waitFor("the notices", () -> rows.getChildCount() == 3);
    TextView name = rows.getChildAt(1).findViewById(R.id.tv_switch_name);
    assertEquals("感兴趣通知", name.getText().toString());
    CompoundButton interest = rows.getChildAt(1).findViewById(R.id.sb_switch);
    assertTrue(interest.isChecked());
    tap(interest);
    waitFor("the saved notice", () -> !settings.msgSettingOn(user, "感兴趣通知"));
    notices.finish();

    tap(screen.findViewById(R.id.frame_setting_notify));
    MsgSettingActivity again = next(screen, MsgSettingActivity.class);
    LinearLayout rowsAgain = again.findViewById(R.id.ll_switch_list);
    waitFor("the notices", () -> rowsAgain.getChildCount() == 3);
    assertFalse(((CompoundButton) rowsAgain.getChildAt(1).findViewById(R.id.sb_switch)).isChecked());
    assertTrue(((CompoundButton) rowsAgain.getChildAt(0).findViewById(R.id.sb_switch)).isChecked());
  }

  @Test
  public void feedbackReachesTheServer() {
    SettingActivity screen = openSettings();
    MeTab.tap(screen.findViewById(R.id.frame_setting_faceback));
    FeebackActivity form = next(screen, FeebackActivity.class);
    ((EditText) form.findViewById(R.id.tv_content)).setText("相册排序能更方便些");
    ((EditText) form.findViewById(R.id.tv_contact)).setText("wx_28");
    tap(form.findViewById(R.id.btn_next));
    waitFor("the form to close", form::isFinishing);
    assertEquals("提交成功，谢谢你的意见", ShadowToast.getTextOfLatestToast());
    assertEquals(1, settings.feedback().size());
    assertEquals("相册排序能更方便些", settings.feedback().get(0).get("content").getAsString());
    assertEquals("wx_28", settings.feedback().get(0).get("contact").getAsString());
  }

  @Test
  public void thePasswordIsChangedFromAccountAndBinding() {
    SettingActivity screen = openSettings();
    tap(screen.findViewById(R.id.frame_setting_account_and_binding));
    AccountBindActivity account = next(screen, AccountBindActivity.class);
    TextView link = account.findViewById(R.id.bind_reg_link);
    waitFor("the phone account", () -> "修改密码".equals(link.getText().toString()));
    tap(link);
    ModifyPasswordActivity change = next(account, ModifyPasswordActivity.class);
    String before = user.password;
    ((EditText) change.findViewById(R.id.tv_pwd_old)).setText(TestLogin.PASSWORD);
    ((EditText) change.findViewById(R.id.tv_pwd_new)).setText("newSecret456");
    // 确定 is a button like the log-in's 下一步: filled, its words centred
    TextView ok = change.findViewById(R.id.btn_next);
    assertEquals(change.getColor(R.color.start_primary), ((ColorDrawable) ok.getBackground()).getColor());
    assertEquals(Gravity.CENTER, ok.getGravity());
    tap(ok);
    waitFor("the change", change::isFinishing);
    assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    assertNotEquals(before, user.password);
  }

  @Test
  public void aWrongOldPasswordIsRefusedAndTheScreenStays() {
    SettingActivity screen = openSettings();
    tap(screen.findViewById(R.id.frame_setting_account_and_binding));
    AccountBindActivity account = next(screen, AccountBindActivity.class);
    TextView link = account.findViewById(R.id.bind_reg_link);
    waitFor("the phone account", () -> "修改密码".equals(link.getText().toString()));
    tap(link);
    ModifyPasswordActivity change = next(account, ModifyPasswordActivity.class);
    String before = user.password;
    ((EditText) change.findViewById(R.id.tv_pwd_old)).setText("notMine");
    ((EditText) change.findViewById(R.id.tv_pwd_new)).setText("newSecret456");
    tap(change.findViewById(R.id.btn_next));
    waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(change.isFinishing());
    assertEquals(before, user.password);
    // the person gives up: the screen, titled 修改密码, closes on its 返回
    assertNotNull(MeTab.shown(change.getWindow().getDecorView(), "修改密码"));
    tap(MeTab.shown(change.getWindow().getDecorView(), "返回"));
    assertTrue(change.isFinishing());
  }

  @Test
  public void aPrivacySwitchTurnedOnIsSavedAndReadBack() {
    SettingActivity screen = openSettings();
    RecyclerView rows = openPrivacy(screen);
    View[] row = new View[1];
    waitFor("the privacy switches", () -> (row[0] = MeTab.row(rows, "隐藏看视频痕迹")) != null);
    CompoundButton hideWatch = row[0].findViewById(R.id.sb_switch);
    assertFalse(hideWatch.isChecked());
    tap(hideWatch);
    // it asks first (the item's onAlert), and goes on
    MeTab.tapInDialog("继续开启");
    waitFor("the saved switch", () -> settings.privacyItem(user, "hideWatch").get("on").getAsBoolean());
    RecyclerView again = openPrivacy(screen);
    waitFor("the switch read back", () -> (row[0] = MeTab.row(again, "隐藏看视频痕迹")) != null
        && ((CompoundButton) row[0].findViewById(R.id.sb_switch)).isChecked());
  }

  @Test
  public void theUsersOneIsHiddenFromAreListedAndTheStealthEnds() {
    settings.hide(user, other);
    RecyclerView rows = openPrivacy(openSettings());
    View[] row = new View[1];
    waitFor("the hidden user", () -> (row[0] = MeTab.row(rows, "u0029")) != null);
    assertNotNull("the privacy switches stay above the list", MeTab.row(rows, "隐藏看视频痕迹"));
    TextView stealth = row[0].findViewById(R.id.btn_stealth);
    assertEquals("取消隐身", stealth.getText().toString());
    tap(stealth);
    waitFor("the stealth's end", () -> "对她隐身".equals(stealth.getText().toString()));
    assertFalse(settings.isHiddenFrom(user, other));
  }

  @Test
  public void theBlacklistShowsABlockedUserAndRemovesThem() {
    boolean[] blocked = new boolean[1];
    // blocked from her profile, as the profile's menu does
    UserModule.sharedController().updateBlack("add", String.valueOf(other.id), new ApiCallback<CommonResult>() {
      @Override
      public void onSuccess(CommonResult r) {
        blocked[0] = true;
      }
    });
    waitFor("the block", () -> blocked[0]);
    SettingActivity screen = openSettings();
    MeTab.tap(screen.findViewById(R.id.frame_setting_black));
    BlackListActivity2 list = next(screen, BlackListActivity2.class);
    View[] page = new View[1];
    waitFor("the real-name page", () -> {
      for (Fragment f : list.getSupportFragmentManager().getFragments())
        if (f instanceof BlackListFragment && (page[0] = f.getView()) != null) return true;
      return false;
    });
    RecyclerView rows = page[0].findViewById(R.id.recycler_view);
    View[] row = new View[1];
    waitFor("the blocked user", () -> (row[0] = MeTab.row(rows, "u0029")) != null);
    row[0].performLongClick();
    MeTab.tapInDialog("移除");
    waitFor("the row's removal", () -> MeTab.row(rows, "u0029") == null);
    assertFalse(users.isBlocked(user, other));
  }

  /** Her moment posted under an alias, blocked from its 更多: 我的 -> 黑名单's 马甲 tab lists the alias, and 移除 takes it off. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void anAliasBlockedFromItsMomentIsListedUnderAliasesAndRemoved() throws Exception {
    MomentRoutes.register(server, auth);
    // she may wear an alias (certified, with the sweetness it takes) and posts under one from her phone
    other.profile.addProperty("certs1", 2);
    other.profile.addProperty("sweet", 20);
    String token = TestLogin.token(other);
    JsonObject post = new JsonObject();
    post.addProperty("desc", "穿着马甲发的显摆");
    post.addProperty("anonymous", true);
    post.add("createAlias", JsonParser.parseString(TestLogin.call("POST", "/api/moment/alias/create", token, new JsonObject()).body()));
    TestLogin.call("POST", "/api/moment", token, post);

    RecyclerView feed = MomentFeedTest.list(MomentFeedTest.page(MomentFeedTest.openFeed()));
    View[] row = new View[1];
    waitFor("her moment under its alias", () -> (row[0] = MeTab.row(feed, "穿着马甲发的显摆")) != null && MeTab.shown(row[0], "路过的猫") != null);
    tap(row[0].findViewById(R.id.ib_moment_list_more));
    MeTab.tapInDialog("加入黑名单");
    MeTab.tapInDialog("确定");
    waitFor("the block", () -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));

    MyFragment me = MeTab.open();
    MeTab.tap(me.getView().findViewById(R.id.ll_my_backlist));
    BlackListActivity2 list = next(me.getActivity(), BlackListActivity2.class);
    tap(((TabLayout) list.findViewById(R.id.tabLayout)).getTabAt(1).view);
    View[] page = new View[1];
    waitFor("the aliases' page", () -> list.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BlackListFragment
        && "马甲".equals(f.getArguments().getString("title")) && (page[0] = f.getView()) != null));
    RecyclerView rows = page[0].findViewById(R.id.recycler_view);
    waitFor("the alias blocked", () -> (row[0] = MeTab.row(rows, "路过的猫")) != null);
    savePng(list, "blacklist-aliases");
    row[0].performLongClick();
    MeTab.tapInDialog("移除");
    waitFor("the list empty", () -> MeTab.row(rows, "路过的猫") == null && MeTab.shown(rows, "名单是空的") != null);
    savePng(list, "blacklist-aliases-empty");
    assertFalse(TestLogin.call("GET", "/api/blackalias/list", TestLogin.token(user), null).body().contains("路过的猫"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void whoMayChatPickedFromTheMeTabIsKeptAndReadBack() throws Exception {
    MyFragment me = MeTab.open();
    ChatSettingActivity chat = openChatSetting(me);
    TextView who = chat.findViewById(R.id.tv_chat_setting);
    waitFor("who may chat", () -> "所有人".equals(who.getText().toString()));
    assertFalse(chat.findViewById(R.id.lay_switch_chat).isShown());
    tap(chat.findViewById(R.id.ll_chat_setting));
    MeTab.tapInDialog("我感兴趣的用户");
    waitFor("the saved choice", () -> "interest".equals(settings.privacyItem(user, "chat").get("chatPrivacy").getAsString()));
    // she, on her phone, may no longer chat with me, until I am interested in her
    ChatRoutes.register(server, auth, ImRoutes.register(server), users);
    String hers = TestLogin.token(other), canChat = "/api/user/canChat?userId=" + user.id;
    assertTrue(assertThrows(AssertionError.class, () -> TestLogin.call("GET", canChat, hers, null)).getMessage().contains("user.chat.no.permission"));
    TestLogin.call("POST", "/api/user/interest/" + other.id, TestLogin.token(user), new JsonObject());
    assertTrue(TestLogin.call("GET", canChat, hers, null).body().contains("\"canChat\":true"));
    chat.finish();

    ChatSettingActivity again = openChatSetting(me);
    TextView whoAgain = again.findViewById(R.id.tv_chat_setting);
    waitFor("the choice read back", () -> "我感兴趣的用户".equals(whoAgain.getText().toString()));
    assertTrue("许愿中的人可以私聊我 shows", again.findViewById(R.id.lay_switch_chat).isShown());
    assertEquals("所有人", ((TextView) again.findViewById(R.id.tv_chat_setting_call)).getText().toString());
    TestApp.savePng(again, "chat-setting");
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void callsTurnedOffOnSettingsAreKeptAndShownOnReopening() {
    SettingActivity screen = openSettings();
    CompoundButton callsOff = screen.findViewById(R.id.sb_avchatoff_switch);
    assertFalse(callsOff.isChecked());
    MeTab.tap(callsOff);
    waitFor("the kept switch", () -> settings.privacyItem(user, "avChatOff").get("on").getAsBoolean());
    assertEquals("close", settings.privacyItem(user, "avChatOff").get("avChatPrivacy").getAsString());
    screen.finish();
    MeTab.backToMain();
    waitFor("the me tab's reload", () -> UserModule.sharedController().getUser().avChatOff);

    SettingActivity again = openSettings();
    CompoundButton callsOffAgain = again.findViewById(R.id.sb_avchatoff_switch);
    waitFor("the switch read back", callsOffAgain::isChecked);
    assertNotNull(MeTab.shown(again.getWindow().getDecorView(), "关闭音视频通话"));
    TestApp.savePng(again, "settings-calls-off");
  }

  @Test
  public void aPhotoWatermarkChosenIsKeptAndShownOnReopening() {
    SettingActivity screen = openSettings();
    TextView watermark = screen.findViewById(R.id.tv_setting_watermark);
    waitFor("the watermark", () -> "SUGAR水印".equals(watermark.getText().toString()));
    MeTab.tap(screen.findViewById(R.id.frame_setting_watermark));
    MeTab.tapInDialog("昵称+ID");
    waitFor("the choice", () -> "昵称+ID".equals(watermark.getText().toString()));
    assertEquals("nick", user.profile.get("waterSetting").getAsString());
    screen.finish();

    TextView again = openSettings().findViewById(R.id.tv_setting_watermark);
    waitFor("the choice read back", () -> "昵称+ID".equals(again.getText().toString()));
  }

  private ChatSettingActivity openChatSetting(MyFragment me) {
    MeTab.tap(me.getView().findViewById(R.id.ll_setting_chat_setting));
    return next(me.getActivity(), ChatSettingActivity.class);
  }

  private RecyclerView openPrivacy(SettingActivity screen) {
    tap(screen.findViewById(R.id.frame_setting_privacy_setting));
    return next(screen, StealthSettingActivity.class).findViewById(R.id.recyclerview);
  }

  /** 消息 -> ⚙ -> 清空系统消息, confirmed with 确定: the system messages are gone from the server. */
  @Test
  public void theMessagesTabsSettingsEmptyTheSystemMessages() {
    MsgRoutes msgs = MsgRoutes.register(server, auth);
    msgs.send(user, "about_praise", "赞", "u0029 赞了你的照片");
    Application app = RuntimeEnvironment.getApplication();
    ClubHost.currentFlow().startMainTab(app, MainTabNameConstant.MSG);
    MainTabActivity main = next(app, MainTabActivity.class);
    View[] page = new View[1];
    waitFor("the messages tab", () -> main.getSupportFragmentManager().findFragmentByTag(MainTabNameConstant.MSG) instanceof NewMsgFragment
        && (page[0] = main.getSupportFragmentManager().findFragmentByTag(MainTabNameConstant.MSG).getView()) != null);
    tap(page[0].findViewById(R.id.btn_msg_setting));
    MeTab.tapInDialog("清空系统消息");
    MeTab.tapInDialog("确定");
    waitFor("the messages emptied", () -> msgs.messagesOf(user).isEmpty());
  }

  /** Dragged from the left edge past the right edge and let go there, as the phone draws it: the screen closes. */
  @Test
  public void settingsDraggedToTheRightEdgeAndLetGoClose() {
    SettingActivity screen = openSettings();
    View window = screen.getWindow().getDecorView();
    float y = window.getHeight() / 2f, end = window.getWidth() * 2;
    long t = SystemClock.uptimeMillis();
    screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
    for (int i = 1; i <= 8; i++) {
      screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 2 + (end - 2) * i / 8, y, 0));
    }
    // the finger rests beyond the edge before it lifts
    screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, end, y, 0));
    screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, end, y, 0));
    Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
    waitFor("the screen to close", () -> {
      window.draw(frame);
      return screen.isFinishing();
    });
  }

  /** 私聊与连麦 opens on a kept choice of who may chat that the config doesn't list (one the server added later). */
  @Test
  public void whoMayChatKeptAsAChoiceTheConfigDoesNotListStillOpens() throws Exception {
    JsonObject kept = new JsonObject();
    kept.addProperty("id", 4);
    kept.addProperty("on", true);
    kept.addProperty("chatPrivacy", "cert");
    TestLogin.call("PUT", "/api/user/privacy", TestLogin.token(user), kept);
    ChatSettingActivity chat = openChatSetting(MeTab.open());
    CompoundButton wishChat = chat.findViewById(R.id.sb_chat_open);
    waitFor("许愿中的人可以私聊我's kept switch", wishChat::isChecked);
    assertTrue("许愿中的人可以私聊我 shows", chat.findViewById(R.id.lay_switch_chat).isShown());
  }
}
