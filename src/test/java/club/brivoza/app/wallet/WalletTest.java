package club.brivoza.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.wallet.model.entity.SWalletRecordVO;
import club.brivoza.app.wallet.ui.activity.EditPayPasswordActivity;
import club.brivoza.app.wallet.ui.activity.SetPayPasswordActivity;
import club.brivoza.app.wallet.ui.activity.WalletActivity;
import club.brivoza.app.wallet.ui.activity.WithdrawActivity;
import club.brivoza.app.wallet.ui.activity.WithdrawInputPasswordActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.PayRoutes;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.jungly.gridpasswordview.GridPasswordView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet's balance and records, the Alipay account, the pay password and a withdrawal. */
public class WalletTest extends TestApp {
  private static final String PHONE = "13800000271";
  private PayRoutes pay;
  private AuthRoutes.User me;

  @Before
  public void loggedInThroughTheSplash() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    pay = PayRoutes.register(server, auth);
    me = TestLogin.loggedIn(auth, PHONE, "FEMALE");
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
  }

  /** The intent of the next screen of this class (the splash's own route, started meanwhile, is passed over). */
  private static Intent next(Class<? extends Activity> screen) {
    Intent[] next = new Intent[1];
    waitFor("the " + screen.getSimpleName(), () -> {
      for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
        if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
          next[0] = i;
          return true;
        }
      }
      return false;
    });
    return next[0];
  }

  private static void type(Activity screen, int gridId, String digits) {
    GridPasswordView grid = screen.findViewById(gridId);
    ((EditText) ((ViewGroup) grid).getChildAt(0)).setText(digits);
  }

  @Test
  public void aBalanceIsWithdrawnToTheBoundAlipayAccountAfterSettingThePayPassword() {
    pay.creditWallet(me, 5000, "收到礼物");
    // as the "me" page opens it
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    WalletDialogs.openWalletPage(host, PHONE);
    WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, next(WalletActivity.class)).setup().get();
    RecyclerView list = wallet.findViewById(R.id.recyc_wallet_content);
    waitFor("the balance and records", () -> list.findViewHolderForAdapterPosition(1) != null);
    RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
    assertEquals("￥50.00", ((TextView) header.itemView.findViewById(R.id.tv_wallet_header_balance)).getText().toString());
    assertEquals("收到礼物", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
        .findViewById(R.id.iv_wallet_transaction_record_msg)).getText().toString());

    tap(header.itemView.findViewById(R.id.ll_wallet_header_alipay_info));
    Dialog alipay = ShadowDialog.getLatestDialog();
    ((EditText) alipay.findViewById(R.id.eetv_line_one)).setText("me@alipay.example");
    ((EditText) alipay.findViewById(R.id.eetv_line_two)).setText("张三");
    View sure = alipay.findViewById(R.id.dialog_btn_sure);
    waitFor("the dialog laid out", () -> sure.getWidth() > 0);
    tap(sure);
    // the screen takes the account on the server's answer (the server holds it a moment before the answer arrives)
    waitFor("the Alipay account", () -> !alipay.isShowing() && "me@alipay.example(张三)".equals(((TextView) list
        .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_wallet_header_alipay_info)).getText().toString()));
    assertEquals("me@alipay.example", pay.account(me).alipayAccount);

    // no pay password yet: withdrawing asks for one first
    tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_wallet_header_withdraw));
    Intent setIntent = next(SetPayPasswordActivity.class);
    assertEquals(SetPayPasswordActivity.class.getName(), setIntent.getComponent().getClassName());
    SetPayPasswordActivity set = Robolectric.buildActivity(SetPayPasswordActivity.class, setIntent).setup().get();
    type(set, R.id.gpv_setPayPassword_password, "135790");
    type(set, R.id.gpv_setPayPassword_password, "135790");
    waitFor("the pay password set", () -> set.isFinishing());
    assertNotNull(pay.account(me).payPassword);
    shadowOf(wallet).receiveResult(setIntent, Activity.RESULT_OK, null);

    WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, next(WithdrawActivity.class)).setup().get();
    EditText money = withdraw.findViewById(R.id.et_withdraw_money);
    money.setText("60");
    tap(withdraw.findViewById(R.id.btn_withdraw_confirm));
    assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    money.setText("20");
    tap(withdraw.findViewById(R.id.btn_withdraw_confirm));
    Intent inputIntent = next(WithdrawInputPasswordActivity.class);
    WithdrawInputPasswordActivity input = Robolectric.buildActivity(WithdrawInputPasswordActivity.class, inputIntent).setup().get();
    assertEquals("20.00元", ((TextView) input.findViewById(R.id.tv_inputPayPassword_money)).getText().toString());
    type(input, R.id.gpv_inputPayPassword, "135790");
    waitFor("the withdrawal", () -> input.isFinishing());
    assertEquals(3000, pay.account(me).wallet);
    assertEquals("提现申请将在48小时内处理", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void changingThePayPasswordNeedsTheCurrentOne() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    WalletRouter.INSTANCE.getLauncher().openSetPayPassword(host, 111);
    SetPayPasswordActivity set = Robolectric.buildActivity(SetPayPasswordActivity.class, next(SetPayPasswordActivity.class)).setup().get();
    type(set, R.id.gpv_setPayPassword_password, "135790");
    type(set, R.id.gpv_setPayPassword_password, "135790");
    waitFor("the pay password set", () -> set.isFinishing());
    String first = pay.account(me).payPassword;

    WalletRouter.INSTANCE.getLauncher().openEditPayPassword(host);
    EditPayPasswordActivity edit = Robolectric.buildActivity(EditPayPasswordActivity.class, next(EditPayPasswordActivity.class)).setup().get();
    TextView tips = edit.findViewById(R.id.tv_setPayPassword_tips);
    type(edit, R.id.gpv_setPayPassword_password, "111111");
    waitFor("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("请输入正在使用的支付密码", tips.getText().toString());

    type(edit, R.id.gpv_setPayPassword_password, "135790");
    waitFor("the new password step", () -> "请设置新的支付密码".equals(tips.getText().toString()));
    type(edit, R.id.gpv_setPayPassword_password, "246802");
    waitFor("the repeat step", () -> "请再次输入密码".equals(tips.getText().toString()));
    type(edit, R.id.gpv_setPayPassword_password, "246802");
    waitFor("the change", () -> edit.isFinishing());
    assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
    assertNotEquals(first, pay.account(me).payPassword);
  }

  /** A change that the server refuses keeps the salt that the server holds, so the current password still passes. */
  @Test
  public void aRefusedPasswordChangeLeavesTheCurrentPasswordWorking() {
    String[] outcome = new String[3];
    WalletApi.INSTANCE.getRequests().setPayPassword("135790", new ApiCallback<CommonResult>() {
      @Override public void onSuccess(CommonResult r) { outcome[2] = "set"; }
    });
    waitFor("the pay password set", () -> outcome[2] != null);
    WalletApi.INSTANCE.getRequests().updatePayPassword("111111", "246802", new ApiCallback<CommonResult>() {
      @Override public void onFinish() { outcome[0] = "refused"; }
    });
    waitFor("the refusal", () -> outcome[0] != null);
    WalletApi.INSTANCE.getRequests().checkPayPassword("135790", new ApiCallback<SWalletRecordVO>() {
      @Override public void onSuccess(SWalletRecordVO r) { outcome[1] = "ok"; }
      @Override public void onFailed(APIStatus status) { outcome[1] = status.getMessage(); }
    });
    waitFor("the check", () -> outcome[1] != null);
    assertEquals("ok", outcome[1]);
  }

  /** The smallest withdrawal is a yuan and a half: 1 yuan is refused, and the toast names 1.5元. */
  @Test
  public void anAmountUnderAMinimumOfPartOfAYuanIsRefusedWithThatMinimum() {
    pay.withdrawMin = 150;
    pay.creditWallet(me, 5000, "收到礼物");
    pay.account(me).alipayAccount = "me@alipay.example";
    pay.account(me).alipayName = "张三";
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    WalletRouter.INSTANCE.getLauncher().openSetPayPassword(host, 111);
    SetPayPasswordActivity set = Robolectric.buildActivity(SetPayPasswordActivity.class, next(SetPayPasswordActivity.class)).setup().get();
    type(set, R.id.gpv_setPayPassword_password, "135790");
    type(set, R.id.gpv_setPayPassword_password, "135790");
    waitFor("the pay password set", () -> set.isFinishing());

    WalletDialogs.openWalletPage(host, PHONE);
    WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, next(WalletActivity.class)).setup().get();
    RecyclerView list = wallet.findViewById(R.id.recyc_wallet_content);
    waitFor("the balance and records", () -> list.findViewHolderForAdapterPosition(1) != null);
    tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_wallet_header_withdraw));
    WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, next(WithdrawActivity.class)).setup().get();
    ((EditText) withdraw.findViewById(R.id.et_withdraw_money)).setText("1");
    tap(withdraw.findViewById(R.id.btn_withdraw_confirm));
    assertEquals("最少提现1.5元哦", ShadowToast.getTextOfLatestToast());
  }
}
