package club.brivoza.app.arrangement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.model.request.ArrangeSetting;
import club.brivoza.app.arrangement.ui.activity.WishDetailActivity;
import club.brivoza.app.arrangement.ui.activity.WishMyCardActivity;
import club.brivoza.app.arrangement.ui.activity.WishMyControlActivity;
import club.brivoza.app.arrangement.ui.activity.WishRecommendFilterActivity;
import club.brivoza.app.arrangement.ui.anonymous.HandsUpWishAdapter;
import club.brivoza.app.arrangement.ui.anonymous.WishListAdapter;
import club.brivoza.app.arrangement.ui.fragment.my.WishMyControlFragment;
import club.brivoza.app.arrangement.ui.fragment.my.WishMyHandsUpFragment;
import club.brivoza.app.arrangement.ui.view.SugarDragView;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ConfigController;
import club.brivoza.app.common.ui.activity.UserPhotoGalleryActivity;
import club.brivoza.app.common.ui.activity.VerticalTwoButtonDialogActivity;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.ui.activity.UserScreens;
import club.brivoza.app.utils.UserStorage;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.CertRoutes;
import club.brivoza.stub.server.ChatRoutes;
import club.brivoza.stub.server.ImRoutes;
import club.brivoza.stub.server.MsgRoutes;
import club.brivoza.stub.server.OssRoutes;
import club.brivoza.stub.server.UserCenterRoutes;
import com.ch.base.net.ApiCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The wishes tab of the main screen deals the others' wishes as cards; a card opens the wish, where a hand is
 * raised; who raised a hand for my wish is listed, and a raised hand is deleted from that list.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WishRecommendTest extends WishTestBase {
  @Test
  public void aRecommendedWishOpensItsDetailWhereARaisedHandReachesTheServer() throws Exception {
    MsgRoutes msgs = MsgRoutes.register(server, auth);
    // a wish only women see is not dealt to me
    wishes.putWish(TestLogin.loggedIn(auth, "13800000170", "FEMALE"), "只想和女生聊", "female");
    AuthRoutes.User her = TestLogin.loggedIn(auth, "13800000171", "FEMALE");
    CertRoutes.register(server, auth).setResult(her, "realUser", "pass");
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000172", "MALE");
    String wishId = putTakenVideoWish(her, "一起去看海");

    MainTabActivity main = wishesTab();
    SugarDragView cards = main.findViewById(R.id.sdv_content);
    waitFor("her wish card", () -> cards.getTopItem() != null);
    assertEquals("u0171", ((TextView) cards.findTopView(R.id.wish_card_name)).getText().toString());
    assertNull(cards.peekNextItem());

    tap(cards.findTopView(R.id.ll_card_wish_intro));
    WishDetailActivity detail = next(main, WishDetailActivity.class);
    View hands = detail.findViewById(R.id.handsUp_btn_detail);
    waitFor("the hands-up button", () -> hands.getVisibility() == View.VISIBLE);
    // her real-person badge beside her name
    assertShows(detail.findViewById(R.id.iv_wish_list_cert));
    // her wish's video, taken just now, reads 现拍, its play icon in the middle of the picture
    RecyclerView rows = detail.findViewById(R.id.rv_wish_list_content);
    waitFor("her wish's row", () -> rows.getChildCount() > 0);
    View row = rows.getChildAt(0);
    assertTrue(shows(row, "现拍"));
    Rect video = new Rect(), play = new Rect();
    row.findViewById(R.id.riv_wish_list_doodles).getGlobalVisibleRect(video);
    row.findViewById(R.id.image_wish_play).getGlobalVisibleRect(play);
    assertTrue(play.width() > 0 && Math.abs(video.centerX() - play.centerX()) <= 1 && Math.abs(video.centerY() - play.centerY()) <= 1);
    tap(hands);
    waitFor("her wish to hold my hand", () -> wishes.followsOf(wishId).size() == 1);
    // her wide video sits under her words: the words and my hand's count keep their room beside her avatar
    waitFor("my hand's count", () -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.hands_up_num_txt).isShown());
    View held = rows.getChildAt(0);
    TextView words = held.findViewById(R.id.tv_wish_list_title), taken = held.findViewById(R.id.image_wish_list_tag);
    Rect said = new Rect(), picture = new Rect();
    words.getGlobalVisibleRect(said);
    held.findViewById(R.id.riv_wish_list_doodles).getGlobalVisibleRect(picture);
    assertTrue(words.getLineCount() == 1 && taken.getLineCount() == 1 && held.findViewById(R.id.hands_up_num_txt).getWidth() > 0);
    assertTrue(picture.width() > 150 && !Rect.intersects(said, picture));
    savePng(detail, "wish_detail_badge");
    assertEquals(me.id, wishes.followsOf(wishId).get(0).userId);
    // she is told: a 举手 row from me that opens her hands-up list
    JsonObject notice = msgs.messagesOf(her).get(0);
    assertEquals("wish_follow", notice.get("messageGroup").getAsString());
    assertEquals("wish_detail", notice.getAsJsonObject("fields").getAsJsonObject("redirect").get("type").getAsString());
  }

  @Test
  public void aWishCardIsReportedOnceTheReportIsConfirmed() {
    AuthRoutes.User her = TestLogin.loggedIn(auth, "13800000173", "FEMALE");
    String wishId = wishes.putWish(her, "去看极光");
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000174", "MALE");
    MainTabActivity main = wishesTab();
    SugarDragView cards = main.findViewById(R.id.sdv_content);
    waitFor("her wish card", () -> cards.getTopItem() != null);

    tap(cards.findTopView(R.id.wish_recommend_main_match_icon));
    VerticalTwoButtonDialogActivity dialog = next(main, VerticalTwoButtonDialogActivity.class);
    assertEquals(0, wishes.reports().size());
    RecyclerView buttons = dialog.findViewById(R.id.rv_vertical_two_button_confirm);
    waitFor("the dialog's buttons", () -> buttons.getChildCount() > 0);
    assertShows(dialog.findViewById(R.id.tv_vertical_two_button_title));
    savePng(dialog, "report_dialog");
    tap(buttons.getChildAt(0));
    waitFor("the report on the server", () -> wishes.reports().size() == 1);
    assertEquals(wishId, wishes.reports().get(0).get("wishId").getAsString());
    assertEquals(me.id, wishes.reports().get(0).get("reporter").getAsLong());
  }

  @Test
  public void theHandsRaisedForMyWishAreListedAndOneIsDeletedAfterAsking() {
    AuthRoutes.User her = TestLogin.loggedIn(auth, "13800000175", "FEMALE");
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000176", "MALE");
    String wishId = wishes.putWish(me, "找人一起跑步");
    wishes.raiseHand(her, wishId);
    MainTabActivity main = wishesTab();
    waitFor("the wishes tab's setting", () -> UserStorage.INSTANCE.contains("SPKeys_SP_WISH_SETTING"));

    WishCardHelper.INSTANCE.openHandsUpForMe(main);
    WishMyControlActivity mine = next(main, WishMyControlActivity.class);
    View[] row = new View[1];
    waitFor("her raised hand in my list", () -> (row[0] = rowNamed(mine, "u0175")) != null);
    tap(row[0].findViewById(R.id.fl_select_chat_del));
    waitFor("the question's button", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btns_mid_bt).getWidth() > 0);
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btns_mid_bt));
    waitFor("her hand gone from my wish", () -> wishes.followsOf(wishId).isEmpty());
  }

  @Test
  public void aCardSwipedAwayGivesWayToTheNextWishAndTheLastLeavesTheDeckEmpty() {
    AuthRoutes.User her = TestLogin.loggedIn(auth, "13800000177", "FEMALE");
    wishes.putWish(her, "一起去看海");
    AuthRoutes.User other = TestLogin.loggedIn(auth, "13800000178", "FEMALE");
    wishes.putWish(other, "周末骑行");
    TestLogin.loggedIn(auth, "13800000179", "MALE");
    MainTabActivity main = wishesTab();
    SugarDragView cards = main.findViewById(R.id.sdv_content);
    waitFor("the first wish card", () -> cards.getTopItem() != null);
    String first = cards.getTopItem().getUserId();
    // the user looks at the card a while before swiping it away: the record carries that time on screen
    long looked = System.currentTimeMillis() + 1500;
    waitFor("a while on the card", () -> System.currentTimeMillis() > looked);

    swipeLeft(cards);
    waitFor("the next wish on top", () -> cards.getTopItem() != null && !first.equals(cards.getTopItem().getUserId()));
    assertEquals(View.GONE, main.findViewById(R.id.tv_wish_recommend_empty).getVisibility());
    String second = cards.getTopItem().getUserId();

    swipeRecorded(cards, 1);
    assertTrue(wishes.records().get(0).get("duration").getAsFloat() >= 1f);
    // the card swiped away is not dealt again when the deck reloads (the app started anew)
    SugarDragView again = wishesTab().findViewById(R.id.sdv_content);
    waitFor("the deck reloaded", () -> again.getTopItem() != null);
    assertEquals(second, again.getTopItem().getUserId());
    assertNull(again.peekNextItem());

    // the last card swiped away: the next deck is asked for and it does not come back
    swipeLeft(again);
    swipeRecorded(again, 2);
    waitFor("the next deck", () -> {
      List<String> asked = server.requests();
      return asked.subList(asked.lastIndexOf("POST /api/wish/recommend/record"), asked.size()).contains("GET /api/wish/recommend");
    });
    long answered = System.currentTimeMillis() + 1000;
    waitFor("its answer", () -> System.currentTimeMillis() > answered);
    assertNull(again.getTopItem());
    assertEquals(View.VISIBLE, again.getRootView().findViewById(R.id.tv_wish_recommend_empty).getVisibility());
  }

  /** The wish cards' filter, with no age or place saved: only the gender is changed, and leaving saves it. */
  @Test
  public void aFilterWithNoAgeOrPlaceSavedSavesTheGenderChosen() throws Exception {
    JsonObject ages = new JsonObject();
    ages.addProperty("min", 18);
    ages.addProperty("max", 60);
    config.config.add("arrangeAgeLimit", ages);
    // the app starts anew and reads that config: the controller outlives the earlier tests' apps
    Field inMemory = ConfigController.class.getDeclaredField("config");
    inMemory.setAccessible(true);
    inMemory.set(ConfigComponent.getConfigController(), null);
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000187", "MALE");
    MainTabActivity main = wishesTab();
    ArrangeSetting saved = new ArrangeSetting();
    saved.setTargetCertBadges(new ArrayList<>());
    ArrangementModule.Companion.getNavigator().openRecommendFilter(main, 1, saved);
    WishRecommendFilterActivity filter = next(main, WishRecommendFilterActivity.class);
    // the filter's layout gives its icons no picture yet, so no size to tap: the click a tap makes, then the back key
    filter.findViewById(R.id.iv_wish_recommend_filter_female).performClick();
    filter.onBackPressed();
    waitFor("the gender on the server", () -> wishes.settingOf(me.id).has("targetGender"));
    assertEquals("female", wishes.settingOf(me.id).get("targetGender").getAsString());
  }

  /** The user drags the top card off to the left, as a finger does, frame by frame. */
  private static void swipeLeft(SugarDragView cards) {
    waitFor("the card settled in", () -> cards.getChildAt(cards.getChildCount() - 1).getScaleX() == 1f);
    float x = cards.getWidth() / 2f, y = cards.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 8; i++) {
      cards.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
      waitFor("a frame", () -> true);
    }
    cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, x - 240, y, 0));
  }

  /** The frames that carry the card off the screen, as the phone draws them, end the swipe: the n-th swipe recorded. */
  private void swipeRecorded(SugarDragView cards, int n) {
    Bitmap frame = Bitmap.createBitmap(cards.getWidth(), cards.getHeight(), Bitmap.Config.ARGB_8888);
    waitFor("the swipe recorded", () -> {
      ((View) cards.getParent()).draw(new Canvas(frame));
      return wishes.records().size() == n;
    });
  }

  @Test
  public void bothHandsForMyWishAndMyOwnRaisedHandAreListed() throws Exception {
    AuthRoutes.User her = TestLogin.loggedIn(auth, "13800000180", "FEMALE");
    AuthRoutes.User other = TestLogin.loggedIn(auth, "13800000181", "FEMALE");
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000182", "MALE");
    String hers = putTakenVideoWish(her, "一起去看海");
    String mine = wishes.putWish(me, "找人一起跑步");
    wishes.raiseHand(other, mine, 3);
    long raised = System.currentTimeMillis();
    waitFor("a later hand", () -> System.currentTimeMillis() > raised);
    wishes.raiseHand(her, mine);
    wishes.raiseHand(me, hers);
    wishes.raiseHand(me, wishes.putWish(other, "周末一起爬山")); // words only, no picture
    MainTabActivity main = wishesTab();
    waitFor("the wishes tab's setting", () -> UserStorage.INSTANCE.contains("SPKeys_SP_WISH_SETTING"));

    WishCardHelper.INSTANCE.openHandsUpForMe(main);
    WishMyControlActivity screen = next(main, WishMyControlActivity.class);
    waitFor("the first raised hand in my list", () -> rowNamed(screen, "u0180") != null);
    // her row speaks of her; my wish's card stands off the page's edge, the order under it a drop-down with its mark
    assertEquals("她没有上传照片", ((TextView) rowNamed(screen, "u0180").findViewById(R.id.tv_no_photo_text)).getText().toString());
    TextView wish = screen.findViewById(R.id.tv_my_wish), order = screen.findViewById(R.id.tv_follow_order);
    assertEquals("找人一起跑步", wish.getText().toString());
    Rect card = new Rect(), switcher = new Rect();
    wish.getGlobalVisibleRect(card);
    order.getGlobalVisibleRect(switcher);
    assertTrue(card.left > 0 && switcher.top > card.bottom && switcher.left > card.centerX());
    assertTrue(order.getCompoundDrawables()[2] != null && order.getBackground() != null);
    savePng(screen, "wish_hands_up_for_me");
    // the user scrolls down the list to the next hand
    screen.<RecyclerView>findViewById(R.id.rv_wish_list_content).scrollBy(0, 400);
    waitFor("the second raised hand in my list", () -> rowNamed(screen, "u0181") != null);
    // a pull on the list refreshes it: the list sits inside its refresh layout
    assertEquals(R.id.rv_refresh, ((View) screen.findViewById(R.id.rv_wish_list_content).getParent()).getId());
    // 连击优先 puts the hand of most hits first: the open list is asked for again in that order
    RecyclerView hands = screen.findViewById(R.id.rv_wish_list_content);
    hands.scrollToPosition(0);
    waitFor("the order at the top", () -> order.getGlobalVisibleRect(new Rect()));
    tap(order);
    RecyclerView orders = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_select_list_common_content);
    waitFor("the orders", () -> orders.findViewHolderForAdapterPosition(2) != null);
    tap(orders.findViewHolderForAdapterPosition(2).itemView);
    waitFor("the hand of most hits first", () -> String.valueOf(other.id).equals(((HandsUpWishAdapter) hands.getAdapter()).getData().get(0).getUserId()));
    MainTabActivity.mineWishHandupsOrder = "time_desc"; // a static: the next run starts anew, as a new process would

    // my own raised hands, on their tab: one tap on 我举手的 checks it and shows its page
    tap(screen.findViewById(R.id.rb_wish_me_tab_menu_my_handsup));
    waitFor("my hands-up page", () -> page(screen, WishMyHandsUpFragment.class) != null);
    RecyclerView myHands = page(screen, WishMyHandsUpFragment.class).getView().findViewById(R.id.rv_wish_list_content);
    waitFor("the wish I raised my hand for", () -> ((WishListAdapter) myHands.getAdapter()).getData().size() == 2);
    assertEquals(her.id, Long.parseLong(((WishListAdapter) myHands.getAdapter()).getData().get(0).getUserId()));
    assertTrue(((RadioButton) screen.findViewById(R.id.rb_wish_me_tab_menu_my_handsup)).isChecked());
    assertFalse(((RadioButton) screen.findViewById(R.id.rb_wish_me_tab_menu_handsup_for_me)).isChecked());
    pageTurned(screen);
    assertTrue(myHands.getChildCount() > 0 && myHands.getChildAt(0).getGlobalVisibleRect(new Rect()));
    assertTrue(shows(myHands.getChildAt(0), "现拍"));
    // her wide video's picture shows whole, wide, under her wish's words
    View pic = myHands.getChildAt(0).findViewById(R.id.riv_wish_list_doodles);
    Rect shown = new Rect(), words = new Rect();
    assertTrue(pic.getGlobalVisibleRect(shown) && myHands.getChildAt(0).findViewById(R.id.tv_wish_list_desc).getGlobalVisibleRect(words));
    assertEquals("the picture's size shown", pic.getWidth() + "x" + pic.getHeight(), shown.width() + "x" + shown.height());
    assertTrue(pic.getWidth() > pic.getHeight() && !Rect.intersects(shown, words));
    // the words-only wish's row keeps no room for a picture: its count row follows its words
    View plain = myHands.getChildAt(1), plainWords = plain.findViewById(R.id.tv_wish_list_desc);
    assertEquals(View.GONE, plain.findViewById(R.id.layout_new_fire_pic).getVisibility());
    assertTrue(((View) plain.findViewById(R.id.lay_click_count).getParent()).getTop() - plainWords.getBottom() <= 4 * plain.getResources().getDisplayMetrics().density);
    assertEquals(R.id.rv_refresh, ((View) myHands.getParent()).getId());
    View myPage = page(screen, WishMyHandsUpFragment.class).requireView();
    assertEquals("the title's ground spans the page", myPage.getWidth(), myPage.findViewById(R.id.iv_title_bg).getWidth());
    savePng(screen, "wish_my_hands_up");
    // her avatar on my hands-up row opens her profile
    View head = myHands.getChildAt(0).findViewById(R.id.iv_head);
    assertShows(head);
    int[] at = new int[2], list = new int[2];
    head.getLocationOnScreen(at);
    myHands.getLocationOnScreen(list);
    long t = SystemClock.uptimeMillis();
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      // on the screen at the avatar's middle, as the list's own coordinates
      MotionEvent e = MotionEvent.obtain(t, t + action * 50, action, at[0] + head.getWidth() / 2f, at[1] + head.getHeight() / 2f, 0);
      e.offsetLocation(-list[0], -list[1]);
      myHands.dispatchTouchEvent(e);
    }
    assertEquals(String.valueOf(her.id), next(screen).getStringExtra("INTENT_ID"));
    myHands.scrollBy(0, plain.getTop()); // the words-only row scrolled into sight, to be looked at
    savePng(screen, "wish_my_hands_up_words");
  }

  @Test
  public void myWishCardShowsMyWishAndItsButtons() {
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000183", "MALE");
    wishes.putWish(me, "找人一起跑步");
    MainTabActivity main = wishesTab();
    waitFor("the wishes tab's setting", () -> UserStorage.INSTANCE.contains("SPKeys_SP_WISH_SETTING"));
    // as the MY_CARD push opens it (PushJumpHandler)
    ArrangementModule.Companion.getNavigator().openMyCardWithContext(main);
    WishMyCardActivity card = next(main, WishMyCardActivity.class);
    TextView wish = card.findViewById(R.id.tv_wish_content);
    waitFor("my wish on my card", () -> "找人一起跑步".contentEquals(wish.getText()) && wish.isShown());
    assertShows(wish);
    assertShows(card.findViewById(R.id.cl_like_num));
    assertShows(card.findViewById(R.id.wish_moment_pics_layout));
    assertShows(card.findViewById(R.id.ll_wish_my_card_edit_wish));
    // my picture, from the server, on the card's page
    waitFor("my picture on my card", () -> card.<ImageView>findViewById(R.id.wish_card_pic).getDrawable() != null);
    savePng(card, "wish_my_card");

    // 向我举手的 opens the hands-up lists; I raised no hand, and 我举手的 says so
    tap(card.findViewById(R.id.my_handsup_btn));
    WishMyControlActivity lists = next(card, WishMyControlActivity.class);
    View mine = lists.findViewById(R.id.rb_wish_me_tab_menu_my_handsup);
    waitFor("the lists' tabs", () -> mine.getWidth() > 0);
    tap(mine);
    pageTurned(lists);
    View empty = page(lists, WishMyHandsUpFragment.class).requireView().findViewById(R.id.layout_wish_hands_up_empty);
    waitFor("no raised hand", () -> empty.getVisibility() == View.VISIBLE);
    assertShows(empty);
    assertShows(page(lists, WishMyHandsUpFragment.class).requireView().findViewById(R.id.ll_my_handsup_wish));
    savePng(lists, "wish_my_hands_up_none");
  }

  /** 贴上本人 on my wish card's picture: my real-person check passed, the picture of my face takes the 本人 tag. */
  @Test
  public void myWishCardsPictureOfMeTakesTheSelfTag() throws Exception {
    OssRoutes.register(server, auth);
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000184", "MALE");
    CertRoutes.register(server, auth).setResult(me, "realUser", "pass");
    boolean[] reloaded = {false};
    // a reload still in flight (the log-in's) answers this one too, perhaps from before the check: ask until past it
    waitFor("the app's user, past the real-person check", () -> {
      if (!reloaded[0]) UserModule.sharedController().refreshUser(new ApiCallback<BaseUserVO>() {
        @Override
        public void onSuccess(BaseUserVO u) {
          reloaded[0] |= u.hasRealCert();
        }
      });
      return reloaded[0];
    });
    File picture = myFace(me, 60, 80);
    String url = uploaded(EnumUploadAliyunType.WISHDOODLE, picture);
    // my wish with the picture, made on my other phone
    JsonObject wish = new JsonObject(), doodle = new JsonObject();
    String token = TestLogin.token(me);
    doodle.addProperty("type", "pic");
    doodle.addProperty("url", url);
    doodle.addProperty("miniUrl", url);
    wish.addProperty("wish", "找人一起拍照");
    wish.add("wishDoodles", new JsonArray());
    wish.getAsJsonArray("wishDoodles").add(doodle);
    TestLogin.call("POST", "/api/wish/remake", token, wish);

    MainTabActivity main = wishesTab();
    waitFor("the wishes tab's setting", () -> UserStorage.INSTANCE.contains("SPKeys_SP_WISH_SETTING"));
    ArrangementModule.Companion.getNavigator().openMyCardWithContext(main);
    WishMyCardActivity card = next(main, WishMyCardActivity.class);
    View paste = card.findViewById(R.id.ll_self_tag_paste);
    waitFor("贴上本人 on my picture", () -> paste.isShown() && card.<ImageView>findViewById(R.id.wish_card_pic).getDrawable() != null);
    savePng(card, "wish_my_card_self_tag_paste");
    tap(paste);
    UserScreens.tapInDialog("马上开始");
    waitFor("the tag on the server", () -> wishes.settingOf(me.id).getAsJsonArray("wishDoodles").get(0).getAsJsonObject().has("selfTag"));
    waitFor("贴上本人 gone from my card", () -> !paste.isShown());
    savePng(card, "wish_my_card_self_tagged");
  }

  /** She makes a wish with a landscape video taken just now (实拍, currentTag), as her own app's remake does; its id. */
  private String putTakenVideoWish(AuthRoutes.User her, String words) throws Exception {
    OssRoutes.register(server, auth);
    JsonObject wish = new JsonObject(), doodle = new JsonObject();
    doodle.addProperty("type", "video");
    doodle.addProperty("url", uploaded(EnumUploadAliyunType.WISHDOODLE, myFace(her, 128, 72)));
    doodle.addProperty("imageWidth", 1280);
    doodle.addProperty("imageHeight", 720);
    doodle.addProperty("currentTag", true);
    wish.addProperty("wish", words);
    wish.add("wishDoodles", new JsonArray());
    wish.getAsJsonArray("wishDoodles").add(doodle);
    TestLogin.call("POST", "/api/wish/remake", TestLogin.token(her), wish);
    return wishes.settingOf(her.id).get("wishId").getAsString();
  }

  /**
   * The frames that turn the lists' pager to 我举手的 and check its button, as the phone draws them (half a second of
   * them), until its page fills the pager.
   */
  private static void pageTurned(WishMyControlActivity screen) {
    ViewPager pager = screen.findViewById(R.id.vp_content);
    View root = screen.getWindow().getDecorView();
    Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    long drawn = System.currentTimeMillis() + 500;
    waitFor("the 我举手的 page", () -> {
      root.draw(new Canvas(frame));
      return pager.getCurrentItem() == 1 && pager.getScrollX() == pager.getWidth() && System.currentTimeMillis() > drawn;
    });
  }

  /** The row of the hands-for-me list that shows this name, or null. */
  private static View rowNamed(WishMyControlActivity screen, String name) {
    RecyclerView list = screen.findViewById(R.id.rv_wish_list_content);
    if (list == null) return null;
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView t = list.getChildAt(i).findViewById(R.id.tv_wish_list_name);
      if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
    }
    return null;
  }

  /** The screen's page of this type. */
  private static <T extends Fragment> T page(WishMyControlActivity screen, Class<T> type) {
    for (Fragment control : screen.getSupportFragmentManager().getFragments()) {
      if (!(control instanceof WishMyControlFragment)) continue;
      for (Fragment f : control.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
    }
    return null;
  }

  /** 向我举手的: her row reads her age and badge; her burn photo there shows while held, and comes back burnt. */
  @Test
  public void herBurnPhotoOnHerRaisedHandIsHeldThenBurnt() throws Exception {
    OssRoutes.register(server, auth);
    UserCenterRoutes albums = UserCenterRoutes.register(server, auth);
    AuthRoutes.User her = TestLogin.loggedIn(auth, "13800000163", "FEMALE");
    her.profile.addProperty("birthday", LocalDate.now().minusYears(25).toString());
    CertRoutes.register(server, auth).setResult(her, "realUser", "pass");
    String url = uploaded(EnumUploadAliyunType.PHOTO, myFace(her, 40, 40));
    albums.addPhoto(her, url, true);
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000164", "MALE");
    wishes.raiseHand(her, wishes.putWish(me, "找人一起跑步"));
    MainTabActivity main = wishesTab();
    waitFor("the wishes tab's setting", () -> UserStorage.INSTANCE.contains("SPKeys_SP_WISH_SETTING"));
    WishCardHelper.INSTANCE.openHandsUpForMe(main);
    WishMyControlActivity mine = next(main, WishMyControlActivity.class);
    View[] row = new View[1];
    waitFor("her photo on her row", () -> (row[0] = rowNamed(mine, "u0163")) != null
        && row[0].<RecyclerView>findViewById(R.id.rv_image_list).getChildCount() == 1);
    assertEquals("25", row[0].<TextView>findViewById(R.id.tv_wish_list_age).getText().toString());
    assertShows(row[0].findViewById(R.id.iv_id_auth));
    savePng(mine, "wish_hands_up_burn_tile");
    tap(row[0].<RecyclerView>findViewById(R.id.rv_image_list).getChildAt(0));
    UserPhotoGalleryActivity gallery = next(mine, UserPhotoGalleryActivity.class);
    ImageView photo = gallery.findViewById(R.id.iv_image);
    waitFor("the blurred photo", () -> photo.isShown() && photo.getDrawable() != null);
    photo.performLongClick();
    // shown once the server burnt it for me
    View held = gallery.findViewById(R.id.ll_org_image);
    waitFor("the photo held", () -> held.isShown() && drawn(held).getPixel(held.getWidth() / 2, held.getHeight() / 2) == Color.rgb(90, 140, 200));
    savePng(gallery, "wish_hands_up_burn_held");
    gallery.finish();
    mine.finish();
    WishCardHelper.INSTANCE.openHandsUpForMe(main);
    WishMyControlActivity again = next(main, WishMyControlActivity.class);
    Drawable.ConstantState burnt = main.getDrawable(R.drawable.ic_pic_burned).getConstantState();
    waitFor("her photo burnt on her row", () -> (row[0] = rowNamed(again, "u0163")) != null
        && row[0].<RecyclerView>findViewById(R.id.rv_image_list).getChildCount() == 1
        && row[0].<ImageView>findViewById(R.id.iv_wish_recommend_album_icon).getDrawable().getConstantState() == burnt);
  }

  /** 抽TA on 向我举手的: her row turns to 聊天 / 删除, and stays so when the list is opened again. */
  @Test
  public void aDrawnHandShowsChatAndDeleteAfterAReload() {
    ChatRoutes.register(server, auth, ImRoutes.register(server));
    AuthRoutes.User her = TestLogin.loggedIn(auth, "13800000165", "FEMALE");
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000166", "MALE");
    wishes.raiseHand(her, wishes.putWish(me, "找人一起跑步"));
    MainTabActivity main = wishesTab();
    waitFor("the wishes tab's setting", () -> UserStorage.INSTANCE.contains("SPKeys_SP_WISH_SETTING"));
    WishCardHelper.INSTANCE.openHandsUpForMe(main);
    WishMyControlActivity mine = next(main, WishMyControlActivity.class);
    View[] row = new View[1];
    waitFor("her raised hand in my list", () -> (row[0] = rowNamed(mine, "u0165")) != null);
    tap(row[0].findViewById(R.id.ll_select_he));
    waitFor("抽ta", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btns_mid_bt).getWidth() > 0);
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btns_mid_bt));
    waitFor("聊天 on her row", () -> rowNamed(mine, "u0165").findViewById(R.id.cl_select_chat).isShown());
    mine.finish();
    WishCardHelper.INSTANCE.openHandsUpForMe(main);
    WishMyControlActivity again = next(main, WishMyControlActivity.class);
    waitFor("聊天 on her row again", () -> rowNamed(again, "u0165") != null && rowNamed(again, "u0165").findViewById(R.id.cl_select_chat).isShown());
    assertFalse(rowNamed(again, "u0165").findViewById(R.id.ll_select_he).isShown());
    savePng(again, "wish_hands_up_drawn");
  }
}
