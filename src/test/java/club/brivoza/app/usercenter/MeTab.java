package club.brivoza.app.usercenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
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
    return photoOnThePhone(name, Color.rgb(200, 120, 80));
  }

  /** The same in another colour (another face, to the stand-in's FaceService). */
  static File photoOnThePhone(String name, int colour) throws IOException {
    File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
    Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    b.eraseColor(colour);
    try (OutputStream out = new FileOutputStream(f)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return f;
  }

  /** A picture the phone's camera saved in its Pictures folder, as the phone's media store lists it. */
  static File photoInTheMediaStore(String name) throws IOException {
    ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues row = new ContentValues();
    row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
    row.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
    row.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/");
    Uri saved = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    File f;
    try (Cursor c = media.query(saved, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
      c.moveToFirst();
      f = new File(c.getString(0));
    }
    f.getParentFile().mkdirs();
    Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.rgb(80, 140, 200));
    try (OutputStream out = new FileOutputStream(f)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return f;
  }

  /** On the album's own screen, which from opened, the person ticks the phone's one picture and taps 完成. */
  static AlbumActivity pickOnTheAlbumScreen(Activity from) {
    AlbumActivity album = TestApp.next(from, AlbumActivity.class);
    RecyclerView grid = album.findViewById(R.id.rv_content_list);
    TestApp.waitFor("the phone's pictures", () -> grid.getChildCount() == 1
        && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_album_content_image)).getDrawable() != null);
    // the tick box in the picture's corner (its box is the check box's button picture)
    CheckBox box = grid.getChildAt(0).findViewById(R.id.cb_album_check);
    assertTrue(box.isShown() && box.getWidth() > 0 && box.getButtonDrawable() != null);
    ((View) box.getParent()).performClick();
    assertTrue(box.isChecked());
    TestApp.savePng(album, "album-picked");
    // 完成, shown as its tick in the title bar
    TextView done = album.findViewById(R.id.album_menu_finish);
    assertTrue(done.isShown() && done.getWidth() > 0 && done.getCompoundDrawables()[0] != null);
    done.performClick();
    TestApp.waitFor("the album to close", album::isFinishing);
    return album;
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
