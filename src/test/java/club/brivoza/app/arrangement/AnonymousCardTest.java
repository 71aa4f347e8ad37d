package club.brivoza.app.arrangement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.model.request.PutAnonymousAddToAliasParam;
import club.brivoza.app.arrangement.ui.activity.AnonymousCardActivity;
import club.brivoza.app.arrangement.ui.activity.AnonymousHistoryMomentActivity;
import club.brivoza.app.arrangement.ui.activity.AnonymousShowMomentActivity;
import club.brivoza.app.arrangement.ui.activity.WishMineActivity;
import club.brivoza.app.arrangement.ui.activity.WishMyControlActivity;
import club.brivoza.app.arrangement.ui.fragment.my.WishHandsUpForMeFragment;
import club.brivoza.app.arrangement.ui.fragment.my.WishMyControlFragment;
import club.brivoza.app.arrangement.ui.fragment.my.WishMyHandsUpFragment;
import club.brivoza.app.arrangement.ui.view.SugarDragView;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.nim.ui.activity.TeamDetailActivity;
import club.brivoza.app.session.UserTokenStore;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.CCreatePicItem;
import club.brivoza.app.user.model.request.CreateFurPicParam;
import club.brivoza.app.user.model.result.UserImageListResult;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.CertRoutes;
import club.brivoza.stub.server.ChatRoutes;
import club.brivoza.stub.server.ImRoutes;
import club.brivoza.stub.server.TeamRoutes;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A user's anonymous card, opened through the wish navigator. */
public class AnonymousCardTest extends WishTestBase {
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void anAnonymousCardShowsTheWishUnderTheAlias() {
    AuthRoutes.User her = TestLogin.loggedIn(auth, "13800000191", "FEMALE");
    CertRoutes.register(server, auth).setResult(her, "realUser", "pass");
    wishes.putWish(her, "想养一只猫");
    wishes.wearAlias(her);
    TestLogin.loggedIn(auth, "13800000192", "MALE");
    MainTabActivity main = wishesTab();
    // the hands-up lists were opened first (from the deck's tip card or a push): their titles' grounds turn clear
    WishCardHelper.INSTANCE.openHandsUpForMe(main);
    WishMyControlActivity lists = next(main, WishMyControlActivity.class);
    waitFor("both lists", () -> lists.getSupportFragmentManager().getFragments().stream()
        .anyMatch(f -> f instanceof WishMyControlFragment && f.getChildFragmentManager().getFragments().stream()
            .filter(p -> p instanceof WishHandsUpForMeFragment || p instanceof WishMyHandsUpFragment).count() == 2));
    // her wish card shows her alias, not her name, and opens her anonymous card
    SugarDragView cards = main.findViewById(R.id.sdv_content);
    waitFor("her wish card", () -> cards.getTopItem() != null);
    assertEquals("匿名用户", ((TextView) cards.findTopView(R.id.wish_card_name)).getText().toString());
    // her wish's detail: her alias's picture beside the alias's name, not her own picture
    Drawable.ConstantState placeholder = main.getDrawable(R.drawable.img_myavatar).getConstantState();
    tap(cards.findTopView(R.id.ll_card_wish_intro));
    club.brivoza.app.arrangement.ui.activity.WishDetailActivity detail = next(main, club.brivoza.app.arrangement.ui.activity.WishDetailActivity.class);
    ImageView[] head = new ImageView[1];
    waitFor("her picture in the detail", () -> (head[0] = detail.findViewById(R.id.iv_head)) != null && head[0].getDrawable() != null
        && head[0].getDrawable().getConstantState() != placeholder);
    savePng(detail, "wish_detail_alias");
    tap(cards.findTopView(R.id.cl_card_user_info));
    AnonymousCardActivity card = next(main, AnonymousCardActivity.class);
    View content = card.findViewById(R.id.cl_anonymous_card_content);
    waitFor("the card", () -> content.getVisibility() == View.VISIBLE);
    assertEquals("愿望：想养一只猫", ((TextView) card.findViewById(R.id.et_anonymous_info_header_wish)).getText().toString());
    assertEquals("匿名用户", ((TextView) card.findViewById(R.id.tv_anonymous_info_user_name)).getText().toString());
    // her alias's picture, not the grey placeholder
    ImageView icon = card.findViewById(R.id.iv_anonymous_info_user_icon);
    waitFor("her alias's picture", () -> icon.getDrawable() != null && icon.getDrawable().getConstantState() != placeholder);
    // her real-person badge beside her alias's name
    assertShows(card.findViewById(R.id.iv_anonymous_info_user_cert));
    savePng(card, "anonymous_card");
    assertEquals(drawn(icon).getPixel(icon.getWidth() / 2, icon.getHeight() / 2), drawn(head[0]).getPixel(head[0].getWidth() / 2, head[0].getHeight() / 2));
    // the card's white ground stays white, though the wishes tab's title and the hands-up lists' turned their own clear
    assertEquals(255, ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0).getBackground().getAlpha());
  }

  private static boolean covers(View v, Rect lock) {
    Rect r = new Rect();
    if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(r) && Rect.intersects(r, lock)) return true;
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (covers(((ViewGroup) v).getChildAt(i), lock)) return true;
    return false;
  }

  /** Puts the moment in the user's card, as her moment list does; null when done, else the refusal. */
  private static String addToAlias(String momentId) {
    String[] answer = {null, null};
    ArrangementModule.Companion.getRepository().addAnonymousToAlias(new PutAnonymousAddToAliasParam(momentId, true),
        new ApiCallback<CommonResult>() {
          @Override
          public void onFinish() {
            answer[0] = "done";
          }

          @Override
          public void onFailed(APIStatus status) {
            answer[1] = status.getMessage();
          }
        });
    waitFor("the answer", () -> answer[0] != null);
    return answer[1];
  }

  /** My moments in my card, a team I showed off among them, whose card opens the team's card as the moments tab's does. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theMomentsInMyCardShowAsMoments() throws Exception {
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000193", "FEMALE");
    assertEquals("动态不存在", addToAlias("no-such-moment"));
    assertNull(addToAlias(moments.post(me, "匿名说的心里话").id));
    TeamRoutes teams = TeamRoutes.register(server, auth, ImRoutes.register(server));
    String token = UserTokenStore.loadToken().token;
    JsonObject team = new JsonObject();
    team.addProperty("name", "周末爬山");
    TestLogin.call("POST", "/api/team/create", token, team);
    JsonObject post = new JsonObject();
    post.addProperty("momentType", "teamShare");
    post.addProperty("shareTeamId", teams.teams().get(0).id);
    assertNull(addToAlias(JsonParser.parseString(TestLogin.call("POST", "/api/moment", token, post).body()).getAsJsonObject().get("id").getAsString()));
    MainTabActivity main = wishesTab();
    // as my wish card opens them (mine: 我展示的显摆, with 添加)
    AnonymousShowMomentActivity.Companion.start(main, String.valueOf(me.id), true, true, true);
    AnonymousShowMomentActivity shown = next(main, AnonymousShowMomentActivity.class);
    RecyclerView list = shown.findViewById(R.id.rv_anonymous_info_content);
    waitFor("my moments in the card", () -> list.getChildCount() > 1 && shows(list.getChildAt(0), "匿名说的心里话"));
    assertTrue(shows(list.getChildAt(1), "周末爬山"));
    savePng(shown, "anonymous_card_team");
    // the lock on my shown moment covers none of its words (its text, 从卡片移除)
    View lock = list.getChildAt(0).findViewById(R.id.iv_content_mask);
    assertShows(lock);
    Rect at = new Rect();
    assertTrue(lock.getGlobalVisibleRect(at) && !covers(list.getChildAt(0), at));
    tap(list.getChildAt(1).findViewById(R.id.cl_team_chat));
    TeamDetailActivity detail = next(shown, TeamDetailActivity.class);
    waitFor("进入群聊", () -> "进入群聊".contentEquals(detail.<Button>findViewById(R.id.btn_submit).getText()));
    assertEquals("周末爬山", detail.<TextView>findViewById(R.id.tv_team_name).getText().toString());
    savePng(detail, "anonymous_card_team_detail");
    // 添加 → 选择历史显摆: my past moments, each with its button; the one not in my card goes in, and my card shows it
    moments.post(me, "还没放进卡片的显摆");
    tap(shown.findViewById(R.id.titlebar_right_tv));
    RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_select_list_common_content);
    waitFor("the menu", () -> menu.findViewHolderForAdapterPosition(1) != null);
    tap(menu.findViewHolderForAdapterPosition(1).itemView);
    AnonymousHistoryMomentActivity history = next(shown, AnonymousHistoryMomentActivity.class);
    RecyclerView past = history.findViewById(R.id.rv_anonymous_moment_content);
    waitFor("my past moments", () -> past.getChildCount() > 2 && shows(past.getChildAt(1), "还没放进卡片的显摆"));
    assertTrue(shows(past.getChildAt(1), "添加到马甲资料中") && shows(past.getChildAt(2), "已添加到马甲资料"));
    tap(past.getChildAt(1).findViewById(R.id.ll_anonymous_moment_add));
    waitFor("已添加到马甲资料", () -> shows(past.getChildAt(1), "已添加到马甲资料"));
    savePng(history, "anonymous_history_moments");
    history.finish();
    shadowOf(shown).receiveResult(history.getIntent(), shadowOf(history).getResultCode(), null);
    waitFor("it in my card", () -> list.getChildCount() > 2 && shows(list.getChildAt(2), "还没放进卡片的显摆"));
  }

  /** A photo put in my alias album, as my wish's album uploads it, shows in my alias card's album. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aPhotoInMyAliasAlbumShowsOnMyCard() {
    ChatRoutes.register(server, auth, ImRoutes.register(server));
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000194", "FEMALE");
    wishes.putWish(me, "想养一只猫");
    wishes.wearAlias(me);
    CreateFurPicParam param = new CreateFurPicParam();
    param.items.add(new CCreatePicItem());
    param.items.get(0).url = me.profile.get("icon").getAsString();
    param.items.get(0).currentTag = true;
    boolean[] done = {false};
    UserModule.sharedController().createAlbum(param, new ApiCallback<UserImageListResult>() {
      @Override
      public void onFinish() {
        done[0] = true;
      }
    });
    waitFor("the upload kept", () -> done[0]);
    MainTabActivity main = wishesTab();
    ArrangementModule.Companion.getNavigator().openAnonymousCard(main, String.valueOf(me.id), null, null, null, 0);
    AnonymousCardActivity card = next(main, AnonymousCardActivity.class);
    RecyclerView photos = card.findViewById(R.id.rv_my_photos);
    Drawable.ConstantState placeholder = card.getDrawable(R.mipmap.img_defaultimg).getConstantState();
    waitFor("my alias photo in my card", () -> photos.getAdapter().getItemCount() == 1 && photos.getChildCount() == 1
        && photos.getChildAt(0).<ImageView>findViewById(R.id.iv_album_image).getDrawable() != null
        && photos.getChildAt(0).<ImageView>findViewById(R.id.iv_album_image).getDrawable().getConstantState() != placeholder);
    assertShows(photos.getChildAt(0).findViewById(R.id.iv_album_image));
    savePng(card, "anonymous_card_album");
    // my wish's alias album: the add cell first, with neither 现拍 nor 本人; my photo, taken just now, says 现拍
    WishMineActivity mine = Robolectric.buildActivity(WishMineActivity.class).setup().get();
    RecyclerView album = mine.findViewById(R.id.rv_wish_recommend_album);
    waitFor("my wish's album", () -> album.getChildCount() == 2);
    assertEquals(View.GONE, album.getChildAt(0).findViewById(R.id.wish_handsup_for_me_capture_live).getVisibility());
    assertEquals(View.GONE, album.getChildAt(0).findViewById(R.id.wish_handsup_for_me_self_tag).getVisibility());
    assertShows(album.getChildAt(1).findViewById(R.id.wish_handsup_for_me_capture_live));
    savePng(mine, "wish_mine_alias_album");
  }
}
