package club.brivoza.app.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.club.ui.fragment.MyFragment;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.utils.PreferenceUtils;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.ui.AlbumActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The "me" tab as a logged-in user reaches it: the launcher's splash, the main screen, the tab last chosen. */
final class MeTab {
  private MeTab() {}

  /** The main screen open() started. */
  private static ActivityController<MainTabActivity> main_;

  static MyFragment open() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE);
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion);
    PreferenceUtils.putValue(Constants.PreferenceKeys.LAST_SELECT_TAB, MainTabNameConstant.ME);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    Intent main = TestApp.next(splash);
    main_ = Robolectric.buildActivity(MainTabActivity.class, main).setup();
    MainTabActivity tabs = main_.get();
    MyFragment me = (MyFragment) tabs.getSupportFragmentManager().findFragmentByTag(MainTabNameConstant.ME);
    TestApp.waitFor("the me tab", () -> me.getView() != null);
    return me;
  }

  /** Scrolls v's screen until v shows, as a person does before tapping it, and taps it (TestApp.tap). */
  static void tap(View v) {
    v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
    TestApp.waitFor("the scroll", () -> true);
    TestApp.tap(v);
  }

  /** The view with this id in the dialog shown last, once the dialog is laid out. */
  static View inDialog(int id) {
    View[] found = new View[1];
    TestApp.waitFor("a dialog", () -> {
      Dialog d = ShadowDialog.getLatestDialog();
      return d != null && d.isShowing() && (found[0] = d.findViewById(id)) != null && found[0].getWidth() > 0;
    });
    return found[0];
  }

  /** The shown view under root whose text is text, or null. */
  static TextView shown(View root, String text) {
    if (root.getVisibility() != View.VISIBLE) return null;
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        TextView found = shown(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The row of a list that shows text, or null. */
  static View row(ViewGroup list, String text) {
    for (int i = 0; i < list.getChildCount(); i++) if (shown(list.getChildAt(i), text) != null) return list.getChildAt(i);
    return null;
  }

  /** Taps the item showing text in the dialog shown last (a menu item). */
  static void tapInDialog(String text) {
    View[] found = new View[1];
    TestApp.waitFor("\"" + text + "\" in a dialog", () -> {
      Dialog d = ShadowDialog.getLatestDialog();
      return d != null && d.isShowing() && (found[0] = shown(d.getWindow().getDecorView(), text)) != null;
    });
    View target = found[0];
    while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
    TestApp.tap(target);
  }

  /** Taps the item showing text in the popup shown last. */
  static void tapInPopup(String text) {
    View[] found = new View[1];
    TestApp.waitFor("\"" + text + "\" in a popup", () -> {
      PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      return p != null && p.isShowing() && (found[0] = shown(p.getContentView(), text)) != null;
    });
    View target = found[0];
    while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
    TestApp.tap(target);
  }

  /** A picture in the phone's storage, as a camera leaves it. */
  static File photoOnThePhone(String name) throws IOException {
    File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
    Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.rgb(200, 120, 80));
    try (OutputStream out = new FileOutputStream(f)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return f;
  }

  /** The person picks this file in the album picker that from opened (the picker library's own screen). */
  static void pickInAlbum(Activity from, File file) {
    Intent picker = TestApp.next(from);
    if (!AlbumActivity.class.getName().equals(picker.getComponent().getClassName()))
      throw new AssertionError("started " + picker.getComponent().getClassName());
    AlbumFile picked = new AlbumFile();
    picked.setPath(file.getPath());
    ArrayList<AlbumFile> result = new ArrayList<>();
    result.add(picked);
    AlbumActivity.sResult.onAction(0, result);
  }

  /** The person comes back to the main screen from the ones above it. */
  static void backToMain() {
    main_.pause().stop().restart().start().resume();
  }
}
