package club.brivoza.app.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.session.ui.activity.LoginActivity;
import club.brivoza.app.session.ui.activity.OnePassLoadingActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.ui.activity.LoginAndRegGuideActivity;
import java.time.Duration;
import java.time.Instant;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The way a person goes from the launcher icon to the log-in screens, as the session tests share it. */
public final class StartScreens {
  private StartScreens() {}

  /** Taps the app's icon (its permission request answered "allow") and returns the splash. */
  public static WelcomeActivity launch() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
  }

  /** Launcher, splash, log-in guide: the box of the agreement ticked, "log in" tapped; returns the one-click screen. */
  static OnePassLoadingActivity tapLogInOnTheGuide() {
    LoginAndRegGuideActivity guide = TestApp.next(launch(), LoginAndRegGuideActivity.class);
    TestApp.tap(guide.findViewById(R.id.protocol_cb));
    TestApp.tap(guide.findViewById(R.id.tv_login_and_reg_login));
    return TestApp.next(guide, OnePassLoadingActivity.class);
  }

  /**
   * The phone log-in screen, opened as the one-click screen's fallback opens it (SessionNavigator.startLogin), once
   * the splash has loaded the config and sent a new user on to the log-in guide.
   */
  static LoginActivity openLogin() {
    WelcomeActivity splash = launch();
    assertEquals(LoginAndRegGuideActivity.class.getName(), TestApp.next(splash).getComponent().getClassName());
    SessionComponent.getNavigator().startLogin(splash);
    return TestApp.next(splash, LoginActivity.class);
  }

  /** When the last tap through the security check was made (the real clock, which the app's throttle reads). */
  private static Instant lastCheck = Instant.EPOCH;

  /**
   * Taps a button that goes through the security check, waits for the check's dialog (shown at once when the device
   * was checked before) and passes it, as a person does: no sooner than a second after the last check, since
   * CaptchaHelper.checkThrottle drops a check that follows another within a second.
   */
  static void tapAndPassCaptcha(View button) {
    long wait = Duration.between(Instant.now(), lastCheck.plusMillis(1100)).toMillis();
    if (wait > 0) {
      try {
        Thread.sleep(wait);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    TestApp.tap(button);
    lastCheck = Instant.now();
    AlertDialog[] shown = new AlertDialog[1];
    try {
      TestApp.waitFor("the captcha", () -> {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d != before && d.isShowing() && (shown[0] = d) != null;
      });
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + " (last message shown: " + ShadowToast.getTextOfLatestToast() + ")", e);
    }
    TestApp.tap(shown[0].getButton(AlertDialog.BUTTON_POSITIVE));
  }
}
