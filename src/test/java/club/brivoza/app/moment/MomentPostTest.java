package club.brivoza.app.moment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.ui.activity.UseAliasDialogActivity;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.ui.activity.AtSearchUserActivity;
import club.brivoza.app.moment.ui.activity.MomentLoactionActivity;
import club.brivoza.app.moment.ui.activity.MomentLookPermissionsActivity;
import club.brivoza.app.moment.ui.activity.MomentPictureActivity;
import club.brivoza.app.moment.ui.activity.MomentShowToActivity;
import club.brivoza.app.moment.ui.activity.MomentUserSearchActivity;
import club.brivoza.app.moment.ui.activity.MyMomentListActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostPhotoActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostVideoActivity;
import club.brivoza.app.moment.ui.fragment.MomentSquareFragment;
import club.brivoza.app.moment.ui.fragment.MyMomentListListFragment;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.usercenter.ui.activity.SGCaptureActivity;
import club.brivoza.app.usercenter.ui.activity.SGCaptureEditActivity;
import club.brivoza.app.usercenter.ui.activity.SGCapturePhotoActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ChatRoutes;
import club.brivoza.stub.server.ImRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.OssRoutes;
import club.brivoza.stub.server.PayRoutes;
import com.ch.base.net.APICallback;
import com.ch.base.net.ApiCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.obvatra.nim.location.model.NimLocation;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.ui.AlbumActivity;
import com.yanzhenjie.album.ui.CameraActivity;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Posting a moment (text, a photo, a video) from the moments tab's post button; it shows at the top of the feed. */
public class MomentPostTest extends MomentTestBase {
  AuthRoutes.User me;

  @Before
  public void aCertifiedUser() {
    me = TestLogin.loggedIn(auth, "13800000051", "FEMALE");
    // the log-in reloads the user as it stands before the certification: that answer first, so it can't come after
    waitFor("the log-in's own reload of the user", () -> UserModule.sharedController().getUserInfo() != null);
    // a certified account may post more than once a day
    certified(me);
    launchedFromTheIcon();
  }

  /**
   * From the empty feed's post button through the chooser ("图片") to the post screen, which opens the picture editor
   * first: with no photo the person backs out of it; else the editor opens the album (Album 2.0.2), the person picks
   * the photo there (the album hands it to the editor's callback) and goes on ("下一步") back to the post screen.
   */
  MomentPostPhotoActivity openPostScreen(MomentSquareFragment tab, File photo) {
    MomentPostPhotoActivity post = Robolectric.buildActivity(MomentPostPhotoActivity.class, chosen(tab, "图片")).setup().get();
    Intent editor = shadowOf(post).getNextStartedActivity();
    assertEquals(MomentPictureActivity.class.getName(), editor.getComponent().getClassName());
    if (photo == null) {
      shadowOf(post).receiveResult(editor, Activity.RESULT_CANCELED, null);
      return post;
    }
    MomentPictureActivity pictures = Robolectric.buildActivity(MomentPictureActivity.class, editor).setup().get();
    pickInAlbum(pictures, photo.getPath(), null);
    waitFor("the picture picked", () -> ((android.widget.ImageView) pictures.findViewById(R.id.img_moment)).getDrawable() != null);
    // the preview in the middle of its frame, the picked pictures' strip under it
    View frame = pictures.findViewById(R.id.img_container), preview = pictures.findViewById(R.id.img_moment);
    waitFor("the preview laid out", () -> !preview.isLayoutRequested());
    savePng(pictures, "moment-picture-step");
    assertEquals(frame.getHeight() / 2, preview.getTop() + preview.getHeight() / 2, 1);
    assertShows(pictures.findViewById(R.id.rv_sel_pics));
    Screens.tap(pictures.getWindow().getDecorView(), "下一步");
    assertTrue(pictures.isFinishing());
    shadowOf(post).receiveResult(editor, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
    return post;
  }

  /** From the empty feed's post button through the chooser (and a hint after it): the screen it starts for this kind ("图片", "视频"; "实拍", "马上开始"). */
  static Intent chosen(MomentSquareFragment tab, String... kinds) {
    RecyclerView list = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("the empty feed's post button", () -> Screens.shows(list, "发显摆"));
    Screens.tap(list, "发显摆");
    for (String kind : kinds) {
      waitFor("the post chooser's " + kind, () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), kind));
      Screens.tap(Screens.dialog(), kind);
    }
    Activity host = tab.requireActivity();
    Intent[] next = new Intent[1];
    waitFor("the post screen", () -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
    return next[0];
  }

  /** The moments tab of the main screen (the capture starts from the app's own screens, not a bare host). */
  static MomentSquareFragment mainMomentsTab() {
    Application app = RuntimeEnvironment.getApplication();
    club.brivoza.app.club.ClubHost.currentFlow().startMainTabWithBundle(app, club.brivoza.app.club.model.entity.MainTabNameConstant.MOMENT, null);
    club.brivoza.app.club.ui.MainTabActivity main = next(app, club.brivoza.app.club.ui.MainTabActivity.class);
    MomentSquareFragment[] feed = new MomentSquareFragment[1];
    waitFor("the moments tab's feed", () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MomentSquareFragment
        && (feed[0] = (MomentSquareFragment) f).getCurrentFragment() != null && feed[0].getCurrentFragment().getView() != null));
    return feed[0];
  }

  /** The album (Album 2.0.2) that the screen opened: the person picks the file there and the album hands it back. */
  public static void pickInAlbum(Activity screen, String path, String thumb) {
    Intent[] album = new Intent[1];
    // Robolectric keeps one list of started screens: one a splash left running starts is passed over (as TestApp.next)
    waitFor("the album", () -> {
      Intent i = shadowOf(screen).getNextStartedActivity();
      if (i != null && i.getComponent() != null && AlbumActivity.class.getName().equals(i.getComponent().getClassName())) album[0] = i;
      return album[0] != null;
    });
    AlbumFile picked = new AlbumFile();
    picked.setPath(path);
    picked.setThumbPath(thumb);
    AlbumActivity.sResult.onAction(album[0].getIntExtra("KEY_INPUT_REQUEST_CODE", 0), new ArrayList<>(List.of(picked)));
  }

  @Test
  public void aTextMomentPostedFromTheTabReachesTheServerAndShowsAtTheTopOfTheFeed() {
    // where the phone is, as its last location fix left it
    NimLocation fix = new NimLocation(22.54, 114.06);
    fix.setProvinceName("广东");
    fix.setCityName("深圳");
    fix.setCityCode("0755");
    LocationConfig.updateLocation(fix, false);
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    MomentPostPhotoActivity post = openPostScreen(tab, null);
    // the 位置 row opens the place picker, which lists the city the phone is in; 完成 hands the place picked back
    tap(post.findViewById(R.id.btn_location));
    MomentLoactionActivity picker = next(post, MomentLoactionActivity.class);
    RecyclerView places = picker.findViewById(R.id.recycler_location);
    waitForRow("the city in the picker", () -> places, "广东·深圳");
    tap(Screens.row(places, "广东·深圳"));
    Screens.tap(picker.getWindow().getDecorView(), "完成");
    shadowOf(post).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    // the 所在位置 row shows the city picked
    assertEquals("广东·深圳", ((TextView) post.findViewById(R.id.tv_location)).getText().toString());
    // opened again, the picker ticks that place
    tap(post.findViewById(R.id.btn_location));
    RecyclerView again = next(post, MomentLoactionActivity.class).findViewById(R.id.recycler_location);
    waitForRow("the place picked", () -> again, "广东·深圳");
    assertShows(Screens.row(again, "广东·深圳").findViewById(R.id.img_check));
    ((EditText) post.findViewById(R.id.moment_desc)).setText("第一次发显摆");
    Screens.tap(post.getWindow().getDecorView(), "发布");
    // the screen closes when the server's answer is in (its toast shown and the feed told to refresh before)
    waitFor("the post screen to close", post::isFinishing);
    assertTrue(ShadowToast.showedToast("发布成功"));
    MomentRoutes.Moment m = moments.moments().get(0);
    assertEquals("第一次发显摆", m.body.get("desc").getAsString());
    assertEquals("广东·深圳", m.body.get("loc").getAsString());
    assertEquals(me.id, m.author.id);

    RecyclerView list = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("my moment at the top of the feed", () -> list.getChildCount() > 0 && Screens.shows(list.getChildAt(0), "第一次发显摆"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aPhotoMomentGoesUpThroughOssAndShowsWithItsPictureAtTheTopOfTheFeed() throws IOException {
    OssRoutes oss = OssRoutes.register(server, auth);
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sunset.jpg");
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    MomentPostPhotoActivity post = openPostScreen(tab, photo);
    ((EditText) post.findViewById(R.id.moment_desc)).setText("海边的晚霞");
    Screens.tap(post.getWindow().getDecorView(), "发布");
    waitFor("the post screen to close", post::isFinishing);
    MomentRoutes.Moment m = moments.moments().get(0);
    assertEquals("pics", m.body.get("momentType").getAsString());
    String url = m.body.getAsJsonArray("pics").get(0).getAsJsonObject().get("url").getAsString();
    assertArrayEquals(Files.readAllBytes(photo.toPath()), oss.file(url));

    RecyclerView list = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("my photo moment at the top of the feed", () -> list.getChildCount() > 0
        && Screens.shows(list.getChildAt(0), "海边的晚霞") && list.getChildAt(0).findViewById(R.id.fl_moment_pics).isShown());
  }

  /** An @ typed in the words opens the picker of whom to name, which lists my chats; her chat tapped names her. */
  @Test
  public void anAtTypedInTheWordsListsMyChatsAndTheOneTappedIsNamed() throws Exception {
    ImRoutes im = ImRoutes.register(server);
    ChatRoutes.register(server, auth, im);
    AuthRoutes.User her = TestLogin.registeredElsewhere(auth, "13800000059", "FEMALE", "u0059");
    UserCreator.getAppController().getUserInfo(new APICallback() {}); // a load of me, which logs me in to IM
    waitFor("the IM log-in", () -> String.valueOf(me.id).equals(NimUIKit.getAccount()));
    im.sendText(String.valueOf(her.id), String.valueOf(me.id), false, "在吗");
    MomentPostPhotoActivity post = openPostScreen(MomentFeedTest.openFeed(), null);
    ((EditText) post.findViewById(R.id.moment_desc)).setText("@");
    AtSearchUserActivity picker = next(post, AtSearchUserActivity.class);
    RecyclerView chats = picker.findViewById(R.id.recycler_view);
    waitFor("my chat with her", () -> Screens.row(chats, "在吗") != null);
    View row = Screens.row(chats, "在吗");
    touch(chats, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10);
    touch(chats, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 10);
    waitFor("her named", picker::isFinishing);
    assertEquals(String.valueOf(her.id), ((UserBrief) shadowOf(picker).getResultIntent().getSerializableExtra(AtSearchUserActivity.SELECT_USER)).id);
    NIMClient.getService(AuthService.class).logout();
  }

  /** A picture given its five tags and 下一步: in the editor again, one tag deleted, a tap on the picture offers a new one. */
  @Test
  public void aTagDeletedFromAFullPictureMakesRoomForANewOne() throws IOException {
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tags.jpg");
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    MomentPostPhotoActivity post = openPostScreen(MomentFeedTest.openFeed(), photo);
    MomentPictureActivity pictures = editAgain(post);
    View tags = pictures.findViewById(R.id.img_dragtag), input = pictures.findViewById(R.id.ll_input_tag);
    for (int i = 0; i < 5; i++) {
      touch(tags, MotionEvent.ACTION_DOWN, 1, tags.getHeight() * i / 5f + 1);
      touch(tags, MotionEvent.ACTION_UP, 1, tags.getHeight() * i / 5f + 1);
      waitFor("the tag input", () -> input.getHeight() > 0 && !input.isLayoutRequested());
      ((EditText) pictures.findViewById(R.id.edit_tag)).setText("标签" + i);
      Screens.tap(input, "确定");
    }
    Screens.tap(pictures.getWindow().getDecorView(), "下一步");
    shadowOf(post).receiveResult(pictures.getIntent(), shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
    MomentPictureActivity again = editAgain(post);
    ViewGroup shown = again.findViewById(R.id.img_dragtag);
    waitFor("the five tags", () -> shown.getChildCount() == 5 && !shown.isLayoutRequested());
    // held, a tag asks 你要删除当前标签吗？; 确认 deletes it
    View first = shown.getChildAt(0);
    touch(shown, MotionEvent.ACTION_DOWN, first.getLeft() + 1, first.getTop() + 1);
    waitFor("the delete dialog", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "删除标签"));
    touch(shown, MotionEvent.ACTION_UP, first.getLeft() + 1, first.getTop() + 1);
    Screens.tap(Screens.dialog(), "确认");
    assertEquals(4, shown.getChildCount());
    touch(shown, MotionEvent.ACTION_DOWN, shown.getWidth() - 1, shown.getHeight() - 1);
    touch(shown, MotionEvent.ACTION_UP, shown.getWidth() - 1, shown.getHeight() - 1);
    assertTrue(again.findViewById(R.id.ll_input_tag).isShown());
  }

  /** The add tile tapped and the album cancelled: 阅后即焚 still goes to the picture shown. */
  @Test
  public void aCancelledAlbumLeavesTheBurnSwitchOnTheShownPicture() throws IOException {
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "burn.jpg");
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    MomentPictureActivity pictures = editAgain(openPostScreen(MomentFeedTest.openFeed(), photo));
    RecyclerView strip = pictures.findViewById(R.id.rv_sel_pics);
    tap(strip.getChildAt(1));
    AlbumActivity.sCancel.onAction(next(pictures).getIntExtra("KEY_INPUT_REQUEST_CODE", 0), "");
    tap(pictures.findViewById(R.id.cb_is_fired));
    Screens.tap(pictures.getWindow().getDecorView(), "下一步");
    Object pics = shadowOf(pictures).getResultIntent().getSerializableExtra(MomentPictureActivity.EXTRA_PIC_LIST);
    assertTrue(((List<MomentPic>) pics).get(0).fire);
  }

  /** Taps the post screen's first picture: the editor opens on it, laid out. */
  static MomentPictureActivity editAgain(MomentPostPhotoActivity post) {
    RecyclerView grid = post.findViewById(R.id.rv_moment_post_pics);
    waitFor("the picture in the grid", () -> grid.getChildCount() > 0);
    tap(grid.getChildAt(0));
    MomentPictureActivity pictures = next(post, MomentPictureActivity.class);
    View tags = pictures.findViewById(R.id.img_dragtag);
    waitFor("the picture's tag layer", () -> tags.getHeight() > 0 && !tags.isLayoutRequested());
    return pictures;
  }

  static void touch(View v, int action, float x, float y) {
    long t = android.os.SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
  }

  /** 实拍: after its hint the app's camera hands its photo (as SGCaptureActivity does) to the post screen; posted, it shows 现拍. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aPhotoTakenWithLiveCaptureIsPostedMarkedAsTakenNow() throws IOException {
    OssRoutes.register(server, auth);
    Application app = RuntimeEnvironment.getApplication();
    MomentPic taken = new MomentPic();
    taken.currentTag = true;
    taken.appImgPath = new File(app.getCacheDir(), "taken.jpg").getPath();
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(taken.appImgPath));
    MomentSquareFragment tab = mainMomentsTab();
    Intent camera = chosen(tab, "实拍", "马上开始");
    assertEquals(SGCaptureActivity.class.getName(), camera.getComponent().getClassName());
    Robolectric.buildActivity(SGCaptureActivity.class, camera).get().setSGResult(taken);
    MomentPostPhotoActivity post = next(tab.requireActivity(), MomentPostPhotoActivity.class);
    MomentPictureActivity pictures = next(post, MomentPictureActivity.class);
    Screens.tap(pictures.getWindow().getDecorView(), "下一步");
    shadowOf(post).receiveResult(pictures.getIntent(), shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
    Screens.tap(post.getWindow().getDecorView(), "发布");
    waitFor("the post screen to close", post::isFinishing);
    assertTrue(moments.moments().get(0).body.getAsJsonArray("pics").get(0).getAsJsonObject().get("currentTag").getAsBoolean());
    RecyclerView list = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("my photo at the top of the feed, marked 现拍", () -> list.getChildCount() > 0
        && Screens.shows(list.getChildAt(0).findViewById(R.id.fl_moment_pics), "现拍"));
    savePng(list.getChildAt(0), "moment-live-photo-row");
  }

  /**
   * 实拍's camera on a phone: the preview fills the screen, the marks shade it above and below the 4:3 window, and the
   * back and switch buttons lie over it; the shutter's photo is upright as the preview (not a line) and hands its size on;
   * while it records a video, the buttons' words go with them.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theLiveCameraFillsTheScreenAndItsShutterTakesAWholePhoto() {
    Application app = RuntimeEnvironment.getApplication();
    // the phone's camera and its accelerometer (the camera reads which way up the phone is), which the person lets the app use
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    SGCaptureActivity camera = Robolectric.buildActivity(SGCaptureActivity.class, chosen(mainMomentsTab(), "实拍", "马上开始")).setup().get();
    View preview = camera.findViewById(R.id.capture_surfaceView), top = camera.findViewById(R.id.capture_mark_top),
        bottom = camera.findViewById(R.id.capture_mark_bottom);
    waitFor("the marks sized", () -> top.getHeight() > 0 && !top.isLayoutRequested());
    savePng(camera, "camera-capture");
    View screen = (View) preview.getParent();
    assertEquals(screen.getHeight(), preview.getHeight());
    assertEquals(screen.getWidth() * 4 / 3, bottom.getTop() - top.getBottom(), 1);
    assertShows(camera.findViewById(R.id.capture_back));
    assertShows(camera.findViewById(R.id.capture_switch));
    View shutter = camera.findViewById(R.id.capture_record_btn);
    assertTrue(shutter.isShown() && shutter.getHeight() > 0);
    shutter.performClick();
    SGCapturePhotoActivity photo = next(camera, SGCapturePhotoActivity.class);
    BitmapFactory.Options taken = new BitmapFactory.Options();
    taken.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(photo.getIntent().getStringExtra("image_path"), taken);
    assertTrue(taken.outWidth + "x" + taken.outHeight, taken.outWidth >= preview.getWidth() && Math.abs(taken.outHeight - taken.outWidth * 4 / 3) <= 1);
    assertEquals(taken.outWidth, camera.getMomentPic().appFileWidth);
    assertEquals(taken.outHeight, camera.getMomentPic().appFileHeight);
    // 视频 and the shutter start a take: 返回, 美颜 and 翻转 go with their buttons; a second tap (too short) brings them back
    View screenRoot = camera.getWindow().getDecorView();
    tap(camera.findViewById(R.id.capture_video));
    shutter.performClick();
    savePng(camera, "camera-recording");
    for (String word : new String[] {"返回", "美颜", "翻转"}) assertFalse(word, Screens.shows(screenRoot, word));
    shutter.performClick();
    for (String word : new String[] {"返回", "美颜", "翻转"}) assertTrue(word, Screens.shows(screenRoot, word));
  }

  /** 实拍, 马上开始, then the phone's back key on the camera: the moments tab stays, nothing is posted. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void backingOutOfTheLiveCapturePostsNothing() {
    // the phone's accelerometer, which the camera reads to turn its picture
    shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    MomentSquareFragment tab = mainMomentsTab();
    SGCaptureActivity camera = Robolectric.buildActivity(SGCaptureActivity.class, chosen(tab, "实拍", "马上开始")).setup().get();
    camera.onBackPressed();
    assertTrue(camera.isFinishing());
    assertFalse(tab.requireActivity().isFinishing());
    assertTrue(moments.moments().isEmpty());
  }

  @Test
  public void aPhotoTakenWithTheAlbumsCameraIsHandedToThePictureEditor() throws IOException {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // on a phone the camera's DCIM folder lies in the shared storage (Robolectric keeps the two folders apart)
    ShadowEnvironment.setExternalStorageDirectory(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    MomentPostPhotoActivity post = Robolectric.buildActivity(MomentPostPhotoActivity.class, chosen(tab, "图片")).setup().get();
    MomentPictureActivity pictures = next(post, MomentPictureActivity.class);
    AlbumActivity album = next(pictures, AlbumActivity.class);
    // the phone holds no picture yet: the album says so and offers its camera
    View takePicture = album.findViewById(R.id.btn_camera_image);
    waitFor("the album's camera button", () -> takePicture != null && takePicture.isShown());
    tap(takePicture);
    CameraActivity camera = next(album, CameraActivity.class);
    Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    // the phone's camera app saves its picture where the album asked, through the album's file provider
    Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    assertEquals(app.getPackageName() + ".album.camera.provider", output.getAuthority());
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
    try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
      out.write(jpeg.toByteArray());
    }
    shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
    // back on the album, the photo taken shows ticked; 完成 (its tick in the title bar) hands it to the editor
    RecyclerView grid = album.findViewById(R.id.rv_content_list);
    waitFor("the photo after the camera's cell", () -> grid.isShown() && grid.getChildCount() == 2);
    assertTrue(((CheckBox) grid.getChildAt(1).findViewById(R.id.cb_album_check)).isChecked());
    album.findViewById(R.id.album_menu_finish).performClick();
    waitFor("the album to hand the photo over", album::isFinishing);
    Screens.tap(pictures.getWindow().getDecorView(), "下一步");
    List<?> picked = (List<?>) shadowOf(pictures).getResultIntent().getSerializableExtra("PIC_LIST");
    assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(new File(((MomentPic) picked.get(0)).appImgPath).toPath()));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aVideoMomentGoesUpWithItsFirstFrameAndShowsAtTheTopOfTheFeed() throws IOException {
    OssRoutes oss = OssRoutes.register(server, auth);
    File dir = RuntimeEnvironment.getApplication().getCacheDir();
    File clip = new File(dir, "waves.mp4");
    Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    File frame = new File(dir, "waves.jpg"); // the first frame, as the album's thumbnail task saves it
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", frame);
    // what the phone's media framework reads from the clip
    ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
    ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
    ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    Intent next = chosen(tab, "视频");
    assertEquals(MomentPostVideoActivity.class.getName(), next.getComponent().getClassName());
    MomentPostVideoActivity post = Robolectric.buildActivity(MomentPostVideoActivity.class, next).setup().get();
    pickInAlbum(post, clip.getPath(), frame.getPath());
    waitFor("the clip ready to post", () -> post.findViewById(R.id.image_post_video_play).isShown());
    waitFor("the clip's cover", () -> ((ImageView) post.findViewById(R.id.image)).getDrawable() != null);
    savePng(post, "moment-post-video");
    assertShows(post.findViewById(R.id.image_post_video_play));
    assertTrue(Screens.shows(post.getWindow().getDecorView(), "阅后即焚"));
    ((EditText) post.findViewById(R.id.moment_desc)).setText("海浪");
    Screens.tap(post.getWindow().getDecorView(), "发布");
    waitFor("the post screen to close", post::isFinishing);
    JsonObject video = moments.moments().get(0).body.getAsJsonObject("video");
    assertArrayEquals(Files.readAllBytes(clip.toPath()), oss.file(video.get("url").getAsString()));
    assertArrayEquals(Files.readAllBytes(frame.toPath()), oss.file(video.get("thumb").getAsString()));

    RecyclerView list = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("my video moment at the top of the feed", () -> list.getChildCount() > 0
        && Screens.shows(list.getChildAt(0), "海浪") && list.getChildAt(0).findViewById(R.id.frame_moment_video).isShown());
  }

  /**
   * 谁可以看: hidden from men and from a user picked by name, the post carries it; my moments' row shows its badge, which
   * opens who can't see it.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void whoCanSeeGoesWithThePostAndMyMomentsBadgeOpensIt() throws Exception {
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    MomentPostPhotoActivity post = openPostScreen(tab, null);
    tap(post.findViewById(R.id.btn_showto));
    MomentShowToActivity who = next(post, MomentShowToActivity.class);
    View screen = who.getWindow().getDecorView();
    waitFor("the picked users", () -> server.requests().contains("GET /api/moment/invisible") && Screens.shows(screen, "不给谁看"));
    Screens.tap(screen, "不给谁看");
    View men = who.findViewById(R.id.layout_hide_to).findViewById(R.id.btn_for_male);
    waitFor("the 不给谁看 panel open", () -> men.getHeight() > 0);
    Screens.tap(screen, "所有男士");
    // 指定用户: he registered on his phone and never opened 显摆; I search him by his name and pick him
    TestLogin.registeredElsewhere(auth, "13800000052", "MALE", "小明");
    Screens.tap(screen, "指定用户");
    MomentUserSearchActivity search = next(who, MomentUserSearchActivity.class);
    assertEquals(1, Screens.hints(search.getWindow().getDecorView(), "搜索用户"));
    EditText field = search.findViewById(R.id.edit_search);
    field.setText("小明");
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    RecyclerView found = search.findViewById(R.id.rv_user_list);
    waitForRow("him found", () -> found, "小明");
    tap(Screens.row(found, "小明"));
    RecyclerView picked = search.findViewById(R.id.rv_user_sel);
    waitFor("him picked", () -> picked.isShown() && picked.getChildCount() == 1 && Screens.shows(Screens.row(found, "小明"), "已选择")
        && ((android.widget.ImageView) picked.getChildAt(0).findViewById(R.id.icon)).getDrawable() != null);
    savePng(search, "moment-search-user");
    search.onBackPressed();
    shadowOf(who).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), null);
    waitFor("him under 指定用户", () -> Screens.shows(screen, "小明"));
    savePng(who, "moment-who-can-see");
    Screens.tap(screen, "完成");
    assertTrue(who.isFinishing());
    shadowOf(post).receiveResult(who.getIntent(), shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());
    assertEquals("除去 男士 指定ID", ((TextView) post.findViewById(R.id.tips_showto)).getText().toString());
    ((EditText) post.findViewById(R.id.moment_desc)).setText("不给男士看");
    Screens.tap(post.getWindow().getDecorView(), "发布");
    waitFor("the post screen to close", post::isFinishing);
    JsonObject mode = moments.moments().get(0).body.getAsJsonObject("openMode");
    assertEquals("target_invisible", mode.get("visibility").getAsString());
    assertTrue(mode.get("allMale").getAsBoolean());
    assertTrue(mode.get("inVisible").getAsBoolean());

    // 我的动态 (as the me tab opens it): the row's 部分可见 badge opens who can't see it
    MyMomentListActivity.Companion.launch(tab.requireActivity());
    MyMomentListActivity mine = next(tab.requireActivity(), MyMomentListActivity.class);
    View[] badge = new View[1];
    waitFor("my moment's badge", () -> (badge[0] = shownBadge(mine.getWindow().getDecorView())) != null);
    tap(badge[0]);
    MomentLookPermissionsActivity look = next(mine, MomentLookPermissionsActivity.class);
    waitFor("who can't see it", () -> Screens.shows(look.getWindow().getDecorView(), "所有男士")
        && Screens.shows(look.getWindow().getDecorView(), "小明"));
    assertFalse(Screens.shows(look.getWindow().getDecorView(), "所有女士"));
    savePng(look, "moment-look-permissions");
  }

  /** The shown 部分可见 badge of a moment row under root, or null. */
  private static View shownBadge(View root) {
    if (root.getId() == R.id.ll_moment_list_look_permission && root.isShown() && root.getWidth() > 0) return root;
    if (root instanceof android.view.ViewGroup)
      for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
        View found = shownBadge(((android.view.ViewGroup) root).getChildAt(i));
        if (found != null) return found;
      }
    return null;
  }

  /** 发布新显摆 from an alias card's menu, the interest list's tip or a chat's prompt: the moments tab opens its post screen. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void postingFromElsewhereOpensThePostScreenOnTheMomentsTab() {
    Application app = RuntimeEnvironment.getApplication();
    club.brivoza.app.club.ClubHost.currentFlow().openMomentUpload(app);
    club.brivoza.app.club.ui.MainTabActivity main = next(app, club.brivoza.app.club.ui.MainTabActivity.class);
    waitFor("the post chooser", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "图片"));
    Screens.tap(Screens.dialog(), "图片");
    MomentPostPhotoActivity post = next(main, MomentPostPhotoActivity.class);
    shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    assertShows(post.findViewById(R.id.moment_desc));
    savePng(post, "moment-post-from-elsewhere");
  }

  @Test
  public void aBlankPostIsRefusedOnThePhone() {
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    MomentPostPhotoActivity post = openPostScreen(tab, null);
    ((EditText) post.findViewById(R.id.moment_desc)).setText("   ");
    Screens.tap(post.getWindow().getDecorView(), "发布");
    assertEquals("不能交白卷哦", ShadowToast.getTextOfLatestToast());
    waitFor("a moment for a stray request", () -> true);
    assertFalse(server.requests().contains("POST /api/moment"));
    assertFalse(post.isFinishing());
  }

  /** 匿名发布 with the sweetness it takes: the alias the server draws goes with the post, whose row shows it, not my name. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aMomentPostedUnderAnAliasShowsTheAliasInTheFeedAndItsDetail() {
    PayRoutes pay = PayRoutes.register(server, auth);
    club.brivoza.app.pay.CandyAndVipTest.boughtCandies(pay, 101);
    MomentDetailTest.boughtSweetness(20);
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    MomentPostPhotoActivity post = openPostScreen(tab, null);
    waitFor("my sweetness", () -> server.requests().contains("GET /api/user/sweet/mine"));
    tap(post.findViewById(R.id.sb_switch));
    club.brivoza.app.moment.ui.activity.UseAliasDialogActivity ask = next(post, club.brivoza.app.moment.ui.activity.UseAliasDialogActivity.class);
    tap(ask.findViewById(R.id.tv__never_remind_again_confirm));
    shadowOf(post).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
    waitFor("the alias drawn", () -> server.requests().contains("POST /api/moment/alias/create"));
    waitFor("its toast", () -> "你已穿上马甲【路过的猫】".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(((CompoundButton) post.findViewById(R.id.sb_switch)).isChecked());
    ((EditText) post.findViewById(R.id.moment_desc)).setText("匿名说句话");
    Screens.tap(post.getWindow().getDecorView(), "发布");
    waitFor("the post screen to close", post::isFinishing);

    RecyclerView list = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("my moment under the alias", () -> list.getChildCount() > 0 && Screens.shows(list.getChildAt(0), "匿名说句话")
        && Screens.shows(list.getChildAt(0), "路过的猫"));
    assertFalse(Screens.shows(list.getChildAt(0), "u0051"));
    assertShows(list.getChildAt(0).findViewById(R.id.iv_moment_alias));
    waitFor("the avatar", () -> ((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.iv_moment_avatar)).getDrawable() != null);
    savePng(tab.requireActivity(), "moment-posted-under-alias");
    tap(Screens.row(list, "匿名说句话"));
    club.brivoza.app.moment.ui.activity.MomentDetailActivity detail =
        next(tab.requireActivity(), club.brivoza.app.moment.ui.activity.MomentDetailActivity.class);
    waitFor("the alias in the detail", () -> Screens.shows(detail.getWindow().getDecorView(), "路过的猫")
        && "已穿马甲".equals(((TextView) detail.findViewById(R.id.tv_moment_detail_fake_id)).getText().toString()));
    savePng(detail, "moment-detail-under-alias");

    // 我的显摆's tabs 全部, 公开 and 马甲: my alias moment under 全部 and 马甲, not under 公开
    MyMomentListActivity.Companion.launch(tab.requireActivity());
    MyMomentListActivity mine = next(tab.requireActivity(), MyMomentListActivity.class);
    List<androidx.fragment.app.Fragment> pages = new ArrayList<>();
    waitFor("the three tabs", () -> {
      pages.clear();
      mine.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyMomentListListFragment).forEach(pages::add);
      return pages.size() == 3;
    });
    for (androidx.fragment.app.Fragment page : pages) {
      String area = page.requireArguments().getString("MOMENT_AREA");
      waitFor(area + "'s list", () -> Screens.shows(page.requireView(), "open".equals(area) ? "你还没有发过显摆" : "匿名说句话"));
      assertEquals("open".equals(area), !Screens.shows(page.requireView(), "匿名说句话"));
    }
    Screens.tap(mine.findViewById(R.id.pt_moment_main_tab), "马甲");
    savePng(mine, "my-moments-alias-tab");
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void postingUnderAnAliasWithTooLittleSweetnessShowsTheGateInWords() {
    PayRoutes.register(server, auth);
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    MomentPostPhotoActivity post = openPostScreen(tab, null);
    waitFor("my sweetness", () -> server.requests().contains("GET /api/user/sweet/mine"));
    // 匿名发布 takes 20 sweetness; a new account has none
    tap(post.findViewById(R.id.sb_switch));
    UseAliasDialogActivity gate = next(post, UseAliasDialogActivity.class);
    assertEquals("甜蜜值不足", ((TextView) gate.findViewById(R.id.tv_use_alias_dialog_title)).getText().toString());
    assertEquals("使用马甲需要甜蜜值达到20，你现在的甜蜜值是0",
        ((TextView) gate.findViewById(R.id.tv_use_alias_dialog_tips)).getText().toString());
    for (int id : new int[] {R.id.tv_use_alias_dialog_my_sweet, R.id.tv_use_alias_dialog_recharge, R.id.tv_use_alias_dialog_cancel})
      assertShows(gate.findViewById(id));
    savePng(gate, "post_alias_gate");
    tap(gate.findViewById(R.id.tv_use_alias_dialog_cancel));
    assertTrue(gate.isFinishing());
    assertFalse(((CompoundButton) post.findViewById(R.id.sb_switch)).isChecked());
  }

  /** 我的显摆's 排序: 最早发布 lists my moments oldest first, 点赞最多 the most praised first; each pages on in its order. */
  @Test
  public void myMomentsComeInTheOrderPicked() throws Exception {
    String[] names = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸", "子"};
    List<MomentRoutes.Moment> posted = new ArrayList<>();
    for (String n : names) posted.add(moments.post(me, "显摆" + n));
    posted.get(2).praisers.add(TestLogin.registeredElsewhere(auth, "13800000053", "MALE", "小明").id);
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    MyMomentListActivity.Companion.launch(tab.requireActivity());
    MyMomentListActivity mine = next(tab.requireActivity(), MyMomentListActivity.class);
    RecyclerView[] list = new RecyclerView[1];
    waitFor("全部's list", () -> mine.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyMomentListListFragment
        && f.getView() != null && !List.of("open", "alias").contains(String.valueOf(f.requireArguments().getString("MOMENT_AREA"))))
        .map(f -> list[0] = f.requireView().findViewById(R.id.rv_moment_all_list)).findFirst().isPresent());
    for (String[] pick : new String[][] {{"最早发布", "甲乙丙丁戊己庚辛壬癸子"}, {"点赞最多", "丙子癸壬辛庚己戊丁乙甲"}}) {
      tap(mine.findViewById(R.id.ll_moment_list_order));
      waitFor("the order picker", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), pick[0]));
      Screens.tap(Screens.dialog(), pick[0]);
      waitFor(pick[0] + ": all eleven in that order", () -> pick[1].equals(shownInOrder(list[0], names)));
    }
  }

  /** The names of the moments (显摆甲...) the list's rows show, top to bottom. */
  private static String shownInOrder(RecyclerView list, String[] names) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < list.getChildCount(); i++)
      for (String n : names) if (Screens.shows(list.getChildAt(i), "显摆" + n)) b.append(n);
    return b.toString();
  }

  /** 公开评论 off on her moment: I see my own comment on it, not his. */
  @Test
  public void onAMomentWithPrivateCommentsISeeOnlyMyOwnComment() throws Exception {
    AuthRoutes.User her = TestLogin.registeredElsewhere(auth, "13800000054", "MALE", "小明");
    AuthRoutes.User him = TestLogin.registeredElsewhere(auth, "13800000055", "MALE", "小刚");
    MomentRoutes.Moment hers = moments.post(her, "悄悄评论我");
    hers.body.addProperty("commentStatus", "privacy");
    moments.comment(him, hers, "他的悄悄话");
    moments.comment(me, hers, "我的悄悄话");
    club.brivoza.app.moment.ui.activity.MomentDetailActivity detail = MomentDetailTest.openDetail("悄悄评论我");
    waitForRow("my comment", () -> MomentDetailTest.list(detail), "我的悄悄话");
    assertEquals(null, Screens.row(MomentDetailTest.list(detail), "他的悄悄话"));
  }

  /**
   * 谁可以看 and the blacklist in the feed: her moment kept from women, his who blocked me and his whom I blocked stay out
   * of it; hers shown to women alone and hers kept from the uncertified (I am certified) are in it.
   */
  @Test
  public void theFeedLeavesOutWhatWhoCanSeeOrABlockKeepsFromMe() throws Exception {
    AuthRoutes.User her = TestLogin.registeredElsewhere(auth, "13800000056", "FEMALE", "小红");
    AuthRoutes.User him = TestLogin.registeredElsewhere(auth, "13800000057", "MALE", "小刚");
    AuthRoutes.User other = TestLogin.registeredElsewhere(auth, "13800000058", "MALE", "小强");
    String[][] modes = {{"不给女士看", "target_invisible", "allFemale"}, {"不给未认证的看", "target_invisible", "noCerts"},
        {"只给女士看", "target_visible", "allFemale"}};
    for (String[] m : modes)
      moments.post(her, m[0]).body.add("openMode", JsonParser.parseString("{\"visibility\":\"" + m[1] + "\",\"" + m[2] + "\":true}"));
    moments.post(him, "他拉黑了我");
    moments.post(other, "我拉黑了他");
    String token = TestLogin.token(him);
    TestLogin.call("POST", "/api/black/user?targetId=" + me.id + "&opType=add", token, null);
    boolean[] blocked = new boolean[1];
    UserModule.sharedController().updateBlack("add", String.valueOf(other.id), new ApiCallback<com.ch.base.net.result.CommonResult>() {
      @Override
      public void onSuccess(com.ch.base.net.result.CommonResult r) {
        blocked[0] = true;
      }
    });
    waitFor("my block", () -> blocked[0]);
    RecyclerView feed = MomentFeedTest.list(MomentFeedTest.page(MomentFeedTest.openFeed()));
    waitFor("her moments for women and for the certified", () -> Screens.row(feed, "只给女士看") != null && Screens.row(feed, "不给未认证的看") != null);
    for (String gone : new String[] {"不给女士看", "他拉黑了我", "我拉黑了他"}) assertEquals(gone, null, Screens.row(feed, gone));
  }

  /**
   * 实拍 a video: the camera, its recording stopped, opens the edit screen on its clip (as its openEditActivity does); the
   * clip plays under 返回 / 剪辑 / 确定, and 确定 hands it back with its size to the camera, which hands it to the post
   * screen; posted, it keeps that size and shows wide.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aVideoTakenWithLiveCaptureIsPostedWithItsSize() throws IOException {
    OssRoutes.register(server, auth);
    String clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "taken.mp4").getPath();
    Files.write(new File(clip).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    // what the phone's media framework reads from the clip: 3 s long, its first frame 320x240
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
    ShadowMediaMetadataRetriever.addFrame(clip, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    MomentSquareFragment tab = mainMomentsTab();
    SGCaptureActivity camera = Robolectric.buildActivity(SGCaptureActivity.class, chosen(tab, "实拍", "马上开始")).get();
    Intent edit = new Intent(camera, SGCaptureEditActivity.class).putExtra("video_path", clip)
        .putExtra("requestCode", SGCaptureActivity.REQUEST_CODE_LIVE_VIDEO);
    camera.startActivityForResult(edit, SGCaptureActivity.REQUEST_CODE_LIVE_VIDEO);
    SGCaptureEditActivity editor = next(camera, SGCaptureEditActivity.class);
    // the phone gives the video its surface, and it plays
    SurfaceView player = editor.findViewById(R.id.video_player_view);
    for (SurfaceHolder.Callback c : shadowOf(player).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(player.getHolder());
    savePng(editor, "video-edit");
    assertShows(editor.findViewById(R.id.btn_back));
    assertShows(editor.findViewById(R.id.btn_cut));
    tap(editor.findViewById(R.id.btn_confirm));
    waitFor("the edit screen to hand the clip back", editor::isFinishing);
    shadowOf(camera).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    MomentPostVideoActivity post = next(tab.requireActivity(), MomentPostVideoActivity.class);
    Screens.tap(post.getWindow().getDecorView(), "发布");
    waitFor("the post screen to close", post::isFinishing);
    JsonObject video = moments.moments().get(0).body.getAsJsonObject("video");
    assertEquals(320, video.get("imageWidth").getAsInt());
    assertEquals(240, video.get("imageHeight").getAsInt());
    RecyclerView list = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("my video at the top of the feed", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.frame_moment_video).isShown());
    View frame = list.getChildAt(0).findViewById(R.id.frame_moment_video);
    savePng(list.getChildAt(0), "moment-live-video-row");
    assertTrue(frame.getWidth() + "x" + frame.getHeight(), frame.getWidth() > frame.getHeight());
  }
}
