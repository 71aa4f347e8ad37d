package club.brivoza.app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.arrangement.ui.view.SugarVideoView;
import club.brivoza.app.common.fireimage.SGBurnImageActivity;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.activity.GalleryActivity;
import club.brivoza.app.common.ui.activity.IconPlayVideoActivity;
import club.brivoza.app.common.ui.activity.ImageActivity;
import club.brivoza.app.moment.model.entity.MomentVideo;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.ui.activity.MomentListPlayVideoActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.AppDirs;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ChatRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.ImRoutes;
import club.brivoza.stub.server.OssRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.SGFireImageItem;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The media viewers (gallery, image, video, burn-after-reading), each opened as the app opens it, show the item they were given. */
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
    GalleryActivity gallery = next(host, GalleryActivity.class);
    assertEquals("2/3", ((TextView) gallery.findViewById(R.id.tv_gallery_count)).getText().toString());
    assertEquals(View.VISIBLE, gallery.findViewById(R.id.ll_gallery_fired).getVisibility());
    assertEquals(View.GONE, gallery.findViewById(R.id.gallery_apply).getVisibility());
    tap(gallery.findViewById(R.id.btn_back));
    assertEquals(true, gallery.isFinishing());
  }

  @Test
  public void theImageViewerShowsTheGivenPictureWithItsDownloadButton() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shown.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    UserModule.sharedFlow().openImage(host, file.getPath(), true);
    ImageActivity viewer = next(host, ImageActivity.class);
    assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_gallery_count)).getText().toString());
    assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_download).getVisibility());
    ImageView photo = viewer.findViewById(R.id.img_view);
    waitFor("the picture", () -> photo.getDrawable() != null);
  }

  @Test
  public void aPictureInTheAppsOwnFolderIsSavedToTheAlbum() throws Exception {
    new File(RuntimeEnvironment.getApplication().getCacheDir(), "club.brivoza.app").mkdirs();
    File file = png("club.brivoza.app/shown.png", 40, 30);
    UserModule.sharedFlow().openImage(host, file.getPath(), true);
    ImageActivity viewer = next(host, ImageActivity.class);
    tap(viewer.findViewById(R.id.btn_download));
    waitFor("the saved toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已存至："));
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith(".png"));
  }

  /** 保存图片 of a picture on the server: the download library's ranged GET is answered, and the picture is saved whole. */
  @Test
  public void aPictureOnTheServerIsSavedToTheAlbum() throws Exception {
    AuthRoutes auth = AuthRoutes.register(server);
    UserRoutes.register(server, auth);
    OssRoutes.register(server, auth);
    TestLogin.loggedIn(auth, "13800000342", "FEMALE");
    File picture = png("saved.png", 40, 30);
    String url = uploaded(EnumUploadAliyunType.PHOTO, picture);
    UserModule.sharedFlow().openImage(host, url, true);
    ShadowStatFs.registerStats(AppDirs.getDcimDir(), 1000, 1000, 1000); // the phone has room for it
    tap(next(host, ImageActivity.class).findViewById(R.id.btn_download));
    waitFor("the saved toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已存至："));
    File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已存至：".length()));
    assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));
  }

  private static File png(String name, int width, int height) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    picture.eraseColor(Color.rgb(200, 120, 40));
    try (FileOutputStream out = new FileOutputStream(file)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  @Test
  public void theVideoPlayerShowsTheGivenVideoWithItsCover() throws Exception {
    File cover = png("cover.png", 36, 64);
    // as a profile opens its avatar video (size unknown, no download)
    IconPlayVideoActivity.Companion.start(host, false, new SugarVideoView.VideoDataSource(cover.getPath(), "http://127.0.0.1:1/icon.mp4", 0, 0));
    IconPlayVideoActivity player = next(host, IconPlayVideoActivity.class);
    SugarVideoView video = player.findViewById(R.id.svv_videoView);
    ImageView thumb = video.findViewById(R.id.image_play_thumb);
    waitFor("the video's cover", () -> video.getDataSource() != null && thumb.getDrawable() != null);
    assertShows(thumb);
    assertEquals("http://127.0.0.1:1/icon.mp4", video.getDataSource().getUrl());
    assertEquals(36f, video.getDataSource().getImageWidth(), 0f);
    assertEquals(View.GONE, player.findViewById(R.id.btn_download).getVisibility());
  }

  /** A moment's burn-after-watching video not watched yet opens behind its burn cover, in its colour though that is short. */
  @Test
  public void anUnwatchedBurnMomentVideoOpensBehindItsCoverInItsColour() throws Exception {
    SMomentItemVO moment = new SMomentItemVO();
    moment.id = "m8";
    moment.firedColor = "255"; // blue, as the server sends it: fewer than six hex digits
    moment.video = new MomentVideo();
    moment.video.url = "http://127.0.0.1:1/clip.mp4";
    moment.video.thumb = png("clip.png", 36, 64).getPath();
    moment.video.fire = true;
    MomentListPlayVideoActivity.Companion.start(host, moment, false);
    MomentListPlayVideoActivity player = next(host, MomentListPlayVideoActivity.class);
    assertEquals(View.VISIBLE, player.findViewById(R.id.image_play_burn).getVisibility());
    assertEquals(Color.BLUE, ((ColorDrawable) player.findViewById(R.id.image_play_burn).getBackground()).getColor());
  }

  /** A moment's burn-after-watching video that was watched opens on its cover, saying it is burnt. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aBurntMomentVideoOpensSayingItIsBurnt() throws Exception {
    SMomentItemVO moment = new SMomentItemVO();
    moment.id = "m7";
    moment.firedColor = "4283975526";
    moment.video = new MomentVideo();
    moment.video.url = "http://127.0.0.1:1/clip.mp4";
    moment.video.thumb = png("clip.png", 36, 64).getPath();
    moment.video.fire = true;
    moment.video.fired = true;
    MomentListPlayVideoActivity.Companion.start(host, moment, false);
    MomentListPlayVideoActivity player = next(host, MomentListPlayVideoActivity.class);
    assertShows(player.findViewById(R.id.ll_gallery_fired));
    assertEquals(View.GONE, player.findViewById(R.id.iv_video_play_button).getVisibility());
    savePng(player, "moment-video-burnt");
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aBurnPictureShowsWhileHeldAndTheServerBurnsItForTheViewer() throws Exception {
    AuthRoutes auth = AuthRoutes.register(server);
    UserRoutes.register(server, auth);
    ChatRoutes chat = ChatRoutes.register(server, auth, ImRoutes.register(server));
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000341", "FEMALE");
    SGFireImageItem item = new SGFireImageItem();
    item.id = "pic7";
    item.url = png("burn.png", 40, 30).getPath();
    item.furUrl = png("burn_blur.png", 40, 30).getPath();
    item.miniUrl = item.furUrl;
    item.firedColor = 0xFF474766L;
    // its size as the sender's app sends it (NimSugarAppProvider.fireImagePicked)
    item.imageWidth = 40;
    item.imageHeight = 30;
    SGFireImageItem[] fired = new SGFireImageItem[1];
    // as a burn-after-reading picture in a chat opens it
    NimUIKit.getSugarAppProvider().watchFireImage(host, item, watched -> fired[0] = watched);
    SGBurnImageActivity viewer = next(host, SGBurnImageActivity.class);
    waitFor("the picture's page", () -> viewer.findViewById(R.id.ll_fire_mask_click) != null
        && viewer.findViewById(R.id.ll_fire_mask_click).getVisibility() == View.VISIBLE);
    // the picture's mask is the picture's shape, as wide as the page and centred on it
    View mask = viewer.findViewById(R.id.iv_fire_mask_bg);
    View page = (View) mask.getParent();
    waitFor("the picture's mask", () -> mask.getWidth() > 0);
    assertEquals(page.getWidth(), mask.getWidth());
    assertEquals(page.getWidth() * 3 / 4, mask.getHeight());
    assertEquals(page.getHeight() / 2, (mask.getTop() + mask.getBottom()) / 2, 1);
    assertShows(viewer.findViewById(R.id.tv_fire_tips)); // 按住屏幕查看照片
    savePng(viewer, "burn-viewer");

    viewer.findViewById(R.id.ll_fire_mask_click).performLongClick();
    ImageView picture = viewer.findViewById(R.id.gallery_org_imgae);
    waitFor("the picture", () -> picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null);
    assertEquals(mask.getWidth(), picture.getWidth());
    savePng(viewer, "burn-viewer-held");
    // it shows for the account's viewing time, then burns
    View shown = viewer.findViewById(R.id.ll_org_image);
    assertEquals(View.VISIBLE, shown.getVisibility());
    waitFor("the picture to burn", () -> shown.getVisibility() == View.GONE);
    assertEquals(Collections.singleton(me.id), chat.burntFor("pic7"));
    assertEquals("pic7", fired[0].id);
    assertEquals(true, fired[0].fired);
  }
}
