/*
 * Shows a dialog with the current user's share card image, producing the image through a web page
 * whenever no matching saved copy exists. attach must run first: it inflates the view, creates the
 * dialog and wires the buttons; setOnDismissCallback is optional. show opens the dialog and a
 * loading overlay, loads the current user and compares a JSON summary of that user against
 * MainTabActivity.userShareCard. If they match and the file exists, the saved PNG is loaded
 * directly. Otherwise a WebView page receives the user's data, draws the poster and returns it as
 * base64; that is saved to the same path, and the save and share buttons then use it.
 */
package club.brivoza.app.club.ui.usercard

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.ImageView

import club.brivoza.app.R
import club.brivoza.app.club.model.entity.GetUserShareCardVO
import club.brivoza.app.club.ui.MainTabActivity
import club.brivoza.app.common.LocationConfig
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.AppDirs
import club.brivoza.app.utils.BitmapSaver
import club.brivoza.app.utils.DownloadHelper
import club.brivoza.app.utils.ShareHelper
import club.brivoza.app.utils.show

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ch.base.net.ApiCallback
import com.ch.base.utils.Md5Utils
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.custom.LoadingHelper
import com.ch.chui.dialog.DialogFactory
import com.google.gson.Gson
import com.netease.nim.uikit.common.util.string.StringUtil

import io.reactivex.functions.Consumer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File

/**
 * Until attach succeeds, dialog, activity and dialogView are null, so every dialog-related safe
 * call on them is skipped.
 */
class UserCardDialog {

    /**
     * Only attach assigns this, and each attach call creates a new dialog.
     */
    var dialog: Dialog? = null
        private set
    var activity: Activity? = null
        private set
    /**
     * The back-key handler sets this to null, after which every findViewById lookup through it
     * returns null.
     */
    var dialogView: View? = null
    /**
     * Set only when the user loads successfully; the share and save actions do nothing while it is
     * null.
     */
    var userInfo: BaseUserVO? = null
    /**
     * Assigned only in setupWebViewClient, so show can load the page only after that method has
     * run.
     */
    private var webView: WebView? = null

    /**
     * Returning null for a null activity makes the caller's ?. chain stop; the view is inflated
     * with no parent because the dialog hosts it.
     */
    fun attach(activity: Activity?): UserCardDialog? {
        if (activity == null) {
            return null
        }
        this.activity = activity
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_user_share_card, null)
        dialog = DialogFactory.createDialog(
            activity, dialogView
        )
        dialogView?.setOnClickListener(null)
        dialogView?.findViewById<View>(R.id.ll_save_user_card)?.setOnClickListener(clickListener)
        dialogView?.findViewById<View>(R.id.ll_share_user_card)?.setOnClickListener(clickListener)
        dialogView?.findViewById<View>(R.id.iv_custom_close)?.setOnClickListener(clickListener)

        return this
    }

    /**
     * The checkbox's checked state is reported when the dialog closes; it reports false if
     * dialogView was already cleared by the back-key handler.
     */
    fun setOnDismissCallback(callback: (Boolean) -> Unit): UserCardDialog? {
        dialogView?.findViewById<View>(R.id.cb_user_share_card)?.show()
        dialog?.setOnDismissListener {
            val show = dialogView?.findViewById<CheckBox>(R.id.cb_user_share_card)?.isChecked ?: false
            callback(show)
        }
        return this
    }

    /**
     * The from value is sent only as a tracking property; the loading overlay is shown before the
     * user data arrives.
     */
    fun show(from: String) {
        dialog?.show()
        showDismissKeyListener()
        GrowingTracker.newEventBuilder(EventNames.USER_SHARE_CARD_SHOW)
            .addProperty(ParamKeys.showPath, from)
            .track2()
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(result: BaseUserVO?) {
                super.onSuccess(result)
                if (result == null) {
                    return
                }
                userInfo = result
                // The last field is left empty here, and setupWebViewClient stores the same shape,
                // so equality means the avatar, name and ids are unchanged since the last
                // generation.
                val userShareCard = Gson().toJson(
                    GetUserShareCardVO(
                        result.approvedStaticIcon,
                        result.nickName,
                        result.id,
                        result.sugarId,
                        ""
                    )
                )
                // The path depends only on sugarId, so a changed name or avatar keeps the path but
                // fails the summary check below.
                val filePath = buildCardFilePath(result)
                val file = File(filePath)
                // A saved image is reused only when both conditions hold; a missing file or a
                // changed summary triggers regeneration.
                if (MainTabActivity.userShareCard == userShareCard && file.exists()) {
                    hideLoadingOverlay()
                    hideCardViews()
                    val imageView = dialogView?.findViewById<ImageView>(R.id.iv_user_share_card)
                    imageView?.also {
                        activity?.let { activity ->
                            loadCardImage(activity, file, it)
                        }
                    }
                } else {
                    setupWebViewClient(result)
                    webView?.let {
                        val shareUrl = shareUrl
                        it.loadUrl(shareUrl)
                    }
                }
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebViewClient(result: BaseUserVO) {
        webView = dialogView?.findViewById<WebView>(R.id.ac_search_strategy_webview)
        webView?.settings?.javaScriptEnabled = true
        webView?.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView?.isHorizontalScrollBarEnabled = true
        // LOAD_NO_CACHE makes each generation fetch the page fresh.
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.requestFocus()

        // JsCallback invokes this with true after the image is written and with false otherwise;
        // the overlay is hidden in both cases.
        val posterGenerateCallback: (done: Boolean) -> Unit = {
            if (it) {
                activity?.also { activity ->
                    val imageView = dialogView?.findViewById<ImageView>(R.id.iv_user_share_card) ?: return@also
                    // The summary is stored only on success, so a failed generation never marks
                    // the saved file as valid.
                    MainTabActivity.userShareCard = Gson().toJson(
                        GetUserShareCardVO(
                            result.approvedStaticIcon,
                            result.nickName,
                            result.id,
                            result.sugarId,
                            ""
                        )
                    )
                    hideCardViews()
                    loadCardImage(activity, File(buildCardFilePath(result)), imageView)
                }
            }
            hideLoadingOverlay()
        }
        // The web client writes to this path and the callback reads from it; both get the same
        // string from buildCardFilePath.
        webView?.webViewClient = PosterWebViewClient(activity, buildCardFilePath(result), posterGenerateCallback)
        // The error lambda runs when the avatar bitmap cannot be loaded.
        webView?.webChromeClient = PosterChromeClient(activity, result, shareUrl) {
            ToastUtils.showShort("网络错误，请重试")
            hideLoadingOverlay()
        }
    }

    /**
     * Despite its name, this method calls show on the background and content views.
     */
    private fun hideCardViews() {
        findCardView(R.id.v_user_share_card_bg)?.show()
        findCardView(R.id.cl_user_share_card_content)?.show()
    }

    /**
     * Shows the loading overlay. On back it dismisses the dialog and clears dialogView, webView
     * and userInfo, so later clicks and the dismiss callback see nulls. Returning false leaves the
     * key event unconsumed.
     */
    private fun showDismissKeyListener() {
        LoadingHelper.getInstance().show(activity)
            .setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog?.dismiss()
                    dialogView = null
                    webView = null
                    userInfo = null
                }
                false
            }
    }

    private fun hideLoadingOverlay() {
        LoadingHelper.getInstance().dismiss(activity)
    }

    private fun findCardView(id: Int): View? {
        return dialogView?.findViewById(id)
    }

    /**
     * attach registers this on three views, and it dispatches on the clicked view's id.
     */
    private val clickListener = View.OnClickListener {
        when(it.id) {
            R.id.iv_custom_close -> {
                dialog?.dismiss()
            }

            R.id.ll_share_user_card -> {
                GrowingTracker.newEventBuilder(EventNames.USER_SHARE_CARD_SHARE)
                    .track2()
                userInfo?.let {
                    activity?.also { activity ->
                        val filePath = buildCardFilePath(it)
                        ShareHelper.shareUserCard(activity, filePath)
                    }
                }
            }

            R.id.ll_save_user_card -> {
                GrowingTracker.newEventBuilder(EventNames.USER_SHARE_CARD_SAVE).track2()

                // The saved copy is named by the MD5 of a string that includes the literal " + "
                // separators; for example, sugarId 42, nickName "a" and icon "u" give md5("42 + a
                // + u").
                userInfo?.also {
                    showDismissKeyListener()
                    val path = buildCardFilePath(it)
                    DownloadHelper.downloadToDirRx(
                        path,
                        AppDirs.getDcimDir(),
                        Md5Utils.md5("${it.sugarId} + ${it.nickName} + ${it.approvedStaticIcon}"),
                        Consumer<String> { pathFile ->
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$pathFile"))
                            activity?.sendBroadcast(intent)
                            ToastUtils.showLong("扩列卡已存至：${pathFile}")
                            hideLoadingOverlay()
                        },
                        Consumer<Throwable> {
                            ToastUtils.showShort("保存失败")
                            hideLoadingOverlay()
                        }
                    )
                }
            }
        }
    }

    //加载分享扩列卡
    fun loadCardImage(activity: Activity, file: File, imageView: ImageView) {
        // Skipping a destroyed activity avoids starting a Glide request on a dead context.
        if (GlideImageLoader.isContextDestroyed(activity)) {
            return
        }
        // Both caches are skipped because regeneration overwrites the same path; a cached copy
        // would still show the old card.
        Glide.with(activity)
            .load(file)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .apply(GlideImageLoader.getOption().dontAnimate())
            .into(imageView)
    }

    /**
     * For sugarId 123 the result is the card directory string followed by "shareCard123.png".
     */
    private fun buildCardFilePath(userInfo: BaseUserVO): String {
        return AppDirs.getUserShareCardDir() + "shareCard" + userInfo.sugarId + ".png"
    }

    private class PosterWebViewClient(val activity: Activity?,
                                      val imagePath: String,
                                      val callback: (done: Boolean) -> Unit
    ) : WebViewClient() {
        /**
         * Every navigation is intercepted. The done URL triggers the JavaScript read, and any
         * other URL is loaded in the same view.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // The page navigates here once the poster is ready to be read
            if (url == "myapp://m.myapp.example/usercardposter/done") {
                // evaluateJavascript delivers the function's result JSON-encoded, so a returned
                // string arrives wrapped in quotes.
                view.evaluateJavascript("javascript:window.getUserCardPoster()", JsCallback(this))
            } else {
                view.loadUrl(url)
            }
            return true
        }

        private class JsCallback(private val client: PosterWebViewClient): ValueCallback<String> {
            /**
             * An empty value or a missing activity reports failure right away; otherwise the file
             * work runs in a coroutine.
             */
            override fun onReceiveValue(value: String?) {
                try {
                    if (!StringUtil.isEmpty(value)) {
                        val activity = client.activity
                        if (activity == null) {
                            client.callback(false)
                            return
                        }
                        // Disk work runs on IO, and the callback then runs back on the main
                        // thread, which the dialog's views need.
                        GlobalScope.launch(Dispatchers.Main) {
                            withContext(Dispatchers.IO) {
                                val dir = File(AppDirs.getUserShareCardDir())
                                // A new directory has no stale file to remove; in an existing one,
                                // the old image is deleted before writing.
                                if (!dir.exists()) {
                                    dir.mkdirs()
                                } else {
                                    val file = File(client.imagePath)
                                    if (file.exists()) {
                                        file.delete()
                                    }
                                }
                                BitmapSaver.saveBase64Image(activity,
                                    value!!, client.imagePath)
                            }
                            client.callback(true)
                        }
                    } else {
                        client.callback(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    client.callback(false)
                }
            }
        }
    }

    private class PosterChromeClient(private val activity: Activity?,
                                     val myInfo: BaseUserVO,
                                     private val url: String,
                                     val onError: () -> Unit): WebChromeClient() {
        /**
         * Progress can reach 100 more than once, so this flag sends the poster data only once per
         * client.
         */
        private var posterSent = false

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // The page's current URL must equal shareUrl exactly, and the activity must still be
            // alive before the avatar is fetched.
            if (newProgress == 100 && !posterSent && view.url == url && activity != null && !activity.isFinishing && !activity.isDestroyed) {
                posterSent = true
                // submit starts the load without a view target, so all the work happens in the
                // listener.
                Glide.with(activity).asBitmap()
                    .load(myInfo.approvedStaticIcon)
                    .addListener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            onError()
                            // Returning false leaves Glide's normal failure handling in place.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The JavaScript call is issued from a main-thread coroutine.
                            GlobalScope.launch(Dispatchers.Main) {
                                if (resource != null) {
                                    // Here the last field carries the avatar as a base64 data URI,
                                    // and the JSON is inserted directly as the argument of the
                                    // JavaScript call.
                                    val userShareCard = Gson().toJson(
                                        GetUserShareCardVO(
                                            myInfo.approvedStaticIcon,
                                            myInfo.nickName,
                                            myInfo.id,
                                            myInfo.sugarId,
                                            BitmapSaver.toBase64DataUri(resource)
                                        )
                                    )
                                    // After drawing, the page navigates to the done URL, which
                                    // PosterWebViewClient intercepts.
                                    view.loadUrl("javascript:window.generatePoster($userShareCard)")
                                } else {
                                    onError()
                                }
                            }
                            return false
                        }
                    })
                    .submit()
            }
        }
    }

    companion object {
        /**
         * PosterChromeClient compares this against view.url, so it must match the page's final URL
         * exactly.
         */
        val shareUrl: String = LocationConfig.WEB_BASE_URL + "share/native-app/user-card"

        val labelFirst = "个人中心"
        val labelSecond = "显摆点赞自己"
        val labelThird = "显摆更多"
        val labelFourth = "搜索结果页"
        private val labelFifth = "其他"
    }
}
