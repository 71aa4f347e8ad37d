/*
 * Runs real-name verification. It first asks for camera permission, then refreshes the current
 * user, fetches a verification token for either a first certification or a face change, and hands
 * that token to RPSDK. The SDK's audit result then drives a status query through the user-center
 * controller, which ends in a success screen, a failure toast or closing the screen. tokenVO and
 * retryCount are shared between these asynchronous callbacks. One progress dialog stays up from
 * the user refresh until a final branch hides it, and most failure paths finish the activity.
 */
package club.brivoza.app.usercenter.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.user.UserBroadcasts;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.usercenter.model.entity.CertEnum;
import club.brivoza.app.usercenter.model.result.SFVStatusVO;
import club.brivoza.app.usercenter.model.result.STokenVO;

import com.alibaba.security.rp.RPSDK;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.LoadingDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 实名认证
 */
public class CertRealActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Holds the fetched token result so the audit listener can read its ticket id; it is set
     * before RPSDK.start runs, so it is non-null by the time an audit result arrives.
     */
    private STokenVO tokenVO;

    /**
     * Counts delayed SDK reruns for a pending status; it is never reset, so each activity instance
     * reruns at most once.
     */
    private int retryCount = 0;

    /**
     * The one loading dialog shared by all request callbacks; null means none is known to be
     * showing.
     */
    private LoadingDialog progressDialog;

    @Override
    protected int provideLayoutResId() {
        return 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The SDK is initialized here, before initData starts the permission request that can lead
        // to RPSDK.start.
        RPSDK.initialize(this);
    }

    @Override
    protected void initSDKTitleBar() {
        mSDKTitleBar.setTitle(getString(R.string.cert_real_title));
        mSDKTitleBar.setTitleColor(Color.parseColor("#5856D6"));
        mSDKTitleBar.setLeftTextColor(Color.parseColor("#5856D6"));
    }

    @Override
    protected void initListener() { }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Verification begins as soon as the screen loads; the start and redo buttons in onClick
        // enter the same path again.
        requestCameraPermission();
    }

    @Override
    public void onLeftClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result finishes the screen, except 10001, which always rechecks because the
        // settings page returns without RESULT_OK.
        if (resultCode == Activity.RESULT_OK || requestCode == 10001) {
            switch (requestCode) {
                // 从权限设置页返回
                case 10001:
                    checkRealCertStatus();
                    break;
                default:
                    break;
            }
        } else {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showProgress() {
        try {
            // A new dialog is built only when none exists or the old one is hidden, so repeated
            // calls while one is visible reuse it instead of stacking dialogs.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = LoadingDialog.create(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            progressDialog = null;
        }
    }

    @Override
    public void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Cleared even after a normal dismiss, so the next showProgress always builds a fresh
            // dialog.
            progressDialog = null;
        } catch (Exception | Error e) {
            e.printStackTrace();
            progressDialog = null;
        }
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the VdsAgent library before the click is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_cert_real_start:              // 开始认证
            case R.id.btn_redo_again:                   // 重新认证
                requestCameraPermission();
                break;
            default:
                break;
        }
    }

    /**
     * A grant leads to the status check. A denial shows a toast and opens the app settings page
     * with request code 10001. The rationale callback resumes at once, so the request continues
     * without pausing.
     */
    private void requestCameraPermission() {
        AndPermission.with(getActivity())
                .permission(new String[]{
                        Manifest.permission.CAMERA
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> list) {
                        checkRealCertStatus();
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> list) {
                        ToastUtils.showShort("\u8bf7\u5f00\u542f\u76f8\u673a\u6743\u9650");
                        // 10001 must match the case in onActivityResult; returning from settings
                        // calls checkRealCertStatus directly, without asking for the permission
                        // again.
                        AppUtils.openAppSettingsForResult(getActivity(), 10001);
                    }
                })
                .rationale((requestCode, rationale) -> rationale.resume())
                .start();
    }

    private void checkRealCertStatus() {
        // The dialog opened here stays up through the token fetch and the SDK run; only the final
        // branches hide it.
        showProgress();

        UserModule.sharedController().refreshUser(new ApiCallback() {
            @Override
            public void onSuccess(Object t) {
                handleUser((BaseUserVO) t);
            }

            public void handleUser(BaseUserVO user) {
                // Passes the user to the base callback before the token request starts.
                super.onSuccess(user);

                // A user who already holds real certification gets the "faceChange" action,
                // otherwise "realCert"; the same check on the cached user later picks which status
                // query runs.
                requestCertToken(user.hasRealCert() ? "faceChange" : "realCert");
            }

            @Override
            public void onFailed(APIStatus info) {
                hideProgress();

                ToastUtils.showShort("\u8ba4\u8bc1\u5931\u8d25: " + info.getMessage());
                finish();
            }
        });
    }

    private void requestCertToken(String action) {
        UserCenterProvider.obtainController().fetchToken(action, new ApiCallback() {
            @Override
            public void onSuccess(Object t) {
                handleToken((STokenVO) t);
            }

            public void handleToken(STokenVO vo) {
                // Saved before the SDK starts because the audit listener reads
                // tokenVO.getTicketId(), not the token string.
                tokenVO = vo;
                startRpSdk(vo.getToken());
            }

            @Override
            public void onFailed(APIStatus info) {
                hideProgress();

                ToastUtils.showShort("\u8ba4\u8bc1\u5931\u8d25: " + info.getMessage());
                finish();
            }
        });
    }

    private void startRpSdk(String token) {
        RPSDK.start(token, this, new RPSDK.RPCompletedListener() {

            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String s) {
                // Only AUDIT_PASS queries the server; AUDIT_FAIL shows the failure toast, and any
                // other audit value just closes the screen.
                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    if (UserModule.sharedController().getUser().hasRealCert()) {
                        // Face-change branch: the retry variant of the query is used and the
                        // returned status is not inspected, so any success opens the success
                        // screen with "update" set to true.
                        UserCenterProvider.obtainController().queryVerifyStatusRetry(tokenVO.getTicketId(), new ApiCallback() {
                            @Override
                            public void onSuccess(Object t) {
                                handleStatus((SFVStatusVO) t);
                            }

                            public void handleStatus(SFVStatusVO vo) {
                                super.onSuccess(vo);

                                Intent intent = new Intent(CertRealActivity.this, CertFaceSuccessActivity.class);
                                intent.putExtra("update", true);
                                hideProgress();
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        // First-certification branch: the returned status picks the outcome.
                        // Status 1 records the pass, 2 fails, 0 reruns the SDK once, and any other
                        // value closes the screen.
                        UserCenterProvider.obtainController().queryVerifyStatus(tokenVO.getTicketId(), new ApiCallback() {
                            @Override
                            public void onSuccess(Object t) {
                                handleStatus((SFVStatusVO) t);
                            }

                            public void handleStatus(SFVStatusVO vo) {
                                super.onSuccess(vo);

                                // Status 0 on the first try waits 3 * 1000 = 3000 ms, then reruns
                                // the SDK with the same token. After that one retry, any other
                                // status closes the screen.
                                if (vo.getStatus() == 0 && retryCount == 0) {
                                    retryCount++;

                                    // 审核中, 3秒后重新请求一次
                                    AppApplicationLike.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startRpSdk(token);
                                        }
                                    }, 3 * 1000);
                                } else if (vo.getStatus() == 1) {
                                    // 通过
                                    hideProgress();

                                    // Records the pass in the cached user object, creating the
                                    // permission list first when it is null; no duplicate check is
                                    // made before adding CertEnum.realCert.
                                    BaseUserVO userVO = UserModule.sharedController().getUser();
                                    if (userVO != null) {
                                        if (userVO.ownedPermissions == null) {
                                            userVO.ownedPermissions = new ArrayList<>();
                                        }
                                        userVO.ownedPermissions.add(CertEnum.realCert);
                                    }

                                    ToastUtils.showShort("\u8ba4\u8bc1\u6210\u529f");

                                    // Local receivers of BROADCAST_CERT_CHANGE are notified before
                                    // the success screen opens; unlike the face-change branch, no
                                    // "update" extra is sent.
                                    LocalBroadcasts.sendAction(UserBroadcasts.BROADCAST_CERT_CHANGE);

                                    startActivity(new Intent(CertRealActivity.this, CertFaceSuccessActivity.class));
                                    finish();
                                } else if (vo.getStatus() == 2) {
                                    // 不通过
                                    hideProgress();

                                    showCertFailed();
                                } else {
                                    hideProgress();
                                    finish();
                                }
                            }
                        });
                    }
                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    hideProgress();

                    showCertFailed();
                } else {
                    hideProgress();
                    finish();
                }
            }
        });
    }

    /**
     * Shared by the AUDIT_FAIL path and the status-2 path; both callers hide the progress dialog
     * first.
     */
    private void showCertFailed() {
        ToastUtils.showShort("\u8ba4\u8bc1\u5931\u8d25");
        finish();
    }
}
