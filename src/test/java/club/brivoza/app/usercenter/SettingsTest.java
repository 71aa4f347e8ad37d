package club.brivoza.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import club.brivoza.app.R;
import club.brivoza.app.club.ui.fragment.MyFragment;
import club.brivoza.app.session.ui.activity.ModifyPasswordActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.ui.activity.LoginAndRegGuideActivity;
import club.brivoza.app.user.ui.activity.AccountBindActivity;
import club.brivoza.app.user.ui.activity.FeebackActivity;
import club.brivoza.app.user.ui.activity.MsgSettingActivity;
import club.brivoza.app.usercenter.ui.activity.SettingActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.CertRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.SettingRoutes;
import club.brivoza.stub.server.UserCenterRoutes;
import club.brivoza.stub.server.UserRoutes;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J28: the settings screen, opened from the me tab. */
public class SettingsTest extends TestApp {
  private AuthRoutes auth;
  private AuthRoutes.User user;
  private SettingRoutes settings;

  @Before
  public void logIn() {
    auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    UserCenterRoutes.register(server, auth);
    CertRoutes cert = CertRoutes.register(server, auth);
    settings = SettingRoutes.register(server, auth);
    user = TestLogin.loggedIn(auth, "13800000028", "MALE");
    cert.report(user);
  }

  private SettingActivity openSettings() {
    MyFragment me = MeTab.open();
    TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
    waitFor("the user's name", () -> "u0028".equals(name.getText().toString()));
    me.getView().findViewById(R.id.ll_my_setting).performClick();
    return MeTab.start(SettingActivity.class, MeTab.next(me.getActivity()));
  }

  @Test
  public void logOutEndsTheSessionAndReturnsToTheLogInScreen() {
    SettingActivity settings = openSettings();
    settings.findViewById(R.id.frame_setting_sign_out).performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    confirm.findViewById(R.id.custom_dialog_btns_right_bt).performClick();
    Intent next = MeTab.next(settings);
    assertEquals(LoginAndRegGuideActivity.class.getName(), next.getComponent().getClassName());
    waitFor("the session's end", () -> server.requests().contains("DELETE /api/user/session"));
    waitFor("the settings to close", settings::isFinishing);
  }

  @Test
  public void aMessageNoticeTurnedOffIsSavedAndReadBack() {
    SettingActivity screen = openSettings();
    screen.findViewById(R.id.frame_setting_notify).performClick();
    MsgSettingActivity notices = MeTab.start(MsgSettingActivity.class, MeTab.next(screen));
    LinearLayout rows = notices.findViewById(R.id.ll_switch_list);
    waitFor("the notices", () -> rows.getChildCount() == 3);
    TextView name = rows.getChildAt(1).findViewById(R.id.tv_switch_name);
    assertEquals("感兴趣通知", name.getText().toString());
    CompoundButton interest = rows.getChildAt(1).findViewById(R.id.sb_switch);
    assertTrue(interest.isChecked());
    interest.performClick();
    waitFor("the saved notice", () -> !settings.msgSettingOn(user, "感兴趣通知"));
    notices.finish();

    screen.findViewById(R.id.frame_setting_notify).performClick();
    MsgSettingActivity again = MeTab.start(MsgSettingActivity.class, MeTab.next(screen));
    LinearLayout rowsAgain = again.findViewById(R.id.ll_switch_list);
    waitFor("the notices", () -> rowsAgain.getChildCount() == 3);
    assertFalse(((CompoundButton) rowsAgain.getChildAt(1).findViewById(R.id.sb_switch)).isChecked());
    assertTrue(((CompoundButton) rowsAgain.getChildAt(0).findViewById(R.id.sb_switch)).isChecked());
  }

  @Test
  public void feedbackReachesTheServer() {
    SettingActivity screen = openSettings();
    screen.findViewById(R.id.frame_setting_faceback).performClick();
    FeebackActivity form = MeTab.start(FeebackActivity.class, MeTab.next(screen));
    ((TextView) form.findViewById(R.id.tv_content)).setText("相册排序能更方便些");
    ((TextView) form.findViewById(R.id.tv_contact)).setText("wx_28");
    form.findViewById(R.id.btn_next).performClick();
    waitFor("the form to close", form::isFinishing);
    assertEquals("提交成功，谢谢你的意见", ShadowToast.getTextOfLatestToast());
    assertEquals(1, settings.feedback().size());
    assertEquals("相册排序能更方便些", settings.feedback().get(0).get("content").getAsString());
    assertEquals("wx_28", settings.feedback().get(0).get("contact").getAsString());
  }

  @Test
  public void thePasswordIsChangedFromAccountAndBinding() {
    // registered by phone (EnumRegisterMode.PHONE), as the server records the account
    user.profile.addProperty("registerMode", 1);
    SettingActivity screen = openSettings();
    screen.findViewById(R.id.frame_setting_account_and_binding).performClick();
    AccountBindActivity account = MeTab.start(AccountBindActivity.class, MeTab.next(screen));
    TextView link = account.findViewById(R.id.bind_reg_link);
    waitFor("the phone account", () -> "修改密码".equals(link.getText().toString()));
    link.performClick();
    ModifyPasswordActivity change = MeTab.start(ModifyPasswordActivity.class, MeTab.next(account));
    String before = user.password;
    ((EditText) change.findViewById(R.id.tv_pwd_old)).setText(TestLogin.PASSWORD);
    ((EditText) change.findViewById(R.id.tv_pwd_new)).setText("newSecret456");
    change.findViewById(R.id.btn_next).performClick();
    waitFor("the change", change::isFinishing);
    assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    assertNotEquals(before, user.password);
  }

  @Test
  public void aWrongOldPasswordIsRefusedAndTheScreenStays() {
    // registered by phone (EnumRegisterMode.PHONE), as the server records the account
    user.profile.addProperty("registerMode", 1);
    SettingActivity screen = openSettings();
    screen.findViewById(R.id.frame_setting_account_and_binding).performClick();
    AccountBindActivity account = MeTab.start(AccountBindActivity.class, MeTab.next(screen));
    TextView link = account.findViewById(R.id.bind_reg_link);
    waitFor("the phone account", () -> "修改密码".equals(link.getText().toString()));
    link.performClick();
    ModifyPasswordActivity change = MeTab.start(ModifyPasswordActivity.class, MeTab.next(account));
    String before = user.password;
    ((EditText) change.findViewById(R.id.tv_pwd_old)).setText("notMine");
    ((EditText) change.findViewById(R.id.tv_pwd_new)).setText("newSecret456");
    change.findViewById(R.id.btn_next).performClick();
    waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(change.isFinishing());
    assertEquals(before, user.password);
  }
}
