package club.brivoza.app.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import club.brivoza.app.arrangement.ui.activity.WishEditActivity;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.ui.activity.JumpDistributeActivity;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.result.SUserCodeVO;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.custom.LoadingHelper;
import com.ch.webview.client.BaseWebViewClient;
import com.ch.webview.model.DownloadEntity;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class AppWebViewClient extends BaseWebViewClient {
    @Override
    public boolean shouldOverrideUrl(final WebView view, String url) {
        // Only the "geo:0,0?q=" form of map link is caught. Any failure to start an activity, such
        // as no app handling the scheme, is swallowed, and the URL is still consumed.
        if (url.startsWith("tel:") || url.startsWith("geo:0,0?q=")
                || url.startsWith("mailto:") || url.startsWith("sms:")) {
            try {
                Intent msg = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(msg);
            } catch (Exception e) {
            }
            return true;
        } else if ("myapp://m.myapp.example/callback/gettoken".equalsIgnoreCase(url)) {
            // view.getUrl() is the page currently shown, not the callback URL; a page outside the
            // app's origins gets nothing, but the URL is still consumed.
            if (!isAppPage(view.getUrl())) {
                return true;
            }
            // Calls the page's gettoken function with "token " plus the user token and the client
            // version, both inserted into single-quoted JavaScript literals. The return value is
            // ignored.
            view.evaluateJavascript("javascript:gettoken('token " + BaseConfig.USER_TOKEN + "','" + BaseConfig.cversion + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } else if ("myapp://m.myapp.example/love/result".equalsIgnoreCase(url)) {
            // Opens the love page, then closes the hosting screen when the context is an Activity.
            UserModule.sharedFlow().openLoveForSelf(view.getContext());
            if (view.getContext() instanceof Activity) {
                ((Activity) view.getContext()).finish();
            }
        } else if ("myapp://m.myapp.example/love/success".equalsIgnoreCase(url)) {
            // Broadcasts an app-local update action.
            LocalBroadcasts.sendAction("Broadcast_LOVE_UPDATE");
        } else if ("myapp://m.myapp.example/close".equals(url)) {
            if (view.getContext() instanceof Activity) {
                ((Activity) view.getContext()).finish();
            }
        } else if ("myapp://m.myapp.example/logout".equals(url)) {
            // Logs the session out, then closes the hosting screen.
            SessionComponent.getSessionManager().logout();
            if (view.getContext() instanceof Activity) {
                ((Activity) view.getContext()).finish();
            }
        } else if ("myapp://m.myapp.example/callback/getclient".equals(url)) {
            // Unlike the token, the platform name and device model go to any page, with no origin
            // check.
            view.evaluateJavascript("javascript:getclient('android','" + BaseConfig.hmodel + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } else if ("myapp://m.myapp.example/callback/gettemporarycode".equals(url)) {
            if (!isAppPage(view.getUrl())) {
                return true;
            }
            // The loader shown here is dismissed in onFinish.
            LoadingHelper.getInstance().show(view.getContext());
            UserModule.sharedController().getTempVisitCode(new ApiCallback<SUserCodeVO>() {
                @Override
                public void onSuccess(SUserCodeVO result) {
                    // A null result or code leaves the page without a callback.
                    if (result != null && result.code != null) {
                        view.evaluateJavascript("javascript:gettemporarycode('" + result.code + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    ToastUtils.showMessage(view.getContext(), status.getMessage());
                }

                @Override
                public void onFinish() {
                    LoadingHelper.getInstance().dismiss(view.getContext());
                }
            });
        } else if ("myapp://m.myapp.example/post_wish".equals(url)) {
            if (view.getContext() instanceof Activity) {
                // Opens the wish editor with false, but only when hosted in an Activity.
                WishEditActivity.Companion.start((Activity) view.getContext(), false);
            }
        } else {
            // Other app links are dispatched natively, but the web view still handles the URL
            if (url.startsWith("myapp://")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(view.getContext(), JumpDistributeActivity.class);
                intent.setData(uri);
                view.getContext().startActivity(intent);
            }
            return false;
        }
        return true;
    }

    /**
     * Whether the page is one of the app's own web pages (on its web host or the config's share
     * host): only those are given the user's token or temporary visit code.
     */
    private static boolean isAppPage(String pageUrl) {
        // A null page URL is never treated as an app page.
        return pageUrl != null && (sameOrigin(pageUrl, LocationConfig.WEB_BASE_URL) || sameOrigin(pageUrl, LocationConfig.channelId));
    }

    private static boolean sameOrigin(String pageUrl, String appUrl) {
        if (appUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri app = Uri.parse(appUrl);
        return page.getHost() != null && page.getHost().equalsIgnoreCase(app.getHost())
                && String.valueOf(page.getScheme()).equalsIgnoreCase(app.getScheme()) && page.getPort() == app.getPort();
    }

    @Override
    public boolean isNativeUrl(String url) {
        // Any URL containing the love path under native-app counts; null does not.
        return url != null && url.contains("/native-app/love/");
    }

    @Override
    public void onError(Throwable throwable) {
        // Crash reports are sent only when the client version starts with "33".
        if (BaseConfig.cversion.startsWith("33")) {
            CrashReport.postCatchedException(throwable);
        }
    }

    @Override
    public void onDownload(final Activity activity, final DownloadEntity entity) {
        if (entity == null) {
            return;
        }

        // Asks for read and write storage access. The rationale handler resumes the request at
        // once without showing any explanation.
        AndPermission.with(activity)
                .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        // content is base64-decoded, and type becomes the file extension.
                        byte[] bytes = Base64.decode(entity.content, Base64.DEFAULT);
                        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsoluteFile();
                        String file = dcimDir
                                + "/" + System.currentTimeMillis() + "." + entity.type;

                        try {
                            // The resolved file must stay inside DCIM. With DCIM at /storage/DCIM,
                            // time 123 and type "png", the file is /storage/DCIM/123.png and
                            // passes. Type "a/../../b" resolves to /storage/b, so the save is
                            // refused.
                            String basePath = dcimDir.getCanonicalPath() + File.separator;
                            if (!new File(file).getCanonicalPath().startsWith(basePath)) {
                                ToastUtils.showLong("文件保存失败");
                                return;
                            }
                            // The stream closes in finally even if the write throws; such errors
                            // reach the catch below and show the failure toast.
                            FileOutputStream outputStream = new FileOutputStream(file);
                            try {
                                outputStream.write(bytes);
                            } finally {
                                outputStream.close();
                            }
                            ToastUtils.showLong("文件已存至：" + file);

                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file));
                            activity.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showLong("文件保存失败");
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // Denied permission only shows a toast; nothing is written.
                        ToastUtils.showLong("没有写入文件权限");
                    }
                })
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        rationale.resume();
                    }
                })
                .start();
    }
}
