package club.brivoza.app.session;

import static club.brivoza.app.session.StartScreens.openLogin;
import static club.brivoza.app.session.StartScreens.tapAndPassCaptcha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import club.brivoza.app.R;
import club.brivoza.app.session.ui.activity.GenderActivity;
import club.brivoza.app.session.ui.activity.LoginActivity;
import club.brivoza.app.session.ui.activity.MobileRegisterActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registering by phone, with the code the server texts, then on to choosing a gender. */
public class RegisterTest extends TestApp {
  private static final String PHONE = "13800000041";

  private AuthRoutes auth;

  @Before
  public void setUp() {
    auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
  }

  @Test
  public void registeringByPhoneAndTextedCodeLeadsToChoosingAGender() {
    LoginActivity login = openLogin();
    tap(login.findViewById(R.id.btn_register));
    MobileRegisterActivity register = next(login, MobileRegisterActivity.class);
    ((EditText) register.findViewById(R.id.tv_phone)).setText(PHONE);
    tapAndPassCaptcha(register.findViewById(R.id.btn_checkcode));
    waitFor("the code", () -> "验证码已发送到你的设备".equals(ShadowToast.getTextOfLatestToast()));
    ((EditText) register.findViewById(R.id.tv_checkcode)).setText(auth.lastCode(PHONE));
    ((EditText) register.findViewById(R.id.tv_password)).setText("secret123");
    tap(register.findViewById(R.id.protocol_cb));
    tapAndPassCaptcha(register.findViewById(R.id.btn_next));
    assertEquals(GenderActivity.class.getName(), next(register).getComponent().getClassName());
    assertNotNull(auth.user(PHONE));
    assertEquals("unfinished", auth.user(PHONE).registerStatus);
  }
}
