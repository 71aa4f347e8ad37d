package club.brivoza.app.nim;

import static club.brivoza.app.user.ui.activity.UserScreens.tapInDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.moment.ui.activity.ForwardToUser;
import club.brivoza.app.common.fireimage.SGBurnImageActivity;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.nim.fire.FireWatchListActivity;
import club.brivoza.app.nim.greet.GreetInitChecker;
import club.brivoza.app.nim.ui.activity.GreetRecentContactsActivity;
import club.brivoza.app.nim.ui.activity.IMPlayVideoActivity;
import club.brivoza.app.nim.ui.activity.SmileyEditActivity;
import club.brivoza.app.session.UserTokenStore;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.ui.activity.NewUserDetailActivity;
import club.brivoza.app.utils.ChatCheckUtil;
import club.brivoza.app.utils.UserProfile;
import club.brivoza.stub.server.ApiServer;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.OssRoutes;
import club.brivoza.stub.server.TeamRoutes;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.webview.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.emoji.SmileyManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.obvatra.nim.location.activity.LocationAmapActivity;
import com.obvatra.nim.location.model.NimLocation;
import com.obvatra.nim.session.SessionHelper;
import com.obvatra.nim.session.viewholder.MsgViewHolderFireImage;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * A private chat: the app logs in to IM with the token of /api/im/token; starting a chat with a user passes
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

    // the title bar's 更多: 加入黑名单, confirmed, blocks her on the server, and the chat says so
    openMore(chatScreen, "chat-p2p-bar");
    tapInDialog("加入黑名单");
    tapInDialog("确定");
    waitFor("the block on the server", () -> users.isBlocked(me, peer));
    waitFor("the tip", () -> texts(list, R.id.message_item_notification_label).contains("你已拉黑对方并拒收消息"));
    savePng(chatScreen, "chat-p2p-blocked");
    // the IM server holds it too (my phone learns it), so the entry lifts it, there and on the server
    waitFor("the block in my IM", () -> NIMClient.getService(FriendService.class).isInBlackList(String.valueOf(peer.id)));
    openMore(chatScreen, "chat-p2p-bar-blocked");
    tapInDialog("移出黑名单");
    waitFor("the lift's tip", () -> texts(list, R.id.message_item_notification_label).contains("你将对方移出黑名单"));
    assertFalse(users.isBlocked(me, peer));
  }

  /** The chat's place picker: 发送 right after the phone's first fix (its address known) hands that place to the chat. */
  @Test
  public void thePlaceAtTheFirstFixIsSent() {
    Activity screen = open(Activity.class, null);
    String[] sent = {null};
    // as the chat's location action asks for it
    NimUIKit.getLocationProvider().requestLocation(screen, (longitude, latitude, address) -> sent[0] = latitude + "," + longitude + " " + address);
    LocationAmapActivity picker = open(LocationAmapActivity.class, nextStarted(screen, LocationAmapActivity.class));
    NimLocation fix = new NimLocation(31.23, 121.47);
    fix.setAddrStr("上海市黄浦区人民大道200号");
    picker.onLocationChanged(fix); // as the phone's location hands it over, with the address its geocoder found
    tap(picker.findViewById(R.id.titlebar_right_tv));
    assertTrue(picker.isFinishing());
    assertEquals("31.23,121.47 我的位置", sent[0]);
  }

  /** A burn-after-reading picture another user sent waits, unburnt, to be seen when the chat opens. */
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
    View picture = list.findViewById(R.id.message_item_thumb_thumbnail);
    assertEquals(MsgViewHolderFireImage.getImageEdge(), picture.getHeight());
    assertTrue("the label lies on the picture", within(list.findViewById(R.id.message_item_fire_text), picture));
  }

  /** A burn picture for several viewers (FirePostActivity's type 1) offers the list of who viewed it, with their count and names. */
  @Test
  public void aBurnPictureForSeveralViewersCountsWhoViewedIt() throws Exception {
    AuthRoutes.User peer = loggedInWithIm("13800000211", "FEMALE");
    // the picture she made on her phone (FirePostActivity: for 3 viewers; uploaded first), then its message to me
    OssRoutes.register(server, auth);
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic11.png");
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
    String url = uploaded(EnumUploadAliyunType.IM_FIRE, photo);
    JsonObject made = new JsonObject();
    made.addProperty("type", 1);
    made.addProperty("allowUserCount", 3);
    made.addProperty("url", url);
    JsonObject pic = JsonParser.parseString(TestLogin.call("POST", "/api/im/picture/create", UserTokenStore.loadToken().token, made).body())
        .getAsJsonObject();
    AuthRoutes.User me = loggedInWithIm("13800000212", "MALE");
    String peerId = String.valueOf(peer.id);
    im.sendCustom(peerId, String.valueOf(me.id), false, "{\"type\":16,\"data\":" + pic + "}");
    // another user she sent it to viewed it on his phone
    AuthRoutes.User other = TestLogin.registeredElsewhere(auth, "13800000213", "MALE", "小明");
    String token = TestLogin.token(other);
    TestLogin.call("PUT", "/api/im/picture/fire?id=" + str(pic, "id"), token, null);

    P2PMessageActivity chatScreen = openChatWith(peerId);
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    waitFor("the picture's row", () -> !texts(list, R.id.message_item_fire_text).isEmpty());
    tap(row(list, R.id.message_item_fire_text, "阅后即焚照片").findViewById(R.id.message_item_content));
    SGBurnImageActivity viewer = next(chatScreen, SGBurnImageActivity.class);
    waitFor("its viewers' button", () -> viewer.findViewById(R.id.btn_viewerlist).isShown());
    tap(viewer.findViewById(R.id.btn_viewerlist));
    FireWatchListActivity watchers = next(viewer, FireWatchListActivity.class);
    TextView count = watchers.findViewById(R.id.tv_fire_watch_title);
    waitFor("who viewed it", () -> "1/3 人已看".contentEquals(count.getText()));
    RecyclerView viewers = watchers.findViewById(R.id.rv_watchers);
    waitFor("his name in the list", () -> texts(viewers, R.id.user_name).contains("小明") && viewers.isShown());
    savePng(watchers, "chat-burn-picture-viewers");
  }

  /** 更多 -> 阅后即焚 uploads the picked picture, the server makes its item, and she sees it once, while held. */
  @Test
  public void aPictureSentThroughBurnAfterReadingShowsToHerOnceAndBurns() throws IOException {
    OssRoutes oss = OssRoutes.register(server, auth);
    AuthRoutes.User her = loggedInWithIm("13800000221", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000222", "MALE");
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
    BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 80; x++) for (int y = 0; y < 60; y++) image.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? 0xFFC800 : 0);
    ImageIO.write(image, "png", photo);
    P2PMessageActivity chatScreen = openChatWith(String.valueOf(her.id));
    tap(chatScreen.findViewById(R.id.buttonMoreFuntionInText));
    tap(action(chatScreen.findViewById(R.id.actionsLayout), "阅后即焚"));
    ShadowActivity.IntentForResult pick = shadowOf(chatScreen).getNextStartedActivityForResult();
    shadowOf(chatScreen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    waitFor("my burn picture's row", () -> texts(list, R.id.message_item_fire_text).contains("阅后即焚照片"));
    savePng(chatScreen, "chat-burn-picture-sent");
    // the message carries the item the server made from the uploaded picture
    JsonObject sent = im.messages().get(im.messages().size() - 1);
    JsonObject item = JsonParser.parseString(str(sent, "attach")).getAsJsonObject().getAsJsonObject("data");
    assertArrayEquals(Files.readAllBytes(photo.toPath()), oss.file(str(item, "url")));
    assertEquals(80, item.get("imageWidth").getAsInt());
    // its blurred copy (her row, and behind the mask once burnt) mixes the picture's yellow and black squares
    BufferedImage blurred = ImageIO.read(new ByteArrayInputStream(oss.file(str(item, "furUrl"))));
    assertEquals(0xFF7F6400, blurred.getRGB(2, 1), 0x010000);

    // she opens the chat on her phone, holds the picture, and it burns
    logsInAgain(her);
    P2PMessageActivity hers = openChatWith(String.valueOf(me.id));
    RecyclerView herList = hers.findViewById(R.id.messageListView);
    waitFor("the picture's row", () -> texts(herList, R.id.message_item_fire_text).contains("阅后即焚照片"));
    savePng(hers, "chat-burn-picture-got");
    tap(row(herList, R.id.message_item_fire_text, "阅后即焚照片").findViewById(R.id.message_item_content));
    SGBurnImageActivity viewer = next(hers, SGBurnImageActivity.class);
    waitFor("the picture's page", () -> viewer.findViewById(R.id.ll_fire_mask_click) != null && viewer.findViewById(R.id.ll_fire_mask_click).isShown());
    savePng(viewer, "chat-burn-picture-viewer");
    viewer.findViewById(R.id.ll_fire_mask_click).performLongClick();
    ImageView picture = viewer.findViewById(R.id.gallery_org_imgae);
    waitFor("the picture", () -> picture.isShown() && picture.getDrawable() instanceof BitmapDrawable);
    assertEquals(Color.rgb(255, 200, 0), ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(10, 10), 0x0A0A0A);
    savePng(viewer, "chat-burn-picture-held");
    waitFor("the picture to burn", () -> viewer.findViewById(R.id.ll_org_image).getVisibility() == View.GONE);
    assertEquals(Collections.singleton(her.id), chat.burntFor(str(item, "id")));
    savePng(viewer, "chat-burn-picture-viewer-burnt");
    waitFor("her row burnt", () -> texts(herList, R.id.message_item_fire_text).contains("照片已焚毁"));
    savePng(hers, "chat-burn-picture-burnt");
  }

  @Test
  public void aTextSentWhileIWasLoggedOutArrivesWhenILogIn() {
    AuthRoutes.User peer = loggedInWithIm("13800000205", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000206", "MALE");
    logOut();
    im.sendText(String.valueOf(peer.id), String.valueOf(me.id), false, "你在吗");
    logsInAgain(me);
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
    logsInAgain(me);
    Activity screen = open(Activity.class, null);
    shadowOf(screen).clearNextStartedActivities(); // the splash's permission screen
    boolean[] started = {false};
    startChat(screen, peer, started);

    waitFor("the refusal", () -> "对方已将你拉黑".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(chat.entered().isEmpty());
    assertNull(shadowOf(screen).getNextStartedActivity());
    assertEquals(false, started[0]);
  }

  /** A user the operators barred from chatting who sends a text is told till when (sendDenyImTillMsg). */
  @Test
  public void aUserBarredFromChattingIsToldTillWhenOnSending() {
    AuthRoutes.User peer = loggedInWithIm("13800000209", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000210", "MALE");
    long till = System.currentTimeMillis() + 3 * 24 * 3600_000L;
    me.profile.addProperty("denyImTillTime", till);
    // the app reloads him, as on his next start
    UserModule.sharedController().refreshUser(new ApiCallback<>());
    waitFor("his reload", () -> UserModule.sharedController().getUserInfo().denyImTillTime == till);
    Application app = RuntimeEnvironment.getApplication();
    SessionHelper.startP2PSession(app, String.valueOf(peer.id));
    P2PMessageActivity chatScreen = next(app, P2PMessageActivity.class);
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    ((EditText) chatScreen.findViewById(R.id.editTextMessage)).setText("你好呀");
    tap(chatScreen.findViewById(R.id.buttonSendMessage));
    String tip = "你已被系统禁言，解除时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(till));
    waitFor("the tip", () -> texts(list, R.id.message_item_notification_label).contains(tip));
    savePng(chatScreen, "chat-barred-tip");
  }

  // ---- issue 36: my stickers in the chat's input (InputPanel's sticker panel, SmileyEditActivity) ----

  /** The chat's 表情 panel shows the sticker I saved; a tap sends it as a picture; its 管理表情 opens my stickers' screen. */
  @Test
  public void mySavedStickerShowsInThePanelAndATapSendsItsPicture() throws Exception {
    AuthRoutes.User peer = loggedInWithIm("13800000291", "FEMALE");
    loggedInWithIm("13800000292", "MALE");
    // a sticker I saved before: a picture on the web, its URL among my stickers
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
    picture.eraseColor(Color.MAGENTA);
    picture.compress(Bitmap.CompressFormat.PNG, 100, png);
    server.on("GET", "/stickers/heart.png", r -> ApiServer.Response.ok(png.toByteArray()));
    String sticker = server.baseUrl() + "/stickers/heart.png";
    JsonObject add = new JsonObject();
    add.add("emojis", new Gson().toJsonTree(List.of(sticker)));
    TestLogin.call("POST", "/api/chat/emoji/add", UserTokenStore.loadToken().token, add);
    // the main screen of this log-in loads them
    GreetInitChecker.getInstance().reset();
    Application app = RuntimeEnvironment.getApplication();
    open(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    waitFor("my stickers loaded", () -> SmileyManager.getInstance().getStickers().size() == 1);

    SessionHelper.startP2PSession(app, String.valueOf(peer.id));
    P2PMessageActivity chatScreen = next(app, P2PMessageActivity.class);
    tap(chatScreen.findViewById(R.id.emoji_button));
    RecyclerView grid = chatScreen.findViewById(R.id.smileyGrid);
    waitFor("my sticker's picture", () -> grid.getChildCount() == 1
        && ((ImageView) grid.getChildAt(0).findViewById(R.id.smiley_image)).getDrawable() instanceof BitmapDrawable);
    savePng(chatScreen, "chat-sticker-panel");
    tap(grid.getChildAt(0));
    waitFor("the sticker on the IM server", () -> im.messages().stream().anyMatch(m -> m.get("msgType").getAsInt() == 1));
    JsonObject sent = im.messages().get(im.messages().size() - 1);
    assertEquals(sticker, JsonParser.parseString(str(sent, "attach")).getAsJsonObject().get("url").getAsString());
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    assertEquals(MsgTypeEnum.image, lastMessageIn(list).getMsgType());
    waitFor("the picture in the chat", () -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_thumb_thumbnail) != null);
    savePng(chatScreen, "chat-sticker-sent");

    // the panel stays open for the next sticker; its 管理表情 opens my stickers' screen
    tap(chatScreen.findViewById(R.id.smileyEdit));
    SmileyEditActivity mine = next(app, SmileyEditActivity.class);
    RecyclerView stickers = mine.findViewById(R.id.recyclerView);
    waitFor("my sticker on its screen", () -> stickers.getChildCount() == 1
        && ((ImageView) stickers.getChildAt(0).findViewById(R.id.smiley_image)).getDrawable() instanceof BitmapDrawable);
    savePng(mine, "smiley-edit");
  }

  // ---- a message's long-press menu (转发, 添加到表情), video messages and links in a text (issue 36 items 4, 6, 7) ----

  private static P2PMessageActivity openChatWith(String peerId) {
    Application app = RuntimeEnvironment.getApplication();
    SessionHelper.startP2PSession(app, peerId);
    return next(app, P2PMessageActivity.class);
  }

  @Test
  public void aLongPressedMessageIsForwardedToTheChatIPick() {
    AuthRoutes.User friend = loggedInWithIm("13800000211", "FEMALE");
    AuthRoutes.User peer = loggedInWithIm("13800000212", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000213", "MALE");
    String friendId = String.valueOf(friend.id);
    im.sendText(friendId, String.valueOf(me.id), false, "在忙吗");
    im.sendText(String.valueOf(peer.id), String.valueOf(me.id), false, "周末去看海");
    P2PMessageActivity chatScreen = openChatWith(String.valueOf(peer.id));
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    waitFor("her text", () -> shownTexts(list).contains("周末去看海"));

    row(list, R.id.nim_message_item_text_body, "周末去看海").findViewById(R.id.message_item_content).performLongClick();
    tapInDialog("转发");
    Intent pick = nextStarted(chatScreen, ForwardToUser.class);
    ForwardToUser picker = open(ForwardToUser.class, pick);
    RecyclerView chats = picker.findViewById(R.id.recycler_view);
    waitFor("my chats", () -> texts(chats, R.id.tv_message).contains("在忙吗"));
    View hers = row(chats, R.id.tv_message, "在忙吗");
    touch(chats, hers.getLeft() + hers.getWidth() / 2f, hers.getTop() + hers.getHeight() / 2f);
    tapInDialog("转发"); // the forward dialog's button, under her name and the text
    waitFor("the picker's answer", picker::isFinishing);
    shadowOf(chatScreen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

    waitFor("the copy on the IM server", () -> im.messages().stream().anyMatch(m -> String.valueOf(me.id).equals(str(m, "from"))
        && friendId.equals(str(m, "to")) && "周末去看海".equals(str(m, "content"))));
  }

  @Test
  public void aReceivedPictureLongPressedGoesToMyStickers() throws IOException {
    AuthRoutes.User peer = loggedInWithIm("13800000214", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000215", "MALE");
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sunset.jpg");
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
    String url = "file://" + picture.getPath(); // where the stand-in keeps a picture sent
    im.sendPicture(String.valueOf(peer.id), String.valueOf(me.id), false, url);
    P2PMessageActivity chatScreen = openChatWith(String.valueOf(peer.id));
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    waitFor("her picture", () -> row(list, R.id.message_item_thumb_thumbnail, null) != null);

    row(list, R.id.message_item_thumb_thumbnail, null).findViewById(R.id.message_item_content).performLongClick();
    tapInDialog("添加到表情");
    waitFor("my sticker", () -> chat.stickers(me.id).contains(url));
    waitFor("the toast", () -> "已添加".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void aVideoIShowsItsCoverAndATapPlaysIt() throws IOException {
    AuthRoutes.User peer = loggedInWithIm("13800000216", "FEMALE");
    loggedInWithIm("13800000217", "MALE");
    File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "waves.mp4");
    Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    Bitmap firstFrame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    firstFrame.eraseColor(Color.rgb(40, 120, 200));
    // what the phone's media framework reads from the clip: its length and its first frame
    ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
    ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
    ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
    ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, firstFrame);
    P2PMessageActivity chatScreen = openChatWith(String.valueOf(peer.id));
    tap(chatScreen.findViewById(R.id.buttonMoreFuntionInText));
    tap(action(chatScreen.findViewById(R.id.actionsLayout), chatScreen.getString(R.string.input_panel_video)));
    ShadowActivity.IntentForResult pick = shadowOf(chatScreen).getNextStartedActivityForResult();
    shadowOf(chatScreen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    waitFor("my video's row", () -> texts(list, R.id.message_item_video_duration).contains("00:15"));
    View video = row(list, R.id.message_item_video_duration, "00:15");
    ImageView cover = video.findViewById(R.id.message_item_thumb_thumbnail);
    waitFor("its cover", () -> cover.getDrawable() instanceof BitmapDrawable);
    assertEquals(Color.rgb(40, 120, 200), ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(10, 10), 0x0A0A0A);
    waitFor("my avatar", () -> ((ImageView) video.findViewById(R.id.message_item_portrait_right)).getDrawable() instanceof BitmapDrawable);
    savePng(chatScreen, "chat-video");
    tap(video.findViewById(R.id.message_item_content));
    Intent play = nextStarted(chatScreen, IMPlayVideoActivity.class);
    assertEquals(lastMessageIn(list).getUuid(), ((IMMessage) play.getSerializableExtra("EXTRA_DATA")).getUuid());
    IMPlayVideoActivity player = open(IMPlayVideoActivity.class, play);
    waitFor("the player with its cover", () -> ((ImageView) player.findViewById(R.id.image_play_thumb)).getDrawable() != null);
    assertShows(player.findViewById(R.id.iv_video_play_button));
    assertShows(player.findViewById(R.id.btn_download));
    savePng(player, "chat-video-player");
  }

  @Test
  public void aLinkInATextOpensTheWebPage() {
    AuthRoutes.User peer = loggedInWithIm("13800000218", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000219", "MALE");
    im.sendText(String.valueOf(peer.id), String.valueOf(me.id), false, "看看这个 https://example.com/sea 好美");
    P2PMessageActivity chatScreen = openChatWith(String.valueOf(peer.id));
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    waitFor("her text", () -> shownTexts(list).contains("看看这个 https://example.com/sea 好美"));

    TextView text = row(list, R.id.nim_message_item_text_body, "看看这个 https://example.com/sea 好美").findViewById(R.id.nim_message_item_text_body);
    int at = text.getText().toString().indexOf("example");
    Layout layout = text.getLayout();
    int line = layout.getLineForOffset(at);
    touch(text, text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at),
        text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
    Intent web = nextStarted(chatScreen, WebActivity.class);
    assertEquals("https://example.com/sea", web.getStringExtra(WebActivity.EXTRA_URL));
  }

  // issue 36: what a person taps in a private chat besides its texts (her avatar, the app's tip bar)

  /** The server's tip for private chats shows under the title and closes; her avatar on her text opens her profile. */
  @Test
  public void theServersTipShowsUnderTheTitleAndHerAvatarOpensHerProfile() {
    JsonObject tip = new JsonObject();
    tip.addProperty("tips", "多聊聊共同爱好，更容易收到回复");
    tip.addProperty("warn", "聊天技巧");
    tip.addProperty("url", server.baseUrl() + "/chat-tips");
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

  /** A text holding one of the config's risk words is reported to the server on its send; a plain text is not. */
  @Test
  public void aTextHoldingARiskWordIsReported() {
    AuthRoutes.User peer = loggedInWithIm("13800000293", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000294", "MALE");
    P2PMessageActivity chatScreen = openChatWith(String.valueOf(peer.id));
    EditText input = chatScreen.findViewById(R.id.editTextMessage);
    input.setText("周末一起爬山吗");
    tap(chatScreen.findViewById(R.id.buttonSendMessage));
    input.setText("先转账给我吧");
    tap(chatScreen.findViewById(R.id.buttonSendMessage));
    waitFor("the report on the server", () -> !users.imRisks().isEmpty());
    waitFor("both texts on the IM server", () -> im.messages().size() == 2);
    List<JsonObject> reports = users.imRisks();
    assertEquals(1, reports.size());
    assertEquals(String.valueOf(me.id), str(reports.get(0), "fromUserId"));
    assertEquals(String.valueOf(peer.id), str(reports.get(0), "targetId"));
    assertEquals("先转账给我吧", str(reports.get(0), "content"));
    assertEquals("P2P", str(reports.get(0), "from"));
  }

  /** 更多's 置顶聊天 and 取消置顶 in the chat of one among my greetings (she wrote, I never answered), its list open. */
  @Test
  public void aGreetingsChatIsPinnedAndUnpinnedFromItsMore() {
    TeamRoutes.register(server, auth, im);
    AuthRoutes.User her = loggedInWithIm("13800000295", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000296", "MALE");
    waitFor("my log-in's greetings", () -> NimUIKit.getSugarAppProvider().isTeamCacheInit());
    Application app = RuntimeEnvironment.getApplication();
    MainTabActivity main = open(MainTabActivity.class,
        new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    // she and 19 others write (the tab gathers greetings once there are 20 chats)
    for (int i = 1; i <= 19; i++) {
      im.putUser(String.valueOf(31000 + i), "小雨" + i, null, 2);
      im.sendText(String.valueOf(31000 + i), String.valueOf(me.id), false, "在吗" + i);
    }
    im.sendText(String.valueOf(her.id), String.valueOf(me.id), false, "你好呀");
    View row = main.findViewById(R.id.ll_greet_flow_root);
    waitFor("the greetings row with their pictures", () -> {
      try {
        assertShows(row);
        return true;
      } catch (AssertionError e) {
        return false;
      }
    });
    tap(row);
    RecyclerView greetings = next(main, GreetRecentContactsActivity.class).findViewById(R.id.recycler_view);
    waitFor("her greeting", () -> texts(greetings, R.id.tv_message).contains("你好呀"));
    P2PMessageActivity chatScreen = openChatWith(String.valueOf(her.id));
    openMore(chatScreen, "chat-greeting-bar");
    tapInDialog("置顶聊天");
    waitFor("the toast", () -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()));
    openMore(chatScreen, "chat-greeting-bar-pinned");
    tapInDialog("取消置顶");
    waitFor("the toast", () -> "已取消置顶".equals(ShadowToast.getTextOfLatestToast()));
  }
}
