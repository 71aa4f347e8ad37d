/*
 * Shows a web page that builds an invitation poster and lets the user save it. When page progress
 * reaches 100, the current user's id, nickname and avatar (as a base64 data URI) go into a
 * PosterVO, which is serialised with Gson and passed to the page's generatePoster script. The page
 * then navigates to a fixed custom-scheme URL to signal that the poster is ready, which reveals
 * the download button and removes the cover layout. Download asks the page's getInvitationPoster
 * for image data and writes it to a PNG on external storage.
 */
package club.brivoza.app.arrangement.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.arrangement.model.entity.PosterVO;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.BitmapSaver;
import club.brivoza.app.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.google.gson.Gson;

public class PosterWebActivity extends AppBaseActivity {

	private WebView webView;
	private String url;
	private RelativeLayout rootLayout;

	/**
	 * Passes the page address in the web_url extra; initView reads it and initData loads it.
	 */
	public static void newInstance(Activity activity, String url) {
		Intent intent = new Intent(activity, PosterWebActivity.class);
		intent.putExtra("web_url", url);
		activity.startActivity(intent);
	}

	@Override
	protected int provideLayoutResId() {
		return club.brivoza.app.R.layout.activity_poster_web;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		rootLayout = (RelativeLayout) findViewById(club.brivoza.app.R.id.lay_boby);
		webView = (WebView) findViewById(club.brivoza.app.R.id.ac_search_strategy_webview);
		// JavaScript is enabled because both the poster data hand-off and the download call run
		// page scripts; caching is off so every load fetches the page again.
		WebSettings webSettings = webView.getSettings();
		if (webSettings != null) {
			webSettings.setJavaScriptEnabled(true);
		}
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollbarOverlay(true);// 滚动条与网页内容水平
		webView.setHorizontalScrollBarEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.requestFocus();
		webView.setWebViewClient(new PosterWebViewClient());
		webView.setWebChromeClient(new PosterChromeClient());
		url = getIntent().getStringExtra("web_url");

		findViewById(com.netease.nim.avchatkit.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(com.obvatra.nim.R.id.btn_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The script result is passed unchanged to saveBase64Image; any exception while
				// saving is only logged, so the toast appears only after a completed save.
				webView.evaluateJavascript("javascript:getInvitationPoster()", new ValueCallback() {
					@Override
					public void onReceiveValue(Object value) {
						saveToAlbum((String)value);
					}
					void saveToAlbum(String base64Image){
						try{
							BitmapSaver.saveBase64Image(getActivity(), base64Image, Environment.getExternalStorageDirectory() + "/acme/poster.png");
							ToastUtils.show("已保存到本地相册");
						}catch (Exception ex){
							ex.printStackTrace();
						}
					}
				});
			}
		});

		// Progress stays visible until the done signal's delayed task hides it.
		showProgress();
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		webView.loadUrl(url);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Views are detached from the layout before the WebView is destroyed.
		rootLayout.removeAllViews();
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and reaches the activity only when there is
		// nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PosterWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equals("acme://m.acmeapp.example/invitationposter/done")) {
				findViewById(com.obvatra.nim.R.id.btn_download).setVisibility(View.VISIBLE);
				webView.setVisibility(View.VISIBLE);
				findViewById(club.brivoza.app.R.id.layOcclusion).postDelayed(new Runnable() {
					@Override
					public void run() {
						if(findViewById(club.brivoza.app.R.id.layOcclusion) != null){
							findViewById(club.brivoza.app.R.id.layOcclusion).setVisibility(View.GONE);
						}
						hideProgress();
					}
				}, 1000);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	private class PosterChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			// Fires each time a load reaches 100, so the user lookup and the generatePoster call
			// can repeat after later navigations.
			if (progress == 100) {
				final PosterVO poster = new PosterVO();

				UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
					@Override
					public void onSuccess(BaseUserVO baseUserVO) {
						onUserReceived(baseUserVO);
					}

					public void onUserReceived(final BaseUserVO vo) {
						super.onSuccess(vo);
						// Uses the pending preIcon when iconPending is set and preIcon is not
						// blank; otherwise it uses icon.
						Glide.with(getActivity()).asBitmap()
								.load(vo.iconPending && !StringUtils.isBlank(vo.preIcon) ? vo.preIcon : vo.icon)
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource,
																Transition<? super Bitmap> glideAnimation) {
										onBitmapReady(resource, glideAnimation);
									}

									public void onBitmapReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
										poster.setUid(vo.id);
										poster.setUserName(vo.getNickName());
										// A null bitmap leaves userPic unset, and Gson by default
										// omits null fields, so the page then receives only uid
										// and userName.
										if (bitmap != null) {
											poster.setUserPic(BitmapSaver.toBase64DataUri(bitmap));
										}
										String data = new Gson().toJson(poster);
										webView.loadUrl("javascript:generatePoster(" + data + ")");
									}
								});
					}
				});
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}
}
