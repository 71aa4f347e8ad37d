package club.brivoza.app.session;

import static club.brivoza.app.session.StartScreens.openLogin;
import static club.brivoza.app.session.StartScreens.tapAndPassCaptcha;
import static org.junit.Assert.assertTrue;

import club.brivoza.app.R;
import club.brivoza.app.session.ui.activity.LoginActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.wxapi.WXEntryActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log-in through WeChat, QQ and Weibo runs to their SDKs, which here find no client app, and the app says so. */
public class ThirdPartyLoginTest extends TestApp {

  @Before
  public void setUp() {
    AuthRoutes.register(server);
    ConfigRoutes.register(server);
  }

  @Test
  public void weChatWithoutItsAppShowsThatItIsNotInstalled() {
    LoginActivity login = openLogin();
    tap(login.findViewById(R.id.protocol_cb));
    tapAndPassCaptcha(login.findViewById(R.id.btn_login_wechat));
    waitFor("the message", () -> "尚未安装微信客户端，请安装后重试".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void qqAndWeiboFailuresShowTheirOwnMessages() {
    LoginActivity login = openLogin();
    tap(login.findViewById(R.id.protocol_cb));
    tapAndPassCaptcha(login.findViewById(R.id.btn_login_qq));
    waitFor("QQ's message", () -> "尚未安装QQ客户端，请安装后重试".equals(ShadowToast.getTextOfLatestToast()));
    tapAndPassCaptcha(login.findViewById(R.id.btn_login_weibo));
    waitFor("Weibo's message", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
  }

  /** WeChat answers that the log-in request could not be sent: its answer screen closes, the log-in screen is back. */
  @Test
  public void aWeChatAnswerThatTheRequestFailedClosesItsScreen() {
    WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    SendAuth.Resp answer = new SendAuth.Resp();
    answer.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
    answer.state = "sugar_wx_login";
    entry.onResp(answer);
    assertTrue(entry.isFinishing());
  }
}
