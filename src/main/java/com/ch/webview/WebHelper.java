package com.ch.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.ch.base.BaseApplication;
import com.ch.webview.client.BaseWebViewClient;

/**
 * Opens web pages in the app (WebActivity) with the client the app registered, and gives the
 * user agent its requests send.
 */
public class WebHelper {
    private static BaseWebViewClient webViewClient = new BaseWebViewClient();
    private static String userAgent;

    public static void setWebViewClient(BaseWebViewClient client) {
        webViewClient = client != null ? client : new BaseWebViewClient();
    }

    public static BaseWebViewClient getWebViewClient() {
        return webViewClient;
    }

    public static synchronized String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(BaseApplication.getAppContext());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        }
        return userAgent;
    }

    public static void open(Context context, String url) {
        openUrl(context, url);
    }

    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
