package club.brivoza.app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.activity.GalleryActivity;
import club.brivoza.app.common.ui.activity.ImageActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.stub.server.ConfigRoutes;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J34: the media viewers, each opened as the app opens it, show the item they were given. */
public class MediaViewersTest extends TestApp {
  private Activity host;

  @Before
  public void appStartedThroughTheSplash() {
    ConfigRoutes.register(server);
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
    host = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private static SUserImageVO picture(String id, boolean fired) {
    SUserImageVO p = new SUserImageVO();
    p.id = id;
    p.url = "http://127.0.0.1:1/" + id + ".jpg";
    p.thumUrl = p.url;
    p.fired = fired;
    return p;
  }

  @Test
  public void theGalleryOpensAtTheChosenPictureAndMarksItBurnt() {
    BaseUserVO user = new BaseUserVO();
    user.id = "42";
    user.pics = new ArrayList<>();
    user.pics.add(picture("a", false));
    user.pics.add(picture("b", true));
    user.pics.add(picture("c", false));
    // as a profile opens it
    UserCreator.getAppFlow().enterGallery(host, user, 1);
    GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    assertEquals("2/3", ((TextView) gallery.findViewById(R.id.tv_gallery_count)).getText().toString());
    assertEquals(View.VISIBLE, gallery.findViewById(R.id.ll_gallery_fired).getVisibility());
    assertEquals(View.GONE, gallery.findViewById(R.id.gallery_apply).getVisibility());
  }

  @Test
  public void theImageViewerShowsTheGivenPictureWithItsDownloadButton() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shown.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    UserModule.sharedFlow().openImage(host, file.getPath(), true);
    ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_gallery_count)).getText().toString());
    assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_download).getVisibility());
    ImageView photo = viewer.findViewById(R.id.img_view);
    waitFor("the picture", () -> photo.getDrawable() != null);
  }
}
