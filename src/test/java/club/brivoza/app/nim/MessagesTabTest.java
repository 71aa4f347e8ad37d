package club.brivoza.app.nim;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.MsgRoutes;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * J23: the messages tab of the main screen (NewMsgFragment): the chats with their last message and unread count, and
 * the system messages by group with their unread counts (/api/msg/unread).
 */
public class MessagesTabTest extends ChatTestBase {
  private MsgRoutes msgs;

  @Before
  public void msgRoutes() {
    msgs = MsgRoutes.register(server, auth);
  }

  @Test
  public void theTabListsChatsAndSystemMessagesWithTheirUnreadCounts() {
    AuthRoutes.User peer = loggedInWithIm("13800000231", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000232", "MALE");
    String peerId = String.valueOf(peer.id);
    im.sendText(peerId, String.valueOf(me.id), false, "在吗");
    im.sendText(peerId, String.valueOf(me.id), false, "周末有空吗");
    waitFor("the messages", () -> {
      RecentContact r = NIMClient.getService(MsgService.class).queryRecentContact(peerId, SessionTypeEnum.P2P);
      return r != null && r.getUnreadCount() == 2;
    });
    msgs.send(me, "about_praise", "赞", "u0231 赞了你的照片");
    msgs.send(me, "about_praise", "赞", "u0231 赞了你的动态");

    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG);
    MainTabActivity main = open(MainTabActivity.class, intent);

    RecyclerView chats = main.findViewById(R.id.recycler_view);
    waitFor("the chat row", () -> texts(chats, R.id.tv_message).contains("周末有空吗"));
    assertEquals(List.of("2"), texts(chats, R.id.unread_number_tip));

    RecyclerView groups = main.findViewById(R.id.dh_unread_group);
    waitFor("the system messages", () -> texts(groups, R.id.msg_groupName).contains("赞"));
    assertEquals(List.of("2"), texts(groups, R.id.msg_count));
    assertEquals(List.of("u0231 赞了你的动态"), texts(groups, R.id.msg_msgtext));
  }

  @Test
  public void aChatReadFromTheTabStaysOneRow() {
    AuthRoutes.User peer = loggedInWithIm("13800000233", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000234", "MALE");
    im.sendText(String.valueOf(peer.id), String.valueOf(me.id), false, "明天见");
    Application app = RuntimeEnvironment.getApplication();
    MainTabActivity main = open(MainTabActivity.class,
        new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    RecyclerView chats = main.findViewById(R.id.recycler_view);
    waitFor("the chat row", () -> texts(chats, R.id.tv_message).contains("明天见"));

    // the chat is opened (as the row's tap opens it) and read
    NimUIKit.startP2PSessionFromContacts(main, String.valueOf(peer.id));
    next(main, P2PMessageActivity.class);
    waitFor("the chat read", () -> texts(chats, R.id.unread_number_tip).isEmpty());
    assertEquals(List.of("明天见"), texts(chats, R.id.tv_message));
  }
}
