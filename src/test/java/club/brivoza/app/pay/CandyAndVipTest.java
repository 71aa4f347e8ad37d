package club.brivoza.app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.male.MaleCreator;
import club.brivoza.app.male.ui.activity.VipCenterActivity;
import club.brivoza.app.pay.model.entity.SProductItemVO;
import club.brivoza.app.pay.model.entity.SugarPayParam;
import club.brivoza.app.pay.model.result.OrderResult;
import club.brivoza.app.pay.ui.activity.CandyHouseActivity;
import club.brivoza.app.pay.ui.activity.ExchangeSweetActivity;
import club.brivoza.app.pay.ui.activity.PayTypeActivity;
import club.brivoza.app.pay.ui.activity.SugarCenterActivity;
import club.brivoza.app.pay.ui.activity.SugarPayActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.PayRoutes;
import com.ch.base.net.ApiCallback;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The candy offers, an order per choice, the pay-type screen, and spending candies. */
public class CandyAndVipTest extends TestApp {
  private AuthRoutes auth;
  private PayRoutes pay;
  private AuthRoutes.User me;

  @Before
  public void loggedInThroughTheSplash() {
    auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    pay = PayRoutes.register(server, auth);
    me = TestLogin.loggedIn(auth, "13800000261", "MALE");
    // the app's screens run only after its launcher (AppBaseActivity sends any other first screen to the splash)
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
  }

  @Test
  public void choosingAnOfferMakesAnUnpaidOrderThatWeChatLeavesUnpaid() {
    SugarCenterActivity center = Robolectric.buildActivity(SugarCenterActivity.class).setup().get();
    RecyclerView list = center.findViewById(R.id.recycler_view_sugar_center);
    waitFor("the offers", () -> list.findViewHolderForAdapterPosition(1) != null);
    RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
    assertEquals("60糖果", ((TextView) first.itemView.findViewById(R.id.vip_title)).getText().toString());

    tap(first.itemView.findViewById(R.id.vip_open));
    Intent next = next(center);
    assertEquals(PayTypeActivity.class.getName(), next.getComponent().getClassName());
    PayRoutes.Order order = pay.orders(me).get(0);
    assertEquals(101, order.product.productId);

    PayTypeActivity payType = Robolectric.buildActivity(PayTypeActivity.class, next).setup().get();
    assertEquals("￥6.00", ((TextView) payType.findViewById(R.id.pay_price)).getText().toString());
    tap(payType.findViewById(R.id.btn_wx));
    tap(payType.findViewById(R.id.btn_go_pay));
    waitFor("the WeChat pre-order", () -> server.requests().contains("GET /api/pay/wx/preorder"));
    // no WeChat here: the order stays unpaid and the screen waits for WeChat's answer
    assertFalse(pay.order(order.no).paid);
    assertEquals(0, pay.account(me).candies);
    assertFalse(payType.isFinishing());
  }

  @Test
  public void alipayLeavesTheOrderUnpaidAndThePayTypeScreenReportsTheFailure() {
    SugarCenterActivity center = Robolectric.buildActivity(SugarCenterActivity.class).setup().get();
    RecyclerView list = center.findViewById(R.id.recycler_view_sugar_center);
    waitFor("the offers", () -> list.findViewHolderForAdapterPosition(1) != null);
    tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vip_open));
    Intent next = next(center);
    PayRoutes.Order order = pay.orders(me).get(0);
    PayTypeActivity payType = Robolectric.buildActivity(PayTypeActivity.class, next).setup().get();
    tap(payType.findViewById(R.id.btn_zfb));
    tap(payType.findViewById(R.id.btn_go_pay));
    // no Alipay here: its SDK answers with a failure, which the screen shows as it closes
    waitFor("Alipay's answer", () -> payType.isFinishing());
    assertEquals("系统繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
    assertTrue(server.requests().contains("GET /api/pay/zfb/preorder/" + order.no));
    assertFalse(pay.order(order.no).paid);
    assertEquals(0, pay.account(me).candies);
  }

  @Test
  public void theVipCentreListsItsOffersAndAChoiceOpensThePayTypeOfItsOrder() {
    // as the "me" page opens it
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    MaleCreator.getAppFlow().enterVipCenter(host);
    VipCenterActivity vip = next(host, VipCenterActivity.class);
    RecyclerView list = vip.findViewById(R.id.rv_list);
    waitFor("the VIP offers", () -> list.findViewHolderForAdapterPosition(1) != null);
    RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
    assertEquals("VIP 1个月", ((TextView) first.itemView.findViewById(R.id.vip_title)).getText().toString());

    tap(first.itemView.findViewById(R.id.vip_open));
    Intent next = next(vip);
    assertEquals(PayTypeActivity.class.getName(), next.getComponent().getClassName());
    PayRoutes.Order order = pay.orders(me).get(0);
    assertEquals(201, order.product.productId);
    assertFalse(order.paid);
  }

  /** Candies of this offer (101: 60 candies) ordered through the app and paid. */
  public static void boughtCandies(PayRoutes pay, int productId) {
    SProductItemVO offer = new SProductItemVO();
    offer.productId = productId;
    OrderResult[] order = new OrderResult[1];
    PayServiceHolder.getPayController().payProduct(offer, new ApiCallback<OrderResult>() {
      @Override
      public void onSuccess(OrderResult result) {
        order[0] = result;
      }
    });
    waitFor("the order", () -> order[0] != null);
    pay.markPaid(order[0].no);
  }

  @Test
  public void aPaidOrderIsTheBalanceAndTooSmallABalanceOffersTheRecharge() {
    pay.candyPrices.put("7", 100);
    boughtCandies(pay, 101);

    // as the photo gallery opens it for a photo that costs candies
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    PayCreator.getAppFlow().showSugarPay(host, new SugarPayParam("100", "7"));
    SugarPayActivity sugarPay = next(host, SugarPayActivity.class);
    TextView balance = sugarPay.findViewById(R.id.myb_my);
    waitFor("the balance", () -> "60".equals(balance.getText().toString()));

    tap(sugarPay.findViewById(R.id.btn_myb_pay));
    waitFor("the recharge offer", () -> {
      Dialog dialog = ShadowDialog.getLatestDialog();
      TextView text = dialog == null ? null : dialog.findViewById(com.ch.chui.R.id.dialog_simple_text_tv);
      return text != null && dialog.isShowing() && "抱歉，你的糖果数量不足".equals(text.getText().toString());
    });
    assertEquals(60, pay.account(me).candies);
    assertTrue(server.requests().contains("POST /api/myb/photocost"));
  }

  @Test
  public void theCandyHouseListsItsGiftsAndAnExchangeSpendsTheCandies() {
    // as the me page's 糖果 entry opens it
    CandyHouseActivity house = Robolectric.buildActivity(CandyHouseActivity.class).setup().get();
    RecyclerView gifts = house.findViewById(R.id.rv_candy_house_content);
    waitFor("the gifts", () -> gifts.findViewHolderForAdapterPosition(1) != null);
    View first = gifts.findViewHolderForAdapterPosition(0).itemView;
    assertEquals("棒棒糖礼盒", ((TextView) first.findViewById(R.id.tv_candy_house_item_title)).getText().toString());
    // a new account has no candies for it
    tap(first.findViewById(R.id.tv_candy_house_item_exchange));
    waitFor("the refusal", () -> "你的糖果数量不够兑换哦".equals(ShadowToast.getTextOfLatestToast()));

    boughtCandies(pay, 101);
    tap(first.findViewById(R.id.tv_candy_house_item_exchange));

    ExchangeSweetActivity exchange = next(house, ExchangeSweetActivity.class);
    ((EditText) exchange.findViewById(R.id.et_exchange_sweet_recipient)).setText("王小明");
    ((EditText) exchange.findViewById(R.id.et_exchange_sweet_address)).setText("北京市朝阳区1号");
    ((EditText) exchange.findViewById(R.id.et_exchange_sweet_phone)).setText("13800000261");
    tap(exchange.findViewById(R.id.tv_exchange_sweet_confirm));
    waitFor("the exchange", exchange::isFinishing);
    assertEquals(10, pay.account(me).candies);
  }
}
