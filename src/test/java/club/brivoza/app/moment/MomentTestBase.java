package club.brivoza.app.moment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.CertRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.ch.base.net.ApiCallback;
import com.google.gson.JsonObject;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The moments tests' start: the routes of log-in, users, config and moments. A tall screen, so a list lays out
 * several of its moments at once (a row holds every view the row binds).
 */
@Config(qualifiers = "w360dp-h3000dp")
public abstract class MomentTestBase extends TestApp {
  protected AuthRoutes auth;
  protected ConfigRoutes config;
  protected MomentRoutes moments;

  @Before
  public void momentRoutes() {
    auth = AuthRoutes.register(server);
    config = ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    moments = MomentRoutes.register(server, auth);
  }

  /** TestApp.waitFor, whose timeout also tells the requests the server had by then. */
  public static void waitFor(String what, BooleanSupplier done) {
    try {
      TestApp.waitFor(what, done);
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + "; the server had " + server.requests(), e.getCause());
    }
  }

  /** Waits until the list shows a row with this text; a timeout tells what the list held. */
  protected static void waitForRow(String what, java.util.function.Supplier<androidx.recyclerview.widget.RecyclerView> list,
      String text) {
    try {
      waitFor(what, () -> list.get() != null && Screens.row(list.get(), text) != null);
    } catch (AssertionError e) {
      androidx.recyclerview.widget.RecyclerView l = list.get();
      throw new AssertionError(e.getMessage() + (l == null ? "; no list" : "; the list: " + l.getWidth() + "x"
          + l.getHeight() + " shown=" + l.isShown() + " rows=" + l.getChildCount() + " items="
          + (l.getAdapter() == null ? "no adapter" : l.getAdapter().getItemCount())), e.getCause());
    }
  }

  /** The user applies for 公开认证 (her real-person and face checks passed): the server posts her vote moment with desc. */
  protected void publicCertificationPost(AuthRoutes.User user, String desc) throws Exception {
    CertRoutes cert = CertRoutes.register(server, auth);
    cert.setResult(user, "realUser", "pass");
    cert.setResult(user, "faceReal", "pass");
    JsonObject apply = new JsonObject(), post = new JsonObject();
    post.addProperty("type", "certVote");
    post.addProperty("desc", desc);
    apply.add("moment", post);
    TestLogin.call("PUT", "/api/cert/apply", TestLogin.token(user), apply);
  }

  /** The server marks the user certified (as the certification review does) and the app reloads its user. */
  protected static void certified(AuthRoutes.User user) {
    user.profile.addProperty("certs1", 2);
    for (int attempt = 0; attempt < 3; attempt++) {
      UserModule.sharedController().refreshUser(new ApiCallback<BaseUserVO>() {});
      long end = System.currentTimeMillis() + 5_000;
      while (System.currentTimeMillis() < end) {
        try {
          waitFor("the reloaded user", () -> true);
        } catch (AssertionError ignored) {
          // not yet
        }
        BaseUserVO me = UserModule.sharedController().getUserInfo();
        if (me != null && me.isCerted()) return;
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          throw new AssertionError(e);
        }
      }
    }
    throw new AssertionError("the app never reloaded the certified user; the server had " + server.requests());
  }

  /**
   * The logged-in user opens the app from its icon: the splash (its permission request answered "allow") moves on to
   * the main screen. The app's other screens run only after it (AppBaseActivity sends a first screen to the splash).
   */
  protected static void launchedFromTheIcon() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    waitFor("the splash to open the main screen", () -> {
      Intent next = shadowOf(splash).getNextStartedActivity();
      return next != null && MainTabActivity.class.getName().equals(next.getComponent().getClassName());
    });
  }
}
