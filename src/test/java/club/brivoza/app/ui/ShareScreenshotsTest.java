package club.brivoza.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.session.StartScreens;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.ui.activity.ShareScreenshotsActivity;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A screenshot taken in the app is offered for sharing; a picture offered for sharing goes to the share SDK, which
 * here has no WeChat to hand it to.
 */
public class ShareScreenshotsTest extends TestApp {

  @Test
  public void sharingToWeChatWithoutWeChatSaysTheShareFailed() throws Exception {
    ConfigRoutes.register(server);
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE);
    Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
    File picture = new File(app.getCacheDir(), "mylove.png");
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // as the love-test result page opens it
    Activity result = Robolectric.buildActivity(Activity.class).setup().get();
    ShareScreenshotsActivity.Companion.start(result, picture.getPath(), true);
    ShareScreenshotsActivity share =
        next(result, ShareScreenshotsActivity.class);

    tap(share.findViewById(R.id.tv_screenshots_wechat));
    waitFor("the share's answer", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(false, share.isFinishing());
  }

  /** A user of this phone logged in opens the app: the splash goes on to the main screen. */
  private MainTabActivity mainScreenOf(String phone) {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    TestLogin.loggedIn(auth, phone, "MALE");
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion);
    return next(StartScreens.launch(), MainTabActivity.class);
  }

  @Test
  public void aScreenshotTakenOnTheMainScreenIsOfferedForSharing() throws Exception {
    MainTabActivity main = mainScreenOf("13800000321");
    Application app = RuntimeEnvironment.getApplication();

    // the phone's screenshot, as its system UI saves it into the media store and tells the store's observers
    DisplayMetrics screen = app.getResources().getDisplayMetrics();
    ContentResolver media = app.getContentResolver();
    ContentValues row = new ContentValues();
    row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "Screenshot_20260801-093000.png");
    row.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
    row.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Screenshots/");
    Uri shot = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    File file;
    try (Cursor saved = media.query(shot, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
      saved.moveToFirst();
      file = new File(saved.getString(0));
    }
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    media.notifyChange(shot, null);

    Intent[] offered = new Intent[1];
    waitFor("the share screen", () -> {
      Intent next = shadowOf(main).getNextStartedActivity();
      if (next != null && ShareScreenshotsActivity.class.getName().equals(next.getComponent().getClassName())) offered[0] = next;
      return offered[0] != null;
    });
    assertEquals(file.getPath(), offered[0].getStringExtra("FILE_PATH"));
    ShareScreenshotsActivity share = Robolectric.buildActivity(ShareScreenshotsActivity.class, offered[0]).setup().get();
    ImageView preview = share.findViewById(R.id.iv_screenshots);
    waitFor("the screenshot's preview", () -> preview.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == screen.widthPixels);
    assertEquals(false, share.isFinishing());
  }

  @Test
  public void aPhotoInAFolderNamedAfterScreenshotsIsNotOfferedForSharing() throws Exception {
    MainTabActivity main = mainScreenOf("13800000322");
    // a photo that the user copied into a folder named after screenshots
    ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues row = new ContentValues();
    row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "IMG_20260801_093000.jpg");
    row.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/screenshots_backup/");
    media.notifyChange(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), null);
    waitFor("the media store's observers", () -> true);
    assertEquals(null, shadowOf(main).getNextStartedActivity());
  }
}
