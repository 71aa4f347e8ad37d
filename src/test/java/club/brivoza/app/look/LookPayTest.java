package club.brivoza.app.look;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookPayTest extends TestApp {
  @SuppressWarnings("unchecked")
  static Activity show(Intent i, String name) {
    try {
      Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
      for (int k = 0; k < 30; k++) waitFor("x", () -> true);
      savePng(a, name);
      return a;
    } catch (Throwable e) {
      System.err.println("LOOK " + name + ": " + e);
      e.printStackTrace();
      return null;
    }
  }

  static Intent nextOf(String cls) {
    Intent[] next = new Intent[1];
    try {
      waitFor(cls, () -> {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
          if (i.getComponent() != null && i.getComponent().getClassName().endsWith(cls)) {
            next[0] = i;
            return true;
          }
        return false;
      });
    } catch (AssertionError e) {
      System.err.println("LOOK no " + cls);
    }
    return next[0];
  }

  static Activity open(Class<? extends Activity> c, String name) {
    return show(new Intent(RuntimeEnvironment.getApplication(), c), name);
  }

  @Test
  public void pay() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    PayRoutes pay = PayRoutes.register(server, auth);
    CertRoutes.register(server, auth);
    UserCenterRoutes.register(server, auth);
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000266", "MALE");
    pay.creditWallet(me, 5000, "收到礼物");
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE);
    Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
    Activity center = open(club.brivoza.app.pay.ui.activity.SugarCenterActivity.class, "p-sugar-center");
    Activity house = open(club.brivoza.app.pay.ui.activity.CandyHouseActivity.class, "p-candy-house");
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    club.brivoza.app.male.MaleCreator.getAppFlow().enterVipCenter(host);
    show(nextOf("VipCenterActivity"), "p-vip");
    club.brivoza.app.pay.PayCreator.getAppFlow().showSugarPay(host, new club.brivoza.app.pay.model.entity.SugarPayParam("100", "7"));
    show(nextOf("SugarPayActivity"), "p-sugar-pay");
    if (center != null) {
      androidx.recyclerview.widget.RecyclerView list = center.findViewById(R.id.recycler_view_sugar_center);
      try {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vip_open).performClick();
        show(nextOf("PayTypeActivity"), "p-pay-type");
      } catch (Throwable e) {
        System.err.println("LOOK paytype " + e);
      }
    }
    open(club.brivoza.app.user.ui.activity.AccountActivity.class, "p-account");
    open(club.brivoza.app.user.ui.activity.CandyRecodeActivity.class, "p-candy-record");
    open(club.brivoza.app.pay.ui.activity.ExchangeSweetActivity.class, "p-exchange-sweet");
    // wallet
    club.brivoza.app.wallet.WalletDialogs.openWalletPage(host, "13800000266");
    Activity wallet = show(nextOf("WalletActivity"), "w-wallet");
    androidx.recyclerview.widget.RecyclerView wl = wallet.findViewById(R.id.recyc_wallet_content);
    wl.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_wallet_header_alipay_info).performClick();
    for (int k = 0; k < 5; k++) waitFor("x", () -> true);
    Dialog d = ShadowDialog.getLatestDialog();
    LookStartTest.dlg(d, "w-alipay");
    club.brivoza.app.wallet.WalletRouter.INSTANCE.getLauncher().openSetPayPassword(host, 111);
    show(nextOf("SetPayPasswordActivity"), "w-set-pay-password");
    Intent w = new Intent(app, club.brivoza.app.wallet.ui.activity.WithdrawActivity.class);
    show(w, "w-withdraw");
    open(club.brivoza.app.wallet.ui.activity.PaySecurityActivity.class, "w-pay-security");
    open(club.brivoza.app.wallet.ui.activity.ForgetPayPasswordActivity.class, "w-forget");
  }
}
