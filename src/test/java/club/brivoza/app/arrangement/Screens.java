package club.brivoza.app.arrangement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.utils.PreferenceUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** How a logged-in user reaches the wish screens: the launcher's splash, the main screen's wishes tab, what it opens. */
final class Screens {
  private Screens() {}

  /** The main screen on its wishes tab, reached from the launcher's splash. */
  static MainTabActivity wishesTab() {
    Application app = RuntimeEnvironment.getApplication();
    // the person at the phone answers the permission request with "allow"
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion);
    PreferenceUtils.putValue(Constants.PreferenceKeys.LAST_SELECT_TAB, MainTabNameConstant.WISH);
    WelcomeActivity splash = start(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    return start(MainTabActivity.class, next(splash, MainTabActivity.class));
  }

  static <T extends Activity> T start(Class<T> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** The screen that from started, waiting for it; it must be of this type. */
  static Intent next(Activity from, Class<? extends Activity> type) {
    Intent[] next = new Intent[1];
    TestApp.waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
    assertEquals(type.getName(), next[0].getComponent().getClassName());
    return next[0];
  }
}
