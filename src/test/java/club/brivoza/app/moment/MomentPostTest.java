package club.brivoza.app.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.ch.base.net.ApiCallback;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J14: posting a moment from the moments tab's post button; it shows at the top of the feed. */
public class MomentPostTest extends MomentTestBase {
  AuthRoutes.User me;

  @Before
  public void aCertifiedUser() {
    me = TestLogin.loggedIn(auth, "13800000051", "FEMALE");
    // a certified account may post more than once a day
    certified(me);
    launchedFromTheIcon();
  }

  /** From the empty feed's post button through the chooser ("图片") to the post screen, the picker closed unused. */
  MomentPostPhotoActivity openPostScreen(MomentSquareFragment tab) {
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
    // the screen opens the picture picker first; the person backs out of it without a picture
    Intent picker = shadowOf(post).getNextStartedActivity();
    assertEquals(MomentPictureActivity.class.getName(), picker.getComponent().getClassName());
    shadowOf(post).receiveResult(picker, Activity.RESULT_CANCELED, null);
    return post;
  }

  @Test
  public void aTextMomentPostedFromTheTabReachesTheServerAndShowsAtTheTopOfTheFeed() {
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    MomentPostPhotoActivity post = openPostScreen(tab);
    ((EditText) post.findViewById(R.id.moment_desc)).setText("第一次发显摆");
    Screens.tap(post.getWindow().getDecorView(), "发布");
    waitFor("the moment on the server", () -> moments.moments().size() == 1);
    MomentRoutes.Moment m = moments.moments().get(0);
    assertEquals("第一次发显摆", m.body.get("desc").getAsString());
    assertEquals(me.id, m.author.id);
    assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    waitFor("the post screen to close", post::isFinishing);

    RecyclerView list = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("my moment at the top of the feed", () -> list.getChildCount() > 0 && Screens.shows(list.getChildAt(0), "第一次发显摆"));
  }

  @Test
  public void aBlankPostIsRefusedOnThePhone() {
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    MomentPostPhotoActivity post = openPostScreen(tab);
    ((EditText) post.findViewById(R.id.moment_desc)).setText("   ");
    Screens.tap(post.getWindow().getDecorView(), "发布");
    assertEquals("不能交白卷哦", ShadowToast.getTextOfLatestToast());
    waitFor("a moment for a stray request", () -> true);
    assertFalse(server.requests().contains("POST /api/moment"));
    assertFalse(post.isFinishing());
  }
}
