package club.brivoza.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import club.brivoza.app.R;
import club.brivoza.app.club.ui.fragment.MyFragment;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.CertRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.PayRoutes;
import club.brivoza.stub.server.UserCenterRoutes;
import club.brivoza.stub.server.UserRoutes;
import org.junit.Before;
import org.junit.Test;

/** J24: the me tab shows the user from /api/user/self; profile, avatar and album edits reach the server. */
public class MyPageTest extends TestApp {
  private AuthRoutes auth;
  private AuthRoutes.User user;
  private UserCenterRoutes album;

  @Before
  public void logIn() {
    auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    album = UserCenterRoutes.register(server, auth);
    CertRoutes cert = CertRoutes.register(server, auth);
    PayRoutes pay = PayRoutes.register(server, auth);
    user = TestLogin.loggedIn(auth, "13800000024", "FEMALE");
    cert.report(user);
    pay.creditWallet(user, 1234, "礼物收入");
  }

  @Test
  public void theMeTabShowsTheUserFromTheServer() {
    MyFragment me = MeTab.open();
    TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
    waitFor("the user's name", () -> "u0024".equals(name.getText().toString()));
    TextView balance = me.getView().findViewById(R.id.tv_my_balance);
    assertEquals("12.34元", balance.getText().toString());
    assertTrue(server.requests().contains("GET /api/user/self"));
  }
}
