package club.brivoza.app.arrangement;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.ui.activity.AnonymousCardActivity;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import club.brivoza.stub.server.WishRoutes;
import org.junit.Before;
import org.junit.Test;

/** J19: a user's anonymous card, opened through the wish navigator. */
public class AnonymousCardTest extends TestApp {
  private AuthRoutes auth;
  private WishRoutes wishes;

  @Before
  public void routes() {
    auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    wishes = WishRoutes.register(server, auth);
  }

  @Test
  public void anAnonymousCardShowsTheWishUnderTheAlias() {
    AuthRoutes.User her = TestLogin.loggedIn(auth, "13800000191", "FEMALE");
    wishes.putWish(her, "想养一只猫");
    TestLogin.loggedIn(auth, "13800000192", "MALE");
    MainTabActivity main = Screens.wishesTab();
    ArrangementModule.Companion.getNavigator().openAnonymousCard(main, String.valueOf(her.id), null, null, null, 1);
    Intent open = Screens.next(main, AnonymousCardActivity.class);
    AnonymousCardActivity card = Screens.start(AnonymousCardActivity.class, open);
    View content = card.findViewById(R.id.cl_anonymous_card_content);
    waitFor("the card", () -> content.getVisibility() == View.VISIBLE);
    assertEquals("愿望：想养一只猫", ((TextView) card.findViewById(R.id.et_anonymous_info_header_wish)).getText().toString());
    assertEquals("匿名用户", ((TextView) card.findViewById(R.id.tv_anonymous_info_user_name)).getText().toString());
  }
}
