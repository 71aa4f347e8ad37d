package club.brivoza.app.session;

import static club.brivoza.app.session.StartScreens.openLogin;
import static club.brivoza.app.session.StartScreens.tapAndPassCaptcha;
import static club.brivoza.app.session.StartScreens.tapLogInOnTheGuide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.session.ui.activity.FindPasswordActivity;
import club.brivoza.app.session.ui.activity.LoginActivity;
import club.brivoza.app.session.ui.activity.OnePassLoadingActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.ui.activity.AreaCodeActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.ch.base.utils.Md5Utils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * One-click log-in falling back to phone log-in; phone and password log-in with its captcha step, its area code
 * picked from the server's areas, forgot password.
 */
public class LoginTest extends TestApp {
  private static final String PHONE = "13800000021";

  private AuthRoutes auth;
  private ConfigRoutes config;

  @Before
  public void setUp() {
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
  public void anAreaFoundOnTheAreaCodeScreenGivesTheLogInItsCode() {
    LoginActivity login = openLogin();
    TextView areaCode = login.findViewById(R.id.tv_areaCode);
    tap(areaCode);
    Intent pick = next(login);
    AreaCodeActivity areas = Robolectric.buildActivity(AreaCodeActivity.class, pick).setup().get();
    RecyclerView groups = areas.findViewById(R.id.rv_list);
    waitFor("the areas by first letter", () -> groups.getChildCount() > 1);
    assertEquals("A", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_area_code_index)).getText().toString());
    assertEquals("澳门", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_area_code_search_name)).getText().toString());

    ((EditText) areas.findViewById(R.id.et_seach_input)).setText("香");
    RecyclerView found = areas.findViewById(R.id.rv_search_list);
    // under the header 搜索结果, the one area whose name holds the key
    View[] hongKong = new View[1];
    waitFor("the search", () -> {
      if (!found.isShown()) return false;
      int rows = 0;
      for (int i = 0; i < found.getChildCount(); i++) {
        TextView name = found.getChildAt(i).findViewById(R.id.tv_area_code_search_name);
        if (name != null) {
          rows++;
          hongKong[0] = "香港".contentEquals(name.getText()) ? found.getChildAt(i) : hongKong[0];
        }
      }
      return rows == 1 && hongKong[0] != null;
    });
    tap(hongKong[0]);
    assertTrue(areas.isFinishing());
    shadowOf(login).receiveResult(pick, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
    assertEquals("+852", areaCode.getText().toString());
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
