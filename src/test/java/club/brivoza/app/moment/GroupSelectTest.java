package club.brivoza.app.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.moment.ui.activity.MomentPictureActivity;
import club.brivoza.app.moment.ui.activity.SelectTheGroupBelongsActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostPhotoActivity;
import club.brivoza.app.moment.ui.fragment.MomentSquareFragment;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.MomentRoutes;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Groups: the post screen's group picker lists my groups and recommended ones; a group searched for and not found is created. */
public class GroupSelectTest extends MomentTestBase {

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void myGroupsRecommendedGroupsAndAGroupCreatedFromTheSearch() {
    AuthRoutes.User other = TestLogin.loggedIn(auth, "13800000081", "FEMALE");
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000082", "MALE");
    certified(me);
    launchedFromTheIcon();
    moments.coterie(me, "读书会");
    moments.coterie(other, "户外");
    moments.coterie(other, "摄影爱好者");

    // the empty feed's post button, the chooser's "图片", the post screen (its picture picker closed unused)
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    RecyclerView feed = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("the empty feed's post button", () -> Screens.shows(feed, "发显摆"));
    Screens.tap(feed, "发显摆");
    waitFor("the post chooser", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "图片"));
    Screens.tap(Screens.dialog(), "图片");
    MomentPostPhotoActivity post = next(tab.requireActivity(), MomentPostPhotoActivity.class);
    Intent picker = shadowOf(post).getNextStartedActivity();
    assertEquals(MomentPictureActivity.class.getName(), picker.getComponent().getClassName());
    shadowOf(post).receiveResult(picker, Activity.RESULT_CANCELED, null);

    tap(post.findViewById(R.id.btn_my_group));
    Intent pick = next(post);
    SelectTheGroupBelongsActivity groups = Robolectric.buildActivity(SelectTheGroupBelongsActivity.class, pick).setup().get();
    View screen = groups.getWindow().getDecorView();
    waitFor("my group and a recommended one", () -> Screens.shows(screen, "读书会") && Screens.shows(screen, "户外"));
    assertTrue("the title above its groups",
        Screens.top(Screens.texts(screen, "推荐贴圈").get(0)) < Screens.top(Screens.texts(screen, "户外").get(0)));
    // the recommended groups' chips apart, my own groups off the left edge
    TextView outdoors = Screens.texts(screen, "户外").get(0);
    TextView photos = Screens.texts(screen, "摄影爱好者").get(0);
    assertTrue("a gap between two chips", Math.max(outdoors.getLeft(), photos.getLeft()) > Math.min(outdoors.getRight(), photos.getRight()));
    int[] mine = new int[2];
    Screens.texts(screen, "读书会").get(0).getLocationOnScreen(mine);
    assertTrue("my group off the left edge", mine[0] > 0);
    assertTrue("the hint under the last row", Screens.shows(screen, groups.getString(R.string.group_join_hint)));
    savePng(groups, "group-picker");

    Screens.tap(screen, "搜索圈子");
    waitFor("the search field", () -> groups.findViewById(R.id.et_post_select_group_seach_input).isShown());
    ((EditText) groups.findViewById(R.id.et_post_select_group_seach_input)).setText("露营");
    waitFor("the offer to create it", () -> Screens.shows(screen, "点击自动创建"));
    Screens.tap(screen, "点击自动创建");
    waitFor("the group on the server", () -> moments.coteries().stream().anyMatch(c -> c.name.equals("露营")));
    MomentRoutes.Coterie camping = moments.coteries().stream().filter(c -> c.name.equals("露营")).findFirst().get();
    assertTrue(camping.members.contains(me.id));

    // the picker closes with the new group, and the post screen shows it
    waitFor("the picker closed", groups::isFinishing);
    shadowOf(post).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
    assertTrue(Screens.shows(post.getWindow().getDecorView(), "露营"));
    // a tag, not a bar across the row
    waitFor("the group's tag", () -> post.findViewById(R.id.moment_group).getWidth() < post.findViewById(R.id.btn_my_group).getWidth() / 2);

    // a few words posted into it
    ((EditText) post.findViewById(R.id.moment_desc)).setText("第一次露营");
    tap(post.findViewById(R.id.titlebar_right_tv));
    waitFor("the moment in the group", () -> moments.moments().stream().anyMatch(m -> m.coterieIds.contains(camping.id)));
  }
}
