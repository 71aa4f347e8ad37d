package club.brivoza.app.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.moment.ui.activity.TopicMomentActivity;
import club.brivoza.app.moment.ui.fragment.MomentSquareFragment;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.MomentRoutes;
import org.junit.Before;
import org.junit.Test;

/** A topic named in a moment opens the topic's own moments. */
public class TopicMomentTest extends MomentTestBase {
  AuthRoutes.User other;

  @Before
  public void aTopicWithAMoment() {
    other = TestLogin.loggedIn(auth, "13800000061", "FEMALE");
    TestLogin.loggedIn(auth, "13800000062", "MALE");
    launchedFromTheIcon();
  }

  @Test
  public void aTopicInAMomentOpensTheTopicScreenWithOnlyItsMoments() {
    MomentRoutes.Coterie outdoors = moments.coterie(other, "户外");
    moments.post(other, "#户外# 周末去爬山", outdoors);
    moments.post(other, "今天吃火锅");
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    RecyclerView feed = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("the topic moment", () -> Screens.row(feed, "周末去爬山") != null);

    // the person taps the highlighted #户外# in the text
    TextView text = Screens.texts(Screens.row(feed, "周末去爬山"), "#户外#").get(0);
    ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, 4, ClickableSpan.class);
    assertEquals(1, spans.length);
    spans[0].onClick(text);
    TopicMomentActivity topic = next(tab.requireActivity(), TopicMomentActivity.class);
    assertTrue(Screens.shows(topic.getWindow().getDecorView(), "#户外#"));
    // the config's area tabs
    waitFor("the area tabs", () -> Screens.shows(topic.getWindow().getDecorView(), "热门"));
    waitForRow("the topic's moment", () -> topic.findViewById(R.id.rv_moment_all_list), "周末去爬山");
    View page = topic.findViewById(R.id.rv_moment_all_list);
    // the tabs above the list, and a way back
    assertTrue(Screens.top(topic.findViewById(R.id.pt_group_moment_tab)) < Screens.top(page));
    assertTrue(Screens.shows(topic.getWindow().getDecorView(), "返回"));
    assertNull(Screens.row((RecyclerView) page, "今天吃火锅"));
    assertTrue(server.requests().contains("GET /api/moment/list"));
    // 分享: a topic without an icon shares the app's own topic mark; the sheet offers SUGAR好友
    tap(topic.findViewById(R.id.iv_topic_moment_header_share));
    assertTrue(Screens.shows(Screens.dialog(), "SUGAR好友"));
  }
}
