package club.brivoza.app.arrangement;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.ui.activity.AnonymousCardActivity;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import org.junit.Test;

/** J19: a user's anonymous card, opened through the wish navigator. */
public class AnonymousCardTest extends WishTestBase {
  @Test
  public void anAnonymousCardShowsTheWishUnderTheAlias() {
    AuthRoutes.User her = TestLogin.loggedIn(auth, "13800000191", "FEMALE");
    wishes.putWish(her, "想养一只猫");
    TestLogin.loggedIn(auth, "13800000192", "MALE");
    MainTabActivity main = wishesTab();
    ArrangementModule.Companion.getNavigator().openAnonymousCard(main, String.valueOf(her.id), null, null, null, 1);
    AnonymousCardActivity card = next(main, AnonymousCardActivity.class);
    View content = card.findViewById(R.id.cl_anonymous_card_content);
    waitFor("the card", () -> content.getVisibility() == View.VISIBLE);
    assertEquals("愿望：想养一只猫", ((TextView) card.findViewById(R.id.et_anonymous_info_header_wish)).getText().toString());
    assertEquals("匿名用户", ((TextView) card.findViewById(R.id.tv_anonymous_info_user_name)).getText().toString());
  }
}
