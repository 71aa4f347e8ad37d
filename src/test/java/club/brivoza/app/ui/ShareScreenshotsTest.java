package club.brivoza.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.ui.activity.ShareScreenshotsActivity;
import club.brivoza.stub.server.ConfigRoutes;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J32: a picture offered for sharing goes to the share SDK, which here has no WeChat to hand it to. */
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
        Robolectric.buildActivity(ShareScreenshotsActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();

    share.findViewById(R.id.tv_screenshots_wechat).performClick();
    waitFor("the share's answer", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(false, share.isFinishing());
  }
}
