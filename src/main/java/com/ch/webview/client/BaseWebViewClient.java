package com.ch.webview.client;

import android.app.Activity;

import com.ch.webview.model.DownloadEntity;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's hooks into its web pages (set once through WebHelper.setWebViewClient): links it
 * handles itself, pages it treats as native, errors and file downloads.
 */
public class BaseWebViewClient {

    /** True when the app handled the link and the page must not load it. */
    public boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    public boolean isNativeUrl(String url) {
        return false;
    }

    public void onError(Throwable throwable) {
    }

    public void onDownload(Activity activity, DownloadEntity entity) {
    }
}
