package club.brivoza.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.wallet.ui.activity.EditPayPasswordActivity;
import club.brivoza.app.wallet.ui.activity.SetPayPasswordActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.PayRoutes;
import com.jungly.gridpasswordview.GridPasswordView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J27: the wallet's pay password, set and changed (the current one checked by the server). */
public class WalletTest extends TestApp {
  private static final String PHONE = "13800000271";
  private PayRoutes pay;
  private AuthRoutes.User me;

  @Before
  public void loggedInThroughTheSplash() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    pay = PayRoutes.register(server, auth);
    me = TestLogin.loggedIn(auth, PHONE, "FEMALE");
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
  }

  /** The intent of the next screen of this class (the splash's own route, started meanwhile, is passed over). */
  private static Intent next(Class<? extends Activity> screen) {
    Intent[] next = new Intent[1];
    waitFor("the " + screen.getSimpleName(), () -> {
      for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
        if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
          next[0] = i;
          return true;
        }
      }
      return false;
    });
    return next[0];
  }

  private static void type(Activity screen, int gridId, String digits) {
    GridPasswordView grid = screen.findViewById(gridId);
    ((EditText) ((ViewGroup) grid).getChildAt(0)).setText(digits);
  }

  @Test
  public void changingThePayPasswordNeedsTheCurrentOne() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    WalletRouter.INSTANCE.getLauncher().openSetPayPassword(host, 111);
    SetPayPasswordActivity set = Robolectric.buildActivity(SetPayPasswordActivity.class, next(SetPayPasswordActivity.class)).setup().get();
    type(set, R.id.gpv_setPayPassword_password, "135790");
    type(set, R.id.gpv_setPayPassword_password, "135790");
    waitFor("the pay password set", () -> set.isFinishing());
    String first = pay.account(me).payPassword;

    WalletRouter.INSTANCE.getLauncher().openEditPayPassword(host);
    EditPayPasswordActivity edit = Robolectric.buildActivity(EditPayPasswordActivity.class, next(EditPayPasswordActivity.class)).setup().get();
    TextView tips = edit.findViewById(R.id.tv_setPayPassword_tips);
    type(edit, R.id.gpv_setPayPassword_password, "111111");
    waitFor("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("请输入正在使用的支付密码", tips.getText().toString());

    type(edit, R.id.gpv_setPayPassword_password, "135790");
    waitFor("the new password step", () -> "请设置新的支付密码".equals(tips.getText().toString()));
    type(edit, R.id.gpv_setPayPassword_password, "246802");
    waitFor("the repeat step", () -> "请再次输入密码".equals(tips.getText().toString()));
    type(edit, R.id.gpv_setPayPassword_password, "246802");
    waitFor("the change", () -> edit.isFinishing());
    assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
    assertNotEquals(first, pay.account(me).payPassword);
  }
}
