package club.brivoza.app.user.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.stub.server.ApiServer;
import club.brivoza.stub.server.AuthRoutes;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the person at the phone does on the profile screens: open a profile, tap a text in a dialog or screen. */
public final class UserScreens {
  private UserScreens() {}


  /** TestApp.waitFor, telling on a time-out which calls the server was given. */
  static void until(ApiServer server, String what, BooleanSupplier done) {
    try {
      TestApp.waitFor(what, done);
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + "; the server was asked " + server.requests(), e);
    }
  }

  /** The person opens the app from its launcher (its screens hand over to the splash unless it ran first). */
  static void openTheApp() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
  }

  /** A screen of the app's that lists users (the navigators start the next screen from an activity). */
  static Activity aList() {
    openTheApp();
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** Opens target's profile the way the app's lists do (UserNavigator.openUserDetail) and waits until it shows. */
  static NewUserDetailActivity openProfile(AuthRoutes.User target) {
    Activity list = aList();
    Intent[] started = new Intent[1];
    // the navigator drops a second open within one second of the last; the splash's own next screen is passed over
    TestApp.waitFor("the profile to open", () -> {
      UserModule.sharedFlow().openUserDetail(list, String.valueOf(target.id), EnterPathEnum.userCard);
      started[0] = shadowOf(list).getNextStartedActivity();
      return started[0] != null && started[0].getComponent() != null
          && NewUserDetailActivity.class.getName().equals(started[0].getComponent().getClassName());
    });
    return Robolectric.buildActivity(NewUserDetailActivity.class, started[0]).setup().get();
  }

  /** Scrolls the screen until v is in view, as a person does to reach it, and taps it. */
  public static void scrollAndTap(View v) {
    // asked again while the screen is still laying out what loads (a row can move after the first scroll)
    TestApp.waitFor("the scroll", () -> {
      v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
      return v.getGlobalVisibleRect(new Rect());
    });
    TestApp.tap(v);
  }

  /** Taps the view showing text in the dialog shown last (a menu item, a dialog button). */
  public static void tapInDialog(String text) {
    View[] found = new View[1];
    TestApp.waitFor("\"" + text + "\" in a dialog", () -> {
      Dialog d = ShadowDialog.getLatestDialog();
      return d != null && d.isShowing() && (found[0] = find(d.getWindow().getDecorView(), text)) != null;
    });
    View target = found[0];
    while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
    tap(target);
  }

  /** Taps the view showing text on the screen. */
  static void tapOn(Activity screen, String text) {
    View v = find(screen.getWindow().getDecorView(), text);
    if (v == null) throw new AssertionError("no \"" + text + "\" on " + screen.getClass().getSimpleName());
    tap(v);
  }

  private static void tap(View v) {
    View target = v;
    while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
    TestApp.tap(target);
  }

  static View find(View root, String text) {
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
    if (root instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) root;
      for (int i = 0; i < g.getChildCount(); i++) {
        View v = find(g.getChildAt(i), text);
        if (v != null) return v;
      }
    }
    return null;
  }
}
