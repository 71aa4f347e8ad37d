package club.brivoza.app.arrangement;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.ui.view.SugarDragView;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.ui.activity.VerticalTwoButtonDialogActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import club.brivoza.stub.server.WishRoutes;
import org.junit.Before;
import org.junit.Test;

/** J17: the wishes tab of the main screen deals the others' wishes as cards. */
public class WishRecommendTest extends TestApp {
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
  public void aWishCardIsReportedOnceTheReportIsConfirmed() {
    AuthRoutes.User her = TestLogin.loggedIn(auth, "13800000173", "FEMALE");
    String wishId = wishes.putWish(her, "去看极光");
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000174", "MALE");
    MainTabActivity main = Screens.wishesTab();
    SugarDragView cards = main.findViewById(R.id.sdv_content);
    waitFor("her wish card", () -> cards.getTopItem() != null);

    cards.findTopView(R.id.wish_recommend_main_match_icon).performClick();
    Intent ask = Screens.next(main, VerticalTwoButtonDialogActivity.class);
    assertEquals(0, wishes.reports().size());
    VerticalTwoButtonDialogActivity dialog = Screens.start(VerticalTwoButtonDialogActivity.class, ask);
    RecyclerView buttons = dialog.findViewById(R.id.rv_vertical_two_button_confirm);
    waitFor("the dialog's buttons", () -> buttons.getChildCount() > 0);
    buttons.getChildAt(0).performClick();
    waitFor("the report on the server", () -> wishes.reports().size() == 1);
    assertEquals(wishId, wishes.reports().get(0).get("wishId").getAsString());
    assertEquals(me.id, wishes.reports().get(0).get("reporter").getAsLong());
  }
}
