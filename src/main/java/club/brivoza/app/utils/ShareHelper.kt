/*
 * Builds and shows share sheets for the app download page, local images, user cards, group chats,
 * topics and moments through the ShareSDK one-key panel. Each public method calls MobSDK.init,
 * then fills a new OnekeyShare with a title URL, an image, a link, a ShareContentCustomizeCallback
 * and an action listener, and shows it. The customizer runs once the user picks a platform, and it
 * rewrites the title, text and image for that platform just before sending. Image and user-card
 * shares are first compressed with Luban, and the compression callback builds the panel on the UI
 * thread. The custom "SUGAR好友" entries open the moment navigator's share-to-friends screens
 * through the extension functions at the end, and analytics events are sent from the customizers
 * and the click listeners.
 */
package club.brivoza.app.utils

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import club.brivoza.app.R
import club.brivoza.app.club.model.entity.ShareUserCardToSugarEntity
import club.brivoza.app.common.LocationConfig
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.entity.MomentVideo
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.entity.SMomentTabVO
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.ch.base.utils.ToastUtils
import com.ch.chui.custom.LoadingHelper
import com.mob.MobSDK
import com.netease.nim.uikit.app.model.STeamItemVO
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.HashMap

/**
 * Stateless singleton: every share call builds its own OnekeyShare and listeners, so no panel
 * settings carry over from one call to the next.
 */
object ShareHelper {


    /**
     * Shares the download page with the launcher icon, which is copied from assets into the cache.
     * If the copy returns null, the !! throws before the panel appears.
     */
    fun shareApp(context: Context) {
        // The relative path has no leading slash, so channelId must already end with a separator
        // for the link to be valid.
        val url = LocationConfig.channelId + "share/download.html"
        Log.d("maodou", url)
        MobSDK.init(context)

        // 使用OneKeyShare
        val oks = OnekeyShare()
        oks.disableSSOWhenAuthorize()
        oks.setTitleUrl(url)
        val file = AppDirs.copyAssetToCache("ic_launcher.png", true)
        val path = file!!.absolutePath
        oks.setImagePath(path)
        oks.setUrl(url)
        // The default title and text come only from this customizer, which sets them per platform
        // after the user picks one.
        oks.shareContentCustomizeCallback = ShareContentCustomizer(url)
        // Every share result is ignored for this panel.
        oks.callback = EmptyShareListener()
        oks.show(context)
    }

    /**
     * Compresses the image and then shares it only to the platform named by shareType, and the
     * caller's callback receives the result. If the file is missing, the method shows a toast and
     * returns without calling the callback.
     */
    fun shareImage(activity: Activity, shareType: String, imagePath: String, callback: PlatformActionListener) {
        val file = File(imagePath)
        if (!file.exists()) {
            ToastUtils.showShort("图片不存在，请重试")
            return
        }

        // In Luban, ignoreBy(100) leaves files under 100 KB uncompressed. The result arrives in
        // ImageCompressShareCallback.onSuccess, which builds the panel.
        Luban.with(activity)
                .load(file)
                .ignoreBy(100)
                .setCompressListener(ImageCompressShareCallback(activity, shareType, imagePath, callback))
                .launch()
    }

    /**
     * Shows the loading dialog only after the file check passes, so the early return has nothing
     * to dismiss. Both compression outcomes in UserCardCompressCallback dismiss the dialog.
     */
    fun shareUserCard(activity: Activity, imagePath: String) {
        val file = File(imagePath)
        if (!file.exists()) {
            ToastUtils.showShort("图片不存在，请重试")
            return
        }

        LoadingHelper.getInstance().show(activity)

        Luban.with(activity)
                .load(file)
                .ignoreBy(100)
                .setCompressListener(UserCardCompressCallback(activity, imagePath))
                .launch()
    }

    /**
     * Shares the invite link for one group chat, identified by teamId, and adds two custom entries
     * to the panel: one for posting the team as a moment and one for sending it to app friends.
     */
    fun shareTeam(context: Context, teamItem: STeamItemVO) {
        val url = LocationConfig.channelId + "share/group-chat/${teamItem.teamId}"
        Log.d("maodou", url)
        MobSDK.init(context)

        // 使用OneKeyShare
        val oks = OnekeyShare()
        oks.disableSSOWhenAuthorize()
        oks.setTitleUrl(url)
        val file = AppDirs.copyAssetToCache("ic_launcher.png", true)
        val path = file!!.absolutePath
        oks.setImagePath(path)
        oks.setUrl(url)
        val teamName = teamItem.name
        oks.shareContentCustomizeCallback = TeamShareCustomizer(teamName, url)
        // The bitmaps are decoded from resources on every call and handed to the panel as the
        // icons of the custom entries.
        val showoffLogo = BitmapFactory.decodeResource(context.resources, R.drawable.ic_share_showoff)
        val showoffListener = TeamShareClickListener(context, teamItem)
        val friendsLogo = BitmapFactory.decodeResource(context.resources, R.drawable.ic_share_friends)
        val friendsListener = TeamClickListener(context, teamItem)
        oks.setCustomerLogo(showoffLogo, "显摆", showoffListener)
        oks.setCustomerLogo(friendsLogo, "SUGAR好友", friendsListener)
        // The result of a team share is ignored. Only the custom entries and the customizer act
        // here.
        oks.callback = SilentShareListener()
        // QZone is hidden from this panel, so the user cannot pick it even though
        // TeamShareCustomizer has a QZone branch.
        oks.addHiddenPlatform(QZone.NAME)
        oks.show(context)
    }

    /**
     * Shares a topic page. The name is wrapped in '#', so a topic named "Cats" becomes "#Cats#" in
     * the titles.
     */
    fun shareCoterie(context: Context, coterieVO: SMomentTabVO) {
        val coterieId = coterieVO.id
        val url = LocationConfig.channelId + "share/coterie/${coterieId}"
        val icon = coterieVO.icon
        val topic = "#" + coterieVO.name + "#"
        MobSDK.init(context)

        // 使用OneKeyShare
        val oks = OnekeyShare()
        oks.disableSSOWhenAuthorize()
        oks.setTitleUrl(url)
        // TextUtils.isEmpty is true for null as well as "", so a missing icon falls back to the
        // bundled hashtag image instead of a remote URL.
        if (TextUtils.isEmpty(icon)) {
            val file = AppDirs.copyAssetToCache("img_hashtagtitlemark.png", true)
            val path = file!!.absolutePath
            oks.setImagePath(path)
        } else {
            oks.setImageUrl(icon)
        }
        oks.setUrl(url)
        oks.shareContentCustomizeCallback = CoterieShareCustomizer(topic, url)
        val friendsLogo = BitmapFactory.decodeResource(context.resources, R.drawable.ic_share_friends)
        val friendsListener = CoterieClickListener(context, coterieVO)
        oks.setCustomerLogo(friendsLogo, "SUGAR好友", friendsListener)
        // Only failures are handled here; success and cancel are ignored.
        oks.callback = ShareErrorListener()
        oks.show(context)
    }

    /**
     * Tracks the shareMoment event on every call, before the panel is shown, and then picks the
     * image. The image defaults to the author's avatar URL and is overridden for "video" and
     * "pics" moments.
     */
    fun shareMoment(context: Context, momentItem: SMomentItemVO) {
        GrowingTracker.newEventBuilder(EventNames.shareMoment).track2()

        val momentId = momentItem.id
        val user = momentItem.user
        val isAlias = user.isAlias
        var showName = momentItem.user.showName
        val icon = momentItem.user.icon
        val type = momentItem.type
        val videoObject = momentItem.video
        val pics = momentItem.pics
        val desc = momentItem.desc
        val url = LocationConfig.channelId + "share/moment/${momentId}"
        Log.d("maodou", url)
        // Alias posts use the fixed anonymous label. The customizer receives this value, so no
        // title ever shows the real name of an alias author.
        if (isAlias) {
            showName = "匿名"
        }
        MobSDK.init(context)

        // 使用OneKeyShare
        val oks = OnekeyShare()
        oks.disableSSOWhenAuthorize()
        oks.setTitleUrl(url)
        oks.setImageUrl(icon)
        // Other moment types keep the avatar set just above.
        when (type) {
            "video", "pics" -> {
                // For a fire video, a bundled local image replaces the remote one. The URL is
                // cleared so that only the local path is sent.
                if (videoObject != null && videoObject.fire) {
                    val file = AppDirs.copyAssetToCache("share_fire_video.jpg", true)
                    val filePath = file!!.absolutePath
                    oks.setImagePath(filePath)
                    oks.setImageUrl(null)
                }
                // The first picture decides the image and runs after the video check. So for a
                // moment with both a fire video and pictures, the picture choice wins.
                if (pics.isNotEmptyList()) {
                    // A fire first picture gets a bundled local cover instead of its own URL.
                    if (pics!![0].fire) {
                        val file = AppDirs.copyAssetToCache("share_fire.jpg", true)
                        val filePath = file!!.absolutePath
                        oks.setImagePath(filePath)
                        oks.setImageUrl(null)
                    } else {
                        oks.setImageUrl(pics[0].url)
                    }
                }
            }
        }

        oks.setUrl(url)
        oks.shareContentCustomizeCallback = MomentShareCustomizer(type, desc, showName, pics, url, videoObject)
        val friendsLogo = BitmapFactory.decodeResource(context.resources, R.drawable.ic_share_friends)
        val friendsListener = MomentItemClickListener(context, momentItem)
        oks.setCustomerLogo(friendsLogo, "SUGAR好友", friendsListener)
        // ShareResultListener records the chosen platform for success, failure and cancel alike.
        oks.callback = ShareResultListener(context)
        oks.show(context)
    }

    /**
     * Maps a ShareSDK platform name to a short label and tracks shareMomentTo with it. An
     * unmatched name leaves path null, and the event is still sent with that null property.
     */
    private fun reportShareResult(name: String) {
        var path: String? = null
        if (name == Wechat.NAME) {
            // 微信好友
            path = "微信"
        } else if (name == WechatMoments.NAME) {
            // 微信朋友圈
            path = "朋友圈"
        } else if (name == SinaWeibo.NAME) {
            // 新浪微博
            path = "微博"
        } else if (name == QQ.NAME) {
            // QQ
            path = "QQ"
        } else if (name == QZone.NAME) {
            // QQ空间
            path = "QQ空间"
        }
        GrowingTracker.newEventBuilder(EventNames.shareMomentTo) //事件Type
                .addProperty(ParamKeys.sharePath, path) //属性
                .track2()
    }

    /**
     * Uses labels different from reportShareResult's (for example "微信好友" instead of "微信") and logs
     * only when the name matched. Any other platform is skipped silently.
     */
    fun saveSharedPlatform(context: Context, name: String) {
        var shareTo: String? = null
        if (name == Wechat.NAME) {
            // 微信好友
            shareTo = "微信好友"
        } else if (name == WechatMoments.NAME) {
            // 微信朋友圈
            shareTo = "微信朋友圈"
        } else if (name == SinaWeibo.NAME) {
            // 新浪微博
            shareTo = "微博"
        } else if (name == QQ.NAME) {
            // QQ
            shareTo = "QQ好友"
        } else if (name == QZone.NAME) {
            // QQ空间
            shareTo = "QQ空间"
        }

        if (!TextUtils.isEmpty(shareTo)) {
            StatisEvents.logEventValue(context, StatisEvents.showShare, "share_to",
                    shareTo)
        }
    }


    /**
     * Attached only to moment shares. All three outcomes log the platform through
     * saveSharedPlatform, and onError also handles the failure code noted inside.
     */
    class ShareResultListener(val context: Context) : PlatformActionListener {
        override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {
            val name = platform.name
            saveSharedPlatform(context, name)
        }

        override fun onError(platform: Platform, action: Int, throwable: Throwable) {
            // 9: share action failed; remove a stray "Mob" file blocking the SDK cache directory
            if (action == 9) {
                ToastUtils.showShort("分享失败，请重试")
                // Builds the path of an entry named "Mob" under the root of external storage.
                val sd = Environment.getExternalStorageDirectory()
                val path = sd.path + File.separator + "Mob"
                val f = File(path)
                // Only a plain file is deleted; a directory with that name is left in place.
                if (f.exists() && !f.isDirectory) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete()
                }
            }

            val name = platform.name
            saveSharedPlatform(context, name)
        }

        override fun onCancel(platform: Platform, action: Int) {
            val name = platform.name
            saveSharedPlatform(context, name)
        }
    }


    /**
     * No-op listener for the app-download share. Its parameters are nullable, so the SDK may pass
     * null without a Kotlin null-check failure.
     */
    class EmptyShareListener : PlatformActionListener {
        override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {

        }

        override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {

        }

        override fun onCancel(platform: Platform?, i: Int) {

        }
    }


    /**
     * Receives Luban's result for shareImage and then shares the compressed file. For Weibo it
     * switches back to the uncompressed file at imagePath.
     */
    class ImageCompressShareCallback(private val activity: Activity, private val shareType: String?, private val imagePath: String, private val callback: PlatformActionListener) : OnCompressListener {
        override fun onStart() {

        }

        override fun onSuccess(outFile: File) {
            // The Luban callback may run off the main thread, so the panel is built and shown
            // inside runOnUiThread.
            activity.runOnUiThread {
                val url = LocationConfig.channelId + "share/download.html"
                MobSDK.init(activity, "YOUR_MOB_APP_KEY")
                // 使用OneKeyShare
                val oks = OnekeyShare()
                oks.disableSSOWhenAuthorize()
                oks.setTitleUrl(url)
                oks.setImagePath(outFile.path)
                oks.setUrl(url)
                // Only the platform in shareType is targeted, instead of offering the whole panel.
                oks.setPlatform(shareType)
                oks.shareContentCustomizeCallback = object : ShareContentCustomizeCallback {
                    override fun onShare(platform: Platform, paramsToShare: Platform.ShareParams) {
                        // Forces an image-only share. QQ and QZone then drop the link and text,
                        // and Weibo drops them and uses the original image path.
                        paramsToShare.shareType = Platform.SHARE_IMAGE
                        val name = platform.name
                        if (name == QQ.NAME) {
                            paramsToShare.setUrl(null)
                            paramsToShare.text = null
                            paramsToShare.setTitleUrl(null)
                        } else if (name == QZone.NAME) {
                            paramsToShare.setUrl(null)
                            paramsToShare.text = null
                            paramsToShare.setTitleUrl(null)
                        } else if (name == SinaWeibo.NAME) {
                            paramsToShare.imagePath = imagePath
                            paramsToShare.setUrl(null)
                            paramsToShare.text = null
                        }

                    }
                }
                // The caller's listener receives this share's results directly.
                oks.callback = callback
                oks.show(activity)
            }
        }

        /**
         * Only a toast is shown; the caller's callback gets no notification that the share never
         * happened.
         */
        override fun onError(e: Throwable) {
            ToastUtils.showShort("压缩失败：${e.message}")
        }

    }


    /**
     * Handles the compressed user card. It dismisses the loading dialog that shareUserCard showed,
     * then opens a panel with the compressed image and a "SUGAR好友" entry.
     */
    class UserCardCompressCallback(private val activity: Activity, private val imagePath: String) : OnCompressListener {
        /**
         * Reports each share outcome to the user as a short toast.
         */
        class UserCardShareListener : PlatformActionListener {
            override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
                ToastUtils.showShort("分享失败")
            }

            override fun onComplete(platform: Platform?, action: Int, hashMap: HashMap<String, Any>?) {
                ToastUtils.showShort("分享成功")
            }

            override fun onCancel(platform: Platform?, action: Int) {
                ToastUtils.showShort("已取消分享")
            }
        }

        override fun onStart() {

        }

        override fun onSuccess(outFile: File) {
            activity.runOnUiThread {
                // The dialog is dismissed before the panel is built, so it never sits on top of
                // the share sheet.
                LoadingHelper.getInstance().dismiss(activity)
                val url = LocationConfig.channelId + "share/download.html"
                MobSDK.init(activity, "YOUR_MOB_APP_KEY")
                // 使用OneKeyShare
                val oks = OnekeyShare()
                oks.disableSSOWhenAuthorize()
                oks.setTitleUrl(url)
                oks.setImagePath(outFile.path)
                oks.setUrl(url)
                val friendsLogo = BitmapFactory.decodeResource(activity.resources, R.drawable.ic_share_friends)
                // Tracks the friends path and opens the pick-a-friend screen. The screen receives
                // the original imagePath, not the compressed file.
                val friendsListener = View.OnClickListener {
                    GrowingTracker.newEventBuilder(EventNames.shareUserCardTo) //事件Type
                            .addProperty(ParamKeys.sharePath, "SUGAR好友") //属性
                            .track2()

                    MomentComponent.getMomentFlow().shareUserCardToFriends(activity, ShareUserCardToSugarEntity(imagePath))
                }
                oks.setCustomerLogo(friendsLogo, "SUGAR好友", friendsListener)
                oks.shareContentCustomizeCallback = object : ShareContentCustomizeCallback {
                    override fun onShare(platform: Platform, paramsToShare: Platform.ShareParams) {
                        paramsToShare.shareType = Platform.SHARE_IMAGE
                        val name = platform.name
                        if (name == QQ.NAME) {
                            paramsToShare.setUrl(null)
                            paramsToShare.text = null
                            paramsToShare.setTitleUrl(null)
                        } else if (name == QZone.NAME) {
                            paramsToShare.setUrl(null)
                            paramsToShare.text = null
                            paramsToShare.setTitleUrl(null)
                        } else if (name == SinaWeibo.NAME) {
                            paramsToShare.imagePath = imagePath
                            paramsToShare.setUrl(null)
                            paramsToShare.text = null
                        }

                        // path starts as "" and is tracked only when one of the five platforms
                        // matched. reportShareResult, by contrast, tracks even an unmatched (null)
                        // path.
                        var path: String = ""
                        if (name == Wechat.NAME) {
                            // 微信好友
                            path = "微信"
                        } else if (name == WechatMoments.NAME) {
                            // 微信朋友圈
                            path = "朋友圈"
                        } else if (name == SinaWeibo.NAME) {
                            // 新浪微博
                            path = "微博"
                        } else if (name == QQ.NAME) {
                            // QQ
                            path = "QQ"
                        } else if (name == QZone.NAME) {
                            // QQ空间
                            path = "QQ空间"
                        }

                        if (!TextUtils.isEmpty(path)) {
                            GrowingTracker.newEventBuilder(EventNames.shareUserCardTo) //事件Type
                                    .addProperty(ParamKeys.sharePath, path) //属性
                                    .track2()
                        }
                    }
                }
                oks.callback = UserCardShareListener()
                oks.show(activity)
            }
        }

        /**
         * The dialog is dismissed on the UI thread, while the toast is issued directly from the
         * callback's thread.
         */
        override fun onError(e: Throwable) {
            activity.runOnUiThread {
                LoadingHelper.getInstance().dismiss(activity)
            }
            ToastUtils.showShort("压缩失败：${e.message}")
        }

    }


    /**
     * No-op listener for team shares. Its parameters are non-null Kotlin types.
     */
    class SilentShareListener : PlatformActionListener {
        override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {

        }

        override fun onError(platform: Platform, i: Int, throwable: Throwable) {

        }

        override fun onCancel(platform: Platform, i: Int) {

        }
    }


    /**
     * Attached to topic shares. It acts only in onError and only for failure code 9; it toasts and
     * clears the same stray file as ShareResultListener.
     */
    class ShareErrorListener : PlatformActionListener {
        override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {

        }

        override fun onError(platform: Platform, action: Int, throwable: Throwable) {
            // 9: share action failed; remove a stray "Mob" file blocking the SDK cache directory
            if (action == 9) {
                ToastUtils.showShort("分享失败，请重试")
                val sd = Environment.getExternalStorageDirectory()
                val path = sd.path + File.separator + "Mob"
                val f = File(path)
                if (f.exists() && !f.isDirectory) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete()
                }
            }
        }

        override fun onCancel(platform: Platform, i: Int) {

        }
    }

    /**
     * Sets the download-page texts per platform. Moments and QZone get one combined title, WeChat
     * friends and QQ get a separate title and text, and Weibo drops the link card. Any other
     * platform keeps the panel's defaults.
     */
    class ShareContentCustomizer internal constructor(private val shareUrl: String) : ShareContentCustomizeCallback {
        override fun onShare(platform: Platform, paramsToShare: Platform.ShareParams) {
            val name = platform.name
            if (name == WechatMoments.NAME || name == QZone.NAME) {
                // 微信朋友圈、QQ空间
                paramsToShare.title = "SUGAR苏格：plmm和sqgg聚集地"
            } else if (name == Wechat.NAME || name == QQ.NAME) {
                // 微信好友、QQ
                paramsToShare.title = "SUGAR苏格"
                paramsToShare.text = "plmm和sqgg聚集地"
            } else if (name == SinaWeibo.NAME) {
                // 新浪微博
                val file = AppDirs.copyAssetToCache("share_poster_new.jpg", true)
                paramsToShare.imagePath = file.absolutePath
                paramsToShare.setUrl(null)
                paramsToShare.text = "SUGAR苏格：plmm和sqgg聚集地。$shareUrl";
            }
        }
    }

    /**
     * Sets the moment texts per platform. When desc is empty, a bracketed placeholder for the
     * media type stands in: type "video" with desc "" gives the text "(视频)". A non-empty desc is
     * always used as is.
     */
    class MomentShareCustomizer(private val type: String?, private val desc: String?, private val showName: String?,
                                private val pics: ArrayList<MomentPic>?, private val url: String, private val video: MomentVideo?) : ShareContentCustomizeCallback {
        override fun onShare(platform: Platform, paramsToShare: Platform.ShareParams) {
            var comment: String? = desc
            when (type) {
                "video" -> comment = "视频"
                "pics" -> comment = "图片"
                "voice" -> comment = "语音"
                "teamShare" -> comment = "群聊"
            }
            val name = platform.name
            // Tracking runs when the platform is chosen, before the share succeeds or fails.
            reportShareResult(name)
            if (name == WechatMoments.NAME || name == QZone.NAME) {
                // 微信朋友圈、QQ空间
                paramsToShare.title = showName + "的显摆动态：" + if (desc == null || desc == "") "($comment)" else desc
            } else if (name == Wechat.NAME || name == QQ.NAME) {
                // 微信好友、QQ
                paramsToShare.title = showName + "的显摆动态"
                paramsToShare.text = if (desc == null || desc == "") "($comment)" else desc
            } else if (name == SinaWeibo.NAME) {
                // 新浪微博
                var text: String? = if (desc == null || desc == "") {
                    if (pics == null || pics.size == 0) "($comment)" else ""
                } else {
                    desc
                }
                // Weibo counts the URL against its 140-character limit because the URL is appended
                // to the text below.
                var maxLength = 140 - url.length
                // Worked example: a 40-character url leaves maxLength 100. A 110-character text
                // passes the check (110 > 100) and becomes 97 characters plus "...", 100 in all. A
                // 102-character text also passes (102 > 100); a text of 100 or fewer is kept whole.
                if (text!!.length > maxLength) {
                    text = text.substring(0, maxLength - 3) + "..."
                }

                // A video uses its thumbnail only when it is not fire and has a thumb. A fire
                // video keeps the local cover chosen in shareMoment.
                if (type == "video") {
                    //视频
                    if (video != null && !video.fire && video.thumb != null) {
                        paramsToShare.setImageUrl(video.thumb)
                    }
                } else if (pics == null || pics.size == 0) {
                    val file = AppDirs.copyAssetToCache("share_poster_new.jpg", true)
                    paramsToShare.imagePath = file.absolutePath
                }
                paramsToShare.setUrl(null)
                paramsToShare.title = showName + "的显摆动态"
                // The link is cleared above, so the URL is appended after a space to stay
                // reachable.
                paramsToShare.text = showName + "的显摆动态：" + text + " " + url
            }
        }
    }

    /**
     * Handles the custom "SUGAR好友" entry on the moment panel: it tracks that path, then hands the
     * whole moment to the pick-a-friend screen.
     */
    class MomentItemClickListener(private val context: Context, private val momentItem: SMomentItemVO) : View.OnClickListener {
        override fun onClick(v: View) {
            GrowingTracker.newEventBuilder(EventNames.shareMomentTo) //事件Type
                    .addProperty(ParamKeys.sharePath, "SUGAR好友") //属性
                    .track2()
            MomentComponent.getMomentFlow().shareMomentToFriends(context, momentItem)
        }
    }


    /**
     * Sets the topic texts per platform, then tracks shareCoterieTo with a platform label. The
     * event is sent even for an unlisted platform, with a null path.
     */
    class CoterieShareCustomizer internal constructor(private val topic: String?, private val url: String): ShareContentCustomizeCallback {
        override fun onShare(platform: Platform, paramsToShare: Platform.ShareParams) {
            val name = platform.name
            if (name == WechatMoments.NAME || name == QZone.NAME) {
                // 微信朋友圈、QQ空间
                paramsToShare.title = topic + ":这个话题的显摆很有趣"
            } else if (name == Wechat.NAME || name == QQ.NAME) {
                // 微信好友、QQ
                paramsToShare.title = topic
                paramsToShare.text = "这个话题的显摆很有趣"
            } else if (name == SinaWeibo.NAME) {
                // 新浪微博
                paramsToShare.setUrl(null)
                paramsToShare.title = topic
                // The URL is appended directly with no separator, because Weibo's link was cleared
                // above.
                paramsToShare.text = "这个话题的显摆很有趣" + url
            }

            var path: String? = null
            if (name == WechatMoments.NAME) {
                // 微信朋友圈
                path = "朋友圈"
            } else if (name == QZone.NAME) {
                // QQ空间
                path = "QQ空间"
            } else if (name == Wechat.NAME) {
                // 微信好友
                path = "微信"
            } else if (name == QQ.NAME) {
                // QQ
                path = "QQ"
            } else if (name == SinaWeibo.NAME) {
                // 新浪微博
                path = "微博"
            }

            GrowingTracker.newEventBuilder(EventNames.shareCoterieTo) //事件Type
                    .addProperty(ParamKeys.sharePath, path) //属性
                    .track2()
        }
    }

    /**
     * Handles the custom friends entry on the topic panel: it tracks that path, then opens the
     * pick-a-friend screen for the topic.
     */
    class CoterieClickListener(private val context: Context, private val coterieVO: SMomentTabVO) : View.OnClickListener {
        override fun onClick(v: View) {
            GrowingTracker.newEventBuilder(EventNames.shareCoterieTo) //事件Type
                    .addProperty(ParamKeys.sharePath, "SUGAR好友") //属性
                    .track2()
            MomentComponent.getMomentFlow().shareCoterieToFriends(context, coterieVO)
        }
    }

    /**
     * Sets the invite texts; the team name is placed between 【 and 】 in the text.
     */
    private class TeamShareCustomizer internal constructor(private val teamName: String?, private val url: String) : ShareContentCustomizeCallback {

        override fun onShare(platform: Platform, paramsToShare: Platform.ShareParams) {
            // The title is set before the platform check, so even a platform outside the branches
            // below gets the invite title.
            paramsToShare.title = "群聊邀请"

            val name = platform.name
            if (name == WechatMoments.NAME || name == QZone.NAME) {
                // 微信朋友圈、QQ空间
                paramsToShare.title = "群聊邀请"
            } else if (name == Wechat.NAME || name == QQ.NAME) {
                // 微信好友、QQ
                paramsToShare.title = "群聊邀请"
                paramsToShare.text = "邀请你加入SUGAR群聊【" + teamName + "】，这里可以匿名分享你的故事"
            } else if (name == SinaWeibo.NAME) {
                // 新浪微博
                paramsToShare.setUrl(null)
                paramsToShare.title = "群聊邀请"
                // On Weibo the URL goes into the text and a bundled poster replaces the launcher
                // icon, because the link itself is cleared.
                paramsToShare.text = "邀请你加入SUGAR群聊【" + teamName + "】，这里可以匿名分享你的故事 " + url
                val file = AppDirs.copyAssetToCache("share_poster_new.jpg", true)
                paramsToShare.imagePath = file.absolutePath
            }
        }
    }

    /**
     * Opens the post-team-as-moment flow. context is cast to Activity, so a non-Activity context
     * throws ClassCastException on click.
     */
    private class TeamShareClickListener internal constructor(private val context: Context, private val teamItem: STeamItemVO) : View.OnClickListener {

        override fun onClick(v: View) {
            MomentComponent.getMomentFlow().showOffTeam(context as Activity, teamItem)
        }
    }

    /**
     * Opens the pick-a-friend screen for the team; no analytics event is tracked on this path.
     */
    private class TeamClickListener internal constructor(private val context: Context, private val teamItem: STeamItemVO) : View.OnClickListener {

        override fun onClick(v: View) {
            MomentComponent.getMomentFlow().shareTeamToFriends(context, teamItem)
        }
    }
}

/*
 * The moment flow's "share to friends" entries, as the share sheets here call them: each opens the
 * pick-a-friend screen with the item under its share type. showOffTeam posts a team as a moment
 * after the same checks posting does (moment ban, bound phone).
 */
private fun club.brivoza.app.moment.MomentNavigator.shareMomentToFriends(context: Context, item: SMomentItemVO) =
    club.brivoza.app.moment.ui.activity.ShareToUserActivity.launch(context, club.brivoza.app.moment.ui.activity.ShareToUserActivity.TYPE_MOMENT, item)

/**
 * Uses the team share type, so the friend screen treats the item as a group-chat invite.
 */
private fun club.brivoza.app.moment.MomentNavigator.shareTeamToFriends(context: Context, item: STeamItemVO) =
    club.brivoza.app.moment.ui.activity.ShareToUserActivity.launch(context, club.brivoza.app.moment.ui.activity.ShareToUserActivity.TYPE_TEAMITEM, item)

private fun club.brivoza.app.moment.MomentNavigator.shareCoterieToFriends(context: Context, item: SMomentTabVO) =
    club.brivoza.app.moment.ui.activity.ShareToUserActivity.launch(context, club.brivoza.app.moment.ui.activity.ShareToUserActivity.TYPE_MOMENT_TOPIC, item)

/**
 * The entity carries the original, uncompressed image path that was passed to shareUserCard.
 */
private fun club.brivoza.app.moment.MomentNavigator.shareUserCardToFriends(context: Context, item: ShareUserCardToSugarEntity) =
    club.brivoza.app.moment.ui.activity.ShareToUserActivity.launch(context, club.brivoza.app.moment.ui.activity.ShareToUserActivity.TYPE_USER_CARD, item)

/**
 * Fetches fresh user data before deciding, so the ban check uses the current ban time rather than
 * a cached one. A null result ends the flow without any message.
 */
private fun club.brivoza.app.moment.MomentNavigator.showOffTeam(activity: Activity, team: STeamItemVO) {
    club.brivoza.app.user.UserModule.sharedController().refreshUser(object : com.ch.base.net.ApiCallback<club.brivoza.app.user.model.entity.BaseUserVO>() {
        override fun onSuccess(data: club.brivoza.app.user.model.entity.BaseUserVO?) {
            if (data == null) return
            // Any positive ban time counts as banned, and the toast shows it as a date. The phone
            // check runs only when the user is not banned.
            if (data.denyMomentTillTime > 0) {
                ToastUtils.showShort("你已被禁止发显摆，解除时间：" + DateUtils.formatDateZh(data.denyMomentTillTime, "yyyy-MM-dd"))
            } else if (club.brivoza.app.user.ui.dialog.UserLimitDialogs.isPhoneBound(activity)) {
                // The posting screen gets both the team and the freshly fetched user.
                club.brivoza.app.moment.ui.activity.post.MomentPostTeamActivity.start(activity, team, data)
            }
        }
    })
}
