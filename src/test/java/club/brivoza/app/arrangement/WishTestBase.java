package club.brivoza.app.arrangement;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.UserRoutes;
import club.brivoza.stub.server.WishRoutes;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The wish tests' server routes, and how a logged-in user reaches the wish screens: the splash, the wishes tab. */
public abstract class WishTestBase extends TestApp {
  protected AuthRoutes auth;
  protected WishRoutes wishes;
  protected MomentRoutes moments;
  protected ConfigRoutes config;

  @Before
  public void routes() {
    auth = AuthRoutes.register(server);
    config = ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    moments = MomentRoutes.register(server, auth);
    wishes = WishRoutes.register(server, auth, moments);
  }

  /** A picture of my face on the phone, the face my real-person check captured (that check runs outside the app). */
  protected File myFace(AuthRoutes.User me, int width, int height) throws IOException {
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.rgb(90, 140, 200));
    try (OutputStream out = new FileOutputStream(picture)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    auth.faces.captured(me, Files.readAllBytes(picture.toPath()));
    return picture;
  }

  /** The main screen on its wishes tab, reached from the launcher's splash. */
  static MainTabActivity wishesTab() {
    Application app = RuntimeEnvironment.getApplication();
    // the person at the phone answers the permission request with "allow"
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion);
    PreferenceUtils.putValue(Constants.PreferenceKeys.LAST_SELECT_TAB, MainTabNameConstant.WISH);
    WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class,
        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    return next(splash, MainTabActivity.class);
  }

  /** v, or a view in it, shows the text (shown on the screen). */
  static boolean shows(View v, String text) {
    if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v.isShown();
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
    return false;
  }
}
