/*
 * Shows the signed-in user's own love-view result and builds a shareable poster from it.
 * loadLoveData fetches the result from the server, fills the avatar, nickname and love-point
 * fields, and stores the result in loveResult. A switch saves the privacy setting and puts the
 * switch back if the save fails. Pressing share loads posterUrl in the WebView. When that page
 * finishes loading, the avatar is sent to the page's generatePoster function along with the result
 * text. When the page later navigates to the done URL, the poster is read back as base64, saved to
 * a file and opened in the share screen.
 */
package club.brivoza.app.user.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.ui.activity.ShareScreenshotsActivity;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.LoveVO;
import club.brivoza.app.user.model.result.SLovePrivacyResult;
import club.brivoza.app.user.model.result.SelfLoveResult;
import club.brivoza.app.utils.BitmapSaver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;
import com.netease.nim.uikit.common.util.string.StringUtil;

public class LoveForSelfActivity extends AppBaseActivity implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView nickNameView;
    private TextView lovePointNameView;
    private TextView lovePointDescView;

    private SwitchButton privacySwitch;
    private View contentLayout;
    private WebView webView;
    /**
     * Stays null until the first successful load; the share button and the poster injection both
     * do nothing while it is null.
     */
    private SelfLoveResult loveResult;


    /**
     * onProgressChanged compares the WebView's current URL with this exact string, so only this
     * page receives the poster data.
     */
    String posterUrl = LocationConfig.WEB_BASE_URL + "share/native-app/love-poster";


    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_my_view_of_love;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        contentLayout = mRootView.findViewById(R.id.content_layout);
        // Hidden until showLoveResult runs, so empty fields are never shown while the first
        // request is pending.
        contentLayout.setVisibility(View.GONE);

        privacySwitch = (SwitchButton) mRootView.findViewById(R.id.sb_love_privacy);

        avatarView = (CircleImageView) mRootView.findViewById(R.id.im_love_avatar);
        nickNameView = (TextView) mRootView.findViewById(R.id.tv_nickname);
        lovePointNameView = (TextView) mRootView.findViewById(R.id.tv_lovePointName);
        lovePointDescView = (TextView) mRootView.findViewById(R.id.tv_lovePointDesc);
        // Sets up the WebView when the view is created, so both clients are attached before a
        // share click can load the poster page.
        setupWebView();
    }

    void setupWebView() {
        webView = findViewById(R.id.ac_search_strategy_webview);
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            // JavaScript is required, because the poster is built and read back through calls to
            // generatePoster and getLovePoster in the page.
            webSettings.setJavaScriptEnabled(true);
        }
        // 滚动条显示在内容区域外侧并覆盖在内容上
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 水平滚动条是否覆盖在内容上
        webView.setHorizontalScrollbarOverlay(true);
        // 设置是否显示水平滚动条
        webView.setHorizontalScrollBarEnabled(true);
        //设置不用缓存，只从网络获取数据
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus();
        // The view client catches the done URL, and the chrome client detects when a page has
        // fully loaded.
        webView.setWebViewClient(new LoveWebViewClient());
        webView.setWebChromeClient(new LoveWebChromeClient());
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_retest).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_share).setOnClickListener(this);
        // Only user toggles should reach here; code that sets the switch uses setCheckedNoEvent so
        // that no save is triggered.
        privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePrivacy(isChecked);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Fetches again when the activity is reused with a new intent, so the fields match the
        // server's latest result.
        loadLoveData();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mSDKTitleBar.setTitle("我的爱情观");
        loadLoveData();
    }

    private void loadLoveData() {
        // Every path below hides this progress indicator again: success, failure and a null
        // result.
        showProgress();
        UserModule.sharedController().querySelfLoveResult(new ApiCallback<SelfLoveResult>() {
            @Override
            public void onSuccess(SelfLoveResult result) {
                showLoveResult(result);
            }

            @Override
            public void onFailed(APIStatus status) {
                hideProgress();
                ToastUtils.showShort(status.getMessage());
            }

            private void showLoveResult(SelfLoveResult result) {
                contentLayout.setVisibility(View.VISIBLE);
                hideProgress();
                if (result != null) {
                    loveResult = result;
                    // Shows the server value without calling updatePrivacy; otherwise every load
                    // would save the same value straight back.
                    privacySwitch.setCheckedNoEvent(result.open);
                    GlideImageLoader.INSTANCE.loadImageSimple(getActivity(), result.icon, avatarView);
                    nickNameView.setText(result.nickName);
                    lovePointDescView.setText(result.lovePointDesc);
                    lovePointNameView.setText(result.lovePointName);
                } else {
                    ToastUtils.showShort("数据错误，请重试");
                    // A null result is treated as an error: the toast appears and the screen
                    // closes instead of showing blank content.
                    finish();
                }
            }
        });
    }

    /**
     * The switch already shows the new value when this runs, so the request is optimistic and is
     * only undone on failure.
     */
    private void updatePrivacy(boolean open) {

        showProgress();
        UserModule.sharedController().saveLovePrivacy(open, new ApiCallback<SLovePrivacyResult>() {
            @Override
            public void onSuccess(SLovePrivacyResult result) {
                handlePrivacyResult(result);
            }

            private void handlePrivacyResult(SLovePrivacyResult result) {
                super.onSuccess(result);
                hideProgress();
                // Tells local broadcast listeners that the love data changed; this is only sent
                // after a successful save.
                LocalBroadcasts.sendAction("Broadcast_LOVE_UPDATE");
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                // Restores the previous value without an event. For example, turning the switch on
                // (open = true) and then failing sets it back to off, and no second save is made.
                privacySwitch.setCheckedNoEvent(!open);
                ToastUtils.showShort(status.getMessage());
                hideProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retest:
                UserModule.sharedFlow().openLoveShareWeb(getActivity());
                break;
            case R.id.btn_share:
                // Starts the poster pipeline. The progress shown here is only hidden by the
                // done-URL callback, so it stays up while the page loads.
                if (loveResult != null) {
                    showProgress();
                    webView.loadUrl(posterUrl);
                }


                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the WebView's children are detached before its resources
        // are released.
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Intercepts every navigation: the done signal starts the poster retrieval, and any other URL
     * is reloaded in this same WebView.
     */
    private class LoveWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 页面通知海报已生成后，取回海报图片并进入分享页
            if (url.equals("myapp://m.example/loveposter/done")) {
                // evaluateJavascript returns the function's result asynchronously as a
                // JSON-encoded string on the UI thread, so the UI calls inside are allowed.
                webView.evaluateJavascript("javascript:getLovePoster()", value -> {
                    try {
                        if (!StringUtil.isEmpty(value)) {
                            // The same path expression is built again on the next line; the two
                            // must stay identical so the share screen opens the file that was just
                            // written.
                            BitmapSaver.saveBase64Image(getActivity(), value, Environment.getExternalStorageDirectory() + "/appdata/mylove.png");
                            ShareScreenshotsActivity.Companion.start(getActivity(), Environment.getExternalStorageDirectory() + "/appdata/mylove.png", true);
                            hideProgress();
                        } else {
                            hideProgress();
                            ToastUtils.showShort("海报生成失败，请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgress();
                        ToastUtils.showShort("海报生成失败，请重试");
                    }
                });
            } else {
                view.loadUrl(url);
            }
            // Returning true keeps all navigation inside this WebView and stops the default
            // handling.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


        }
    }


    private class LoveWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(final WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // This runs for every page that reaches 100 percent, so the URL check below limits the
            // poster injection to posterUrl.
            if (newProgress == 100) {
                LoveVO loveVo = new LoveVO();
                if (loveResult != null) {
                    if (view.getUrl().equals(posterUrl)) {
                        // The avatar is loaded as a Bitmap so it can be embedded as a data URI;
                        // success and failure both go on to build the poster.
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(loveResult.icon)
                                .into(new SimpleTarget<Bitmap>() {

                                    private void showPoster(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        loveVo.setTargetLovePointDesc(loveResult.lovePointDesc);
                                        loveVo.setTargetLovePointName(loveResult.lovePointName);
                                        loveVo.setTargetMostMatchName(loveResult.lovePointName);
                                        // The bitmap is null on the failure path; userPic is then
                                        // left unset and the poster is still generated without the
                                        // avatar.
                                        if (bitmap != null)
                                            loveVo.setUserPic(BitmapSaver.toBase64DataUri(bitmap));
                                        String json = new Gson().toJson(loveVo);
                                        // The JSON object becomes the literal argument of
                                        // generatePoster; the flow resumes when the page navigates
                                        // to the done URL handled in LoveWebViewClient.
                                        webView.loadUrl("javascript:generatePoster(" + json + ")");
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        showPoster(resource, transition);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        // Passing null sends the text fields to the page even when
                                        // the avatar cannot be loaded.
                                        showPoster(null, null);
                                    }
                                });
                    }
                }

            }


        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

}
