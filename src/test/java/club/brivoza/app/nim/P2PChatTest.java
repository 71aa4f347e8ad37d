package club.brivoza.app.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum;
import club.brivoza.app.session.SessionCallback;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.model.result.UserTokenResult;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.ui.activity.NewUserDetailActivity;
import club.brivoza.app.utils.ChatCheckUtil;
import club.brivoza.app.utils.UserProfile;
import club.brivoza.stub.server.AuthRoutes;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.obvatra.nim.session.SessionHelper;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * J20: a private chat: the app logs in to IM with the token of /api/im/token; starting a chat with a user passes
 * ChatCheckUtil's checks (a bound phone, /api/user/canChat, /api/user/chat/enter) and opens it through
 * SessionHelper.startP2PSession; a text sent there reaches the IM server and a reply shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P2PChatTest extends ChatTestBase {

  /** The chat check of a screen that shows the user (not VIP, not an alias), as the wish screens make it. */
  private static void startChat(Activity screen, AuthRoutes.User with, boolean[] started) {
    UserProfile profile = new UserProfile(false, false, String.valueOf(with.id), null, "u" + with.phone.substring(7), "female", null);
    ChatCheckUtil.Companion.getInstance().checkChatPermission(profile, ChatTypeEnum.common, screen, new ChatCheckUtil.ChatCheckListener() {
      @Override
      public void onChatStarted(boolean isWish) {
        started[0] = true;
      }

      @Override
      public void onRejected() {}
    });
  }

  @Test
  public void aChatPassingTheChecksOpensAndTextsGoBothWays() {
    AuthRoutes.User peer = loggedInWithIm("13800000201", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000202", "MALE");
    Activity screen = open(Activity.class, null);
    boolean[] started = {false};
    startChat(screen, peer, started);

    P2PMessageActivity chatScreen = open(P2PMessageActivity.class, nextStarted(screen, P2PMessageActivity.class));
    assertTrue(started[0]);
    assertEquals(me.id + "|" + peer.id + "|common", chat.entered().get(0));
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    ((EditText) chatScreen.findViewById(R.id.editTextMessage)).setText("你好呀");
    tap(chatScreen.findViewById(R.id.buttonSendMessage));
    waitFor("the text on the IM server", () -> im.messages().stream().anyMatch(m -> "你好呀".equals(str(m, "content"))));
    JsonObject sent = im.messages().get(im.messages().size() - 1);
    assertEquals(String.valueOf(me.id), str(sent, "from"));
    assertEquals(String.valueOf(peer.id), str(sent, "to"));
    assertTrue(shownTexts(list).contains("你好呀"));
    View mine = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_content);
    assertEquals("my text sits on the right", ((View) mine.getParent()).getWidth(), mine.getRight());

    im.sendText(String.valueOf(peer.id), String.valueOf(me.id), false, "你好");
    waitFor("the reply", () -> shownTexts(list).contains("你好"));
    assertEquals(String.valueOf(peer.id), lastMessageIn(list).getFromAccount());
    savePng(chatScreen, "chat-p2p");
  }

  /** J34: a burn-after-reading picture another user sent waits, unburnt, to be seen when the chat opens. */
  @Test
  public void aBurnPictureReceivedBeforeTheChatOpensWaitsToBeSeen() {
    AuthRoutes.User peer = loggedInWithIm("13800000207", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000208", "MALE");
    String peerId = String.valueOf(peer.id);
    // the burn picture message the sender's app sends (FireImageAttachment, custom type 16)
    im.sendCustom(peerId, String.valueOf(me.id), false,
        "{\"type\":16,\"data\":{\"id\":\"pic9\",\"url\":\"http://127.0.0.1:1/pic9.jpg\",\"furUrl\":\"http://127.0.0.1:1/pic9_fur.jpg\"}}");
    waitFor("the picture", () -> NIMClient.getService(MsgService.class).queryRecentContact(peerId, SessionTypeEnum.P2P) != null);

    Application app = RuntimeEnvironment.getApplication();
    SessionHelper.startP2PSession(app, peerId);
    P2PMessageActivity chatScreen = next(app, P2PMessageActivity.class);
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    waitFor("the picture's row", () -> !texts(list, R.id.message_item_fire_text).isEmpty());
    assertEquals(List.of("阅后即焚照片"), texts(list, R.id.message_item_fire_text));
    savePng(chatScreen, "chat-burn-picture");
  }

  @Test
  public void aTextSentWhileIWasLoggedOutArrivesWhenILogIn() {
    AuthRoutes.User peer = loggedInWithIm("13800000205", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000206", "MALE");
    logOut();
    im.sendText(String.valueOf(peer.id), String.valueOf(me.id), false, "你在吗");
    long imLogIns = server.requests().stream().filter("POST /stub-im/login"::equals).count();
    SessionComponent.getSessionManager().login("captcha", me.phone, TestLogin.PASSWORD, "86", new SessionCallback<UserTokenResult>() {
      @Override
      public void handleOtherFailure(APIStatus status) {
        throw new AssertionError(status.getMessage());
      }
    });
    waitFor("my IM log-in", () -> server.requests().stream().filter("POST /stub-im/login"::equals).count() > imLogIns
        && String.valueOf(me.id).equals(NimUIKit.getAccount()));
    Activity screen = open(Activity.class, null);
    startChat(screen, peer, new boolean[1]);
    P2PMessageActivity chatScreen = open(P2PMessageActivity.class, nextStarted(screen, P2PMessageActivity.class));
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    waitFor("the text she sent while I was away", () -> shownTexts(list).contains("你在吗"));
  }

  @Test
  public void aUserWhoBlockedYouRefusesTheChatWithTheServersReason() {
    AuthRoutes.User me = loggedInWithIm("13800000203", "MALE");
    AuthRoutes.User peer = loggedInWithIm("13800000204", "FEMALE");
    // she blocks him from her phone
    Object[] done = {null};
    UserModule.sharedController().updateBlack("add", String.valueOf(me.id), new ApiCallback<CommonResult>() {
      @Override
      public void onSuccess(CommonResult result) {
        done[0] = "blocked";
      }

      @Override
      public void onFailed(APIStatus status) {
        done[0] = status;
      }
    });
    waitFor("the block", () -> done[0] != null);
    assertEquals("blocked", done[0]);
    // he logs in again on his
    SessionComponent.getSessionManager().login("captcha", me.phone, TestLogin.PASSWORD, "86", new SessionCallback<UserTokenResult>() {
      @Override
      public void handleOtherFailure(APIStatus status) {
        throw new AssertionError(status.getMessage());
      }
    });
    waitFor("his IM log-in", () -> String.valueOf(me.id).equals(NimUIKit.getAccount()));
    Activity screen = open(Activity.class, null);
    boolean[] started = {false};
    startChat(screen, peer, started);

    waitFor("the refusal", () -> "对方已将你拉黑".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(chat.entered().isEmpty());
    assertNull(shadowOf(screen).getNextStartedActivity());
    assertEquals(false, started[0]);
  }

  // issue 36: what a person taps in a private chat besides its texts (her avatar, the app's tip bar)

  /** The server's tip for private chats shows under the title and closes; her avatar on her text opens her profile. */
  @Test
  public void theServersTipShowsUnderTheTitleAndHerAvatarOpensHerProfile() {
    JsonObject tip = new JsonObject();
    tip.addProperty("tips", "多聊聊共同爱好，更容易收到回复");
    tip.addProperty("warn", "聊天技巧");
    tip.addProperty("url", "http://127.0.0.1:1/chat-tips");
    JsonArray tips = new JsonArray();
    tips.add(tip);
    config.msgTips.add("im_p2p", tips);
    AuthRoutes.User peer = loggedInWithIm("13800000231", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000232", "MALE");
    String peerId = String.valueOf(peer.id);
    im.sendText(peerId, String.valueOf(me.id), false, "看看我的资料");
    waitFor("her text", () -> NIMClient.getService(MsgService.class).queryRecentContact(peerId, SessionTypeEnum.P2P) != null);
    Application app = RuntimeEnvironment.getApplication();
    SessionHelper.startP2PSession(app, peerId);
    P2PMessageActivity chatScreen = next(app, P2PMessageActivity.class);

    TextView tipText = chatScreen.findViewById(R.id.tv_p2p_tip);
    waitFor("the tip bar", tipText::isShown);
    assertEquals("多聊聊共同爱好，更容易收到回复", tipText.getText().toString());
    assertShows(chatScreen.findViewById(R.id.btn_p2p_tip));
    assertEquals("聊天技巧", ((TextView) chatScreen.findViewById(R.id.btn_p2p_tip)).getText().toString());
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    waitFor("her text in the chat", () -> shownTexts(list).contains("看看我的资料"));
    savePng(chatScreen, "chat-p2p-tip");
    tap(chatScreen.findViewById(R.id.close_p2p_tip));
    assertFalse(tipText.isShown());

    tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_portrait_left));
    Intent profile = nextStarted(chatScreen, NewUserDetailActivity.class);
    assertEquals(peerId, profile.getStringExtra("INTENT_ID"));
  }
}
