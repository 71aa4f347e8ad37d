package club.brivoza.app.session;

import static club.brivoza.app.session.StartScreens.openLogin;
import static club.brivoza.app.session.StartScreens.tapAndPassCaptcha;
import static club.brivoza.app.session.StartScreens.tapLogInOnTheGuide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import club.brivoza.app.R;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.session.ui.activity.FindPasswordActivity;
import club.brivoza.app.session.ui.activity.LoginActivity;
import club.brivoza.app.session.ui.activity.OnePassLoadingActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.ch.base.utils.Md5Utils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J2 one-click log-in falling back to phone log-in; J3 phone and password log-in with its captcha step, forgot password. */
public class LoginTest extends TestApp {
  private static final String PHONE = "13800000021";

  private AuthRoutes auth;
  private ConfigRoutes config;

  @Before
  public void setUp() {
    StartScreens.pushServiceBinds();
    auth = AuthRoutes.register(server);
    config = ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
  }

  /** An account made on this phone earlier, now logged out. */
  private void registeredEarlier() {
    TestLogin.loggedIn(auth, PHONE, "FEMALE");
    SessionComponent.getSessionManager().clearSessionData();
  }

  private static void logIn(LoginActivity login, String phone, String password) {
    ((EditText) login.findViewById(R.id.tv_username)).setText(phone);
    ((EditText) login.findViewById(R.id.tv_password)).setText(password);
    tap(login.findViewById(R.id.protocol_cb));
    tapAndPassCaptcha(login.findViewById(R.id.btn_next));
  }

  @Test
  public void oneClickLogInWithNoNumberToReadFallsBackToPhoneLogIn() {
    config.config.addProperty("ydPhoneToken", true);
    OnePassLoadingActivity loading = tapLogInOnTheGuide();
    assertEquals(LoginActivity.class.getName(), next(loading).getComponent().getClassName());
    assertTrue(loading.isFinishing());
  }

  @Test
  public void phoneAndPasswordPassTheCaptchaAndOpenTheMainScreen() {
    registeredEarlier();
    LoginActivity login = openLogin();
    logIn(login, PHONE, TestLogin.PASSWORD);
    assertEquals(MainTabActivity.class.getName(), next(login).getComponent().getClassName());
    assertTrue(SessionComponent.getSessionManager().isLoggedIn());
  }

  @Test
  public void aWrongPasswordShowsTheServersError() {
    registeredEarlier();
    LoginActivity login = openLogin();
    logIn(login, PHONE, "not-my-password");
    waitFor("the error", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(!SessionComponent.getSessionManager().isLoggedIn());
  }

  @Test
  public void forgotPasswordSetsANewOneWithTheTextedCode() {
    registeredEarlier();
    LoginActivity login = openLogin();
    tap(login.findViewById(R.id.btn_password));
    FindPasswordActivity reset = next(login, FindPasswordActivity.class);
    ((EditText) reset.findViewById(R.id.tv_phone)).setText(PHONE);
    tapAndPassCaptcha(reset.findViewById(R.id.btn_checkcode));
    waitFor("the code", () -> auth.lastCode(PHONE) != null);
    ((EditText) reset.findViewById(R.id.tv_checkcode)).setText(auth.lastCode(PHONE));
    ((EditText) reset.findViewById(R.id.tv_password)).setText("newsecret1");
    tap(reset.findViewById(R.id.protocol_cb));
    tap(reset.findViewById(R.id.btn_next));
    waitFor("the reset", reset::isFinishing);
    assertEquals("重置密码成功，请用新密码登录", ShadowToast.getTextOfLatestToast());
    assertEquals(Md5Utils.md5("newsecret1").toLowerCase(), auth.user(PHONE).password);
  }
}
