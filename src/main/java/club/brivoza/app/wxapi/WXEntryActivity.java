/*
 * Receives WeChat SDK responses and turns an approved authorization into either a login or an
 * account bind. onCreate hands the launching intent to the application's shared WeChat API object,
 * which calls back into onResp. The auth code from an approved response goes to the session
 * manager, and the request's state string picks the flow. Results reach the rest of the app only
 * as local broadcasts, and most outcomes also dismiss the loading indicator and close this
 * activity.
 */
package club.brivoza.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.captcha.CaptchaHelper;
import club.brivoza.app.session.model.result.BindPhoneResult;
import club.brivoza.app.session.model.result.UserTokenResult;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.custom.LoadingHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Extends the share library's entry activity and also registers itself as the event handler, so
 * WeChat responses arrive at the methods below.
 */
public class WXEntryActivity extends com.ch.sharesdk.wxapi.WXEntryActivity implements IWXAPIEventHandler {
    public Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; handleIntent reads the intent WeChat launched this activity
        // with and calls onReq or onResp on this handler.
        AppApplicationLike.wxapi.handleIntent(getIntent(), this);
        activity = this;
    }

    /**
     * Requests that start inside WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only authorization responses are processed; any other response type does nothing in this
        // method.
        if (resp instanceof SendAuth.Resp) {
            switch (resp.errCode) {
                // A denied or cancelled authorization shows the same login-failed toast whether
                // the request was a login or a bind, then closes.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showShort("登录失败");
                    LoadingHelper.getInstance().dismiss(this);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    if (resp instanceof SendAuth.Resp) {
                        final SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        // The state string set when the auth request was sent chooses the flow,
                        // and case is ignored, so "SUGAR_WX_LOGIN" also selects login.
                        if ("sugar_wx_login".equalsIgnoreCase(authResp.state)) {
                            // Login needs both the session token from the captcha helper and the
                            // one-time auth code WeChat returned.
                            SessionComponent.getSessionManager().loginWithWeChat(CaptchaHelper.Companion.fetchSessionToken(), authResp.code, new ApiCallback<UserTokenResult>() {
                                @Override
                                public void onSuccess(UserTokenResult result) {
                                    super.onSuccess(result);
                                    Intent intent = new Intent();
                                    intent.putExtra("user", result);
                                    // Listeners get the token result under the "user" extra. This
                                    // branch leaves dismissing the loading indicator and closing
                                    // the activity to onFinish.
                                    intent.setAction("SUGAR_SESSION_WECHAT_LOGIN_LOGOUT");
                                    LocalBroadcasts.sendIntent(intent);
                                }

                                @Override
                                public void onFailed(APIStatus status) {
                                    super.onFailed(status);
                                    LoadingHelper.getInstance().dismiss(WXEntryActivity.this);
                                    // A null status skips the error broadcast, so listeners only
                                    // hear about failures that carry an APIStatus.
                                    if (status != null) {
                                        Intent intent = new Intent("SUGAR_SESSION_LOGIN_ERROR");
                                        intent.putExtra("SUGAR_SESSION_LOGIN_ERROR", status);
                                        LocalBroadcasts.sendIntent(intent);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // The login callback closes the activity here rather than in
                                    // onSuccess or onFailed.
                                    LoadingHelper.getInstance().dismiss(WXEntryActivity.this);
                                    WXEntryActivity.this.finish();
                                }
                            });
                        } else if ("sugar_wx_bind".equalsIgnoreCase(authResp.state)) {
                            // Binding sends only the auth code; unlike login, no session token is
                            // passed.
                            SessionComponent.getSessionManager().bindWeChat(authResp.code, new ApiCallback<BindPhoneResult>() {
                                @Override
                                public void onSuccess(BindPhoneResult result) {
                                    // This callback has no onFinish override, so success and
                                    // failure each dismiss the loading indicator and finish on
                                    // their own.
                                    LocalBroadcasts.sendAction("SUGAR_SESSION_NEW_BIND_SUCCESS");
                                    ToastUtils.showShort("绑定成功");
                                    LoadingHelper.getInstance().dismiss(WXEntryActivity.this);
                                    WXEntryActivity.this.finish();
                                }

                                @Override
                                public void onFailed(APIStatus status) {
                                    LoadingHelper.getInstance().dismiss(WXEntryActivity.this);
                                    // Failure sends a bind-failed action and, when a status
                                    // exists, the same login-error broadcast the login flow uses,
                                    // so login-error listeners also see bind errors.
                                    LocalBroadcasts.sendAction("SUGAR_SESSION_NEW_BIND_FAILED");
                                    if (status != null) {
                                        Intent intent = new Intent("SUGAR_SESSION_LOGIN_ERROR");
                                        intent.putExtra("SUGAR_SESSION_LOGIN_ERROR", status);
                                        LocalBroadcasts.sendIntent(intent);
                                    }
                                    WXEntryActivity.this.finish();
                                }
                            });
                        }
                    }
                    break;
                // Every other error code closes the activity with no toast or broadcast.
                default:
                    LoadingHelper.getInstance().dismiss(this);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        //关闭过渡动画
        overridePendingTransition(0, 0);
    }
}
