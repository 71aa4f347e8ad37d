package club.brivoza.app.moment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.moment.ui.activity.MomentPictureActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostPhotoActivity;
import club.brivoza.app.moment.ui.fragment.MomentSquareFragment;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.OssRoutes;
import com.ch.base.net.ApiCallback;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.ui.AlbumActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J14: posting a moment (text, a photo) from the moments tab's post button; it shows at the top of the feed. */
public class MomentPostTest extends MomentTestBase {
  AuthRoutes.User me;

  @Before
  public void aCertifiedUser() {
    // a phone starts each run in a new process with no user loaded; here the last test's (certified) user stays in
    // UserManager's static cache, and certified() would take it for the reloaded one
    UserModule.sharedController().clearUser();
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
    RecyclerView list = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("the empty feed's post button", () -> Screens.shows(list, "发显摆"));
    Screens.tap(list, "发显摆");
    waitFor("the post chooser", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "图片"));
    Screens.tap(Screens.dialog(), "图片");
    Activity host = tab.requireActivity();
    Intent[] next = new Intent[1];
    waitFor("the post screen", () -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
    assertEquals(MomentPostPhotoActivity.class.getName(), next[0].getComponent().getClassName());
    MomentPostPhotoActivity post = Robolectric.buildActivity(MomentPostPhotoActivity.class, next[0]).setup().get();
    Intent editor = shadowOf(post).getNextStartedActivity();
    assertEquals(MomentPictureActivity.class.getName(), editor.getComponent().getClassName());
    if (photo == null) {
      shadowOf(post).receiveResult(editor, Activity.RESULT_CANCELED, null);
      return post;
    }
    MomentPictureActivity pictures = Robolectric.buildActivity(MomentPictureActivity.class, editor).setup().get();
    Intent[] album = new Intent[1];
    waitFor("the album", () -> (album[0] = shadowOf(pictures).getNextStartedActivity()) != null);
    assertEquals(AlbumActivity.class.getName(), album[0].getComponent().getClassName());
    AlbumFile picked = new AlbumFile();
    picked.setPath(photo.getPath());
    picked.setMediaType(AlbumFile.TYPE_IMAGE);
    AlbumActivity.sResult.onAction(album[0].getIntExtra("KEY_INPUT_REQUEST_CODE", 0), new ArrayList<>(List.of(picked)));
    Screens.tap(pictures.getWindow().getDecorView(), "下一步");
    assertTrue(pictures.isFinishing());
    shadowOf(post).receiveResult(editor, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
    return post;
  }

  @Test
  public void aTextMomentPostedFromTheTabReachesTheServerAndShowsAtTheTopOfTheFeed() {
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    MomentPostPhotoActivity post = openPostScreen(tab, null);
    ((EditText) post.findViewById(R.id.moment_desc)).setText("第一次发显摆");
    Screens.tap(post.getWindow().getDecorView(), "发布");
    // the screen closes when the server's answer is in (its toast shown and the feed told to refresh before)
    waitFor("the post screen to close", post::isFinishing);
    assertTrue(ShadowToast.showedToast("发布成功"));
    MomentRoutes.Moment m = moments.moments().get(0);
    assertEquals("第一次发显摆", m.body.get("desc").getAsString());
    assertEquals(me.id, m.author.id);

    RecyclerView list = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("my moment at the top of the feed", () -> list.getChildCount() > 0 && Screens.shows(list.getChildAt(0), "第一次发显摆"));
  }

  @Test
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
}
