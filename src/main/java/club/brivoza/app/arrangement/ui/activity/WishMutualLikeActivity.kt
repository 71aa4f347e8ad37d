/*
 * Shows a mutual-like screen whose background is an image file saved from the screen that opened
 * it. `start` saves that image, then launches the activity with its path in `BG_PATH`, or without
 * it if saving fails. `initData` reads the two user extras and loads both avatars with a shared
 * circular placeholder. It then calls `loadBackground`, whose Glide listener runs
 * `playEntranceAnimation` once the background has loaded or failed. All six tappable views share
 * the single `onClick` listener. Back presses do nothing, and every close goes through `finish`
 * with a fade transition.
 */
package club.brivoza.app.arrangement.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import club.brivoza.app.arrangement.model.entity.SWishRecommendItemVO
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import club.brivoza.app.utils.AppDirs
import club.brivoza.app.utils.ChatCheckUtil
import club.brivoza.app.utils.ScreenUtils
import club.brivoza.app.utils.UserProfile
import club.brivoza.app.utils.UserStorage

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ch.base.BaseConfig
import com.ch.base.utils.AppUtils
import com.gyf.immersionbar.ImmersionBar

import io.reactivex.functions.Consumer

import java.io.File

class WishMutualLikeActivity : AppBaseActivity() {

    /**
     * Filled from the intent extras in `initData` and read by `onClick`, which reaches it with
     * safe calls.
     */
    var myInfo: BaseUserVO? = null
    var targetInfo: SWishRecommendItemVO? = null
    /**
     * Read from `UserStorage` at most once, in `initData`, and used only to build the alias flag
     * for the chat check.
     */
    private var arrangeSetting: ArrangeSetting? = null

    /**
     * One blur instance (radius 25, sampling 9 in the wasabeef library) is reused for the
     * background load and for nothing else.
     */
    private val blurTransformation = jp.wasabeef.glide.transformations.BlurTransformation(25, 9)

    override fun provideLayoutResId(): Int = R.layout.activity_mutual_like

    override fun initView(savedInstanceState: Bundle?) {
        // Logs the show event each time `initView` runs.
        GrowingTracker.newEventBuilder(EventNames.WISH_MUTUAL_LIKE_SHOW).track2()
    }

    /**
     * All six views share one listener, and its `when` tells them apart by comparing the clicked
     * view with each looked-up view.
     */
    override fun initListener() {
        findViewById<View>(R.id.tv_mutual_like_cancel).setOnClickListener(onClick)
        findViewById<View>(R.id.tv_mutual_like_chat).setOnClickListener(onClick)
        findViewById<View>(R.id.tv_mutual_like_me).setOnClickListener(onClick)
        findViewById<View>(R.id.tv_mutual_like_target_name).setOnClickListener(onClick)
        findViewById<View>(R.id.fl_mutual_like_my_icon).setOnClickListener(onClick)
        findViewById<View>(R.id.fl_mutual_like_target_icon).setOnClickListener(onClick)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // This is null when the fallback starter launched the screen, because that path never puts
        // `BG_PATH`. Glide reports a null model as a failed load, so the entrance animation still
        // runs.
        val bgPath = intent.getStringExtra(BG_PATH)
        // Both user extras are required: the non-null casts throw if either is missing.
        myInfo = intent.getSerializableExtra(MY_INFO) as BaseUserVO
        targetInfo = intent.getSerializableExtra(TARGET_INFO) as SWishRecommendItemVO
        // The nullable cast leaves the field null when nothing is stored under this key. The chat
        // branch then treats the alias flag as false.
        if (arrangeSetting == null) {
            arrangeSetting = UserStorage.get("SPKeys_SP_WISH_SETTING") as ArrangeSetting?
        }

        // The default avatar is made circular and used as both placeholder and error image, so
        // each icon stays round while loading and after a failed URL.
        val myIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.avatar)
        val circleBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, myIconBitmap)
        circleBitmapDrawable.isCircular = true

        // The size override uses the measured size of the my-icon view, and the same options
        // object is shared with the target icon.
        val view = findViewById<View>(R.id.iv_mutual_like_my_icon)
        val options = RequestOptions.circleCropTransform()
                .placeholder(circleBitmapDrawable)
                .error(circleBitmapDrawable)
                .override(view.measuredWidth, view.measuredHeight)

        // The `!!` here relies on the casts above having produced non-null objects.
        Glide.with(activity).load(myInfo!!.showIcon).apply(options).into((findViewById<View>(R.id.iv_mutual_like_my_icon) as ImageView))
        Glide.with(activity).load(targetInfo!!.icon).apply(options).into((findViewById<View>(R.id.iv_mutual_like_target_icon) as ImageView))
        (findViewById<View>(R.id.tv_mutual_like_target_name) as TextView).text = targetInfo?.getShowName()
        (findViewById<View>(R.id.tv_mutual_like_chat) as TextView).text = "跟" + targetInfo?.genderStr() + "聊天"

        // The background is loaded last. Its listener starts the entrance animation, so none of
        // the content animates in before this call.
        loadBackground(bgPath)
    }

    /**
     * Because `super` is not called, back does nothing. The screen closes only through `finish`,
     * from the cancel button or the chat callback.
     */
    override fun onBackPressed() {
        // Back presses are ignored on this screen
    }

    /**
     * The transition is applied after `super.finish()`, so the closing screen fades out instead of
     * using the default animation.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(R.anim.anim_arrange_alpha_enter, R.anim.anim_arrange_alpha_exit)
    }

    override fun initImmersionBar() {
        // Uses dark status-bar icons and the status-bar placeholder view defined in the base
        // library's layout.
        ImmersionBar.with(this)
                .statusBarView(com.ch.base.R.id.immersion_status_bar_view)
                .statusBarDarkFont(true)
                .init()
    }

    /**
     * If the background view is missing, this returns early, and then the entrance animation never
     * plays.
     */
    private fun loadBackground(bgPath: String?) {
        val view = findViewById<ImageView>(R.id.iv_mutual_like_bg)
                ?: return

        // `start` saves the image under a name built only from the uid, so the same path can hold
        // a new picture on each visit. Skipping both caches keeps an older picture from being
        // reused. `dontAnimate` leaves the fade-in to the alpha animator.
        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .override(view.measuredWidth, view.measuredHeight)
                .transform(blurTransformation)

        // Both callbacks return false, so Glide still puts the loaded drawable, or the error
        // state, into the view itself.
        val requestListener = object : RequestListener<Drawable> {

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                      isFirstResource: Boolean): Boolean {
                // Failure plays the animation too, so the avatars and buttons appear even with no
                // background.
                playEntranceAnimation()
                return false
            }

            private fun playAnimationIfAlive(resource: Drawable?, model: Any?,
                                             target: Target<Drawable>?,
                                             dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Skips starting animators when the load completes after the activity has been
                // destroyed.
                if (!activity.isDestroyed) {
                    playEntranceAnimation()
                }
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?,
                                         target: Target<Drawable>?, dataSource: DataSource?,
                                         isFirstResource: Boolean): Boolean = playAnimationIfAlive(resource, model, target, dataSource, isFirstResource)
        }

        Glide.with(activity).load(bgPath).apply(options).listener(requestListener).into(view)
    }

    /**
     * Every animator joins one `AnimatorSet` through `with`, so they all start together and the
     * order comes only from `startDelay`. Background and mark run 0–300 ms, title and name 100–400
     * ms, chat 200–500 ms, cancel 300–600 ms. The icons run 100–700 ms and the arrow 400–600 ms.
     */
    private fun playEntranceAnimation() {
        val bgAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.iv_mutual_like_bg), "alpha", 0f, 1f)
        bgAnimation.duration = 300
        bgAnimation.interpolator = LinearInterpolator()

        // The overlay's alpha rises from 0.5 to 0.8 at the same time as the background fades in.
        val bgMarkAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.v_mutual_like_bg_mark), "alpha", 0.5f, 0.8f)
        bgMarkAnimation.duration = 300
        bgMarkAnimation.interpolator = LinearInterpolator()

        val titleAlphaAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.iv_mutual_like_title), "alpha", 0f, 1f)
        titleAlphaAnimation.duration = 300
        titleAlphaAnimation.interpolator = LinearInterpolator()
        titleAlphaAnimation.startDelay = 100

        // The title slides down from 30 dp above its place. The name, chat and cancel views below
        // slide up from 30 dp beneath theirs.
        val titleTranslationYAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.iv_mutual_like_title), "translationY",
                -AppUtils.dipToPxFloat(30f), 0f)
        titleTranslationYAnimation.duration = 300
        titleTranslationYAnimation.interpolator = LinearInterpolator()
        titleTranslationYAnimation.startDelay = 100

        val nameAlphaAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.ll_mutual_like_name), "alpha", 0f, 1f)
        nameAlphaAnimation.duration = 300
        nameAlphaAnimation.interpolator = LinearInterpolator()
        nameAlphaAnimation.startDelay = 100

        val nameTranslationYAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.ll_mutual_like_name), "translationY",
                AppUtils.dipToPxFloat(30f), 0f)
        nameTranslationYAnimation.duration = 300
        nameTranslationYAnimation.interpolator = LinearInterpolator()
        nameTranslationYAnimation.startDelay = 100

        val chatAlphaAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.tv_mutual_like_chat), "alpha", 0f, 1f)
        chatAlphaAnimation.duration = 300
        chatAlphaAnimation.interpolator = LinearInterpolator()
        chatAlphaAnimation.startDelay = 200

        val chatTranslationYAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.tv_mutual_like_chat), "translationY",
                AppUtils.dipToPxFloat(30f), 0f)
        chatTranslationYAnimation.duration = 300
        chatTranslationYAnimation.interpolator = LinearInterpolator()
        chatTranslationYAnimation.startDelay = 200

        val cancelAlphaAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.tv_mutual_like_cancel), "alpha", 0f, 1f)
        cancelAlphaAnimation.duration = 300
        cancelAlphaAnimation.interpolator = LinearInterpolator()
        cancelAlphaAnimation.startDelay = 300

        val cancelTranslationYAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.tv_mutual_like_cancel), "translationY",
                AppUtils.dipToPxFloat(30f), 0f)
        cancelTranslationYAnimation.duration = 300
        cancelTranslationYAnimation.interpolator = LinearInterpolator()
        cancelTranslationYAnimation.startDelay = 300

        // Each icon scales in two stages on the same property. The 0→1.1 stage ends at 100+300 =
        // 400 ms, exactly when the 1.1→1 stage starts at its 400 ms delay, so the two never
        // overlap.
        val myIconScaleXAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.fl_mutual_like_my_icon), "scaleX", 0f, 1.1f)
        myIconScaleXAnimation.duration = 300
        myIconScaleXAnimation.interpolator = LinearInterpolator()
        myIconScaleXAnimation.startDelay = 100

        val myIconScaleYAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.fl_mutual_like_my_icon), "scaleY", 0f, 1.1f)
        myIconScaleYAnimation.duration = 300
        myIconScaleYAnimation.interpolator = LinearInterpolator()
        myIconScaleYAnimation.startDelay = 100

        val myIconScaleX2Animation = ObjectAnimator.ofFloat(findViewById<View>(R.id.fl_mutual_like_my_icon), "scaleX", 1.1f, 1f)
        myIconScaleX2Animation.duration = 300
        myIconScaleX2Animation.interpolator = LinearInterpolator()
        myIconScaleX2Animation.startDelay = 400

        val myIconScale2YAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.fl_mutual_like_my_icon), "scaleY", 1.1f, 1f)
        myIconScale2YAnimation.duration = 300
        myIconScale2YAnimation.interpolator = LinearInterpolator()
        myIconScale2YAnimation.startDelay = 400

        // During the settle stage (400–700 ms), the my-icon frame moves 45 dp left while the
        // target frame moves 45 dp right.
        val myIconTranslationXAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.fl_mutual_like_my_icon), "translationX",
                0f, -AppUtils.dipToPxFloat(45f))
        myIconTranslationXAnimation.duration = 300
        myIconTranslationXAnimation.interpolator = LinearInterpolator()
        myIconTranslationXAnimation.startDelay = 400

        val targetIconScaleXAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.fl_mutual_like_target_icon), "scaleX", 0f, 1.1f)
        targetIconScaleXAnimation.duration = 300
        targetIconScaleXAnimation.interpolator = LinearInterpolator()
        targetIconScaleXAnimation.startDelay = 100

        val targetIconScaleYAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.fl_mutual_like_target_icon), "scaleY", 0f, 1.1f)
        targetIconScaleYAnimation.duration = 300
        targetIconScaleYAnimation.interpolator = LinearInterpolator()
        targetIconScaleYAnimation.startDelay = 100

        val targetIconScaleX2Animation = ObjectAnimator.ofFloat(findViewById<View>(R.id.fl_mutual_like_target_icon), "scaleX", 1.1f, 1f)
        targetIconScaleX2Animation.duration = 300
        targetIconScaleX2Animation.interpolator = LinearInterpolator()
        targetIconScaleX2Animation.startDelay = 400

        val targetIconScale2YAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.fl_mutual_like_target_icon), "scaleY", 1.1f, 1f)
        targetIconScale2YAnimation.duration = 300
        targetIconScale2YAnimation.interpolator = LinearInterpolator()
        targetIconScale2YAnimation.startDelay = 400

        val targetIconTranslationXAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.fl_mutual_like_target_icon), "translationX",
                0f, AppUtils.dipToPxFloat(45f))
        targetIconTranslationXAnimation.duration = 300
        targetIconTranslationXAnimation.interpolator = LinearInterpolator()
        targetIconTranslationXAnimation.startDelay = 400

        // Three keyframes over 200 ms make the arrow overshoot to 1.1 at about 500 ms and settle
        // at 1 by 600 ms.
        val arrowScaleXAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.iv_mutual_like_arrow), "scaleX", 0f, 1.1f, 1f)
        arrowScaleXAnimation.duration = 200
        arrowScaleXAnimation.interpolator = LinearInterpolator()
        arrowScaleXAnimation.startDelay = 400

        val arrowScaleYAnimation = ObjectAnimator.ofFloat(findViewById<View>(R.id.iv_mutual_like_arrow), "scaleY", 0f, 1.1f, 1f)
        arrowScaleYAnimation.duration = 200
        arrowScaleYAnimation.interpolator = LinearInterpolator()
        arrowScaleYAnimation.startDelay = 400

        // The whole set ends when its longest member ends: 400 ms delay plus 300 ms duration, so
        // 700 ms.
        val transitionAnimatorSet = AnimatorSet()
        transitionAnimatorSet.play(bgAnimation)
                .with(bgMarkAnimation)
                .with(titleAlphaAnimation)
                .with(titleTranslationYAnimation)
                .with(nameAlphaAnimation)
                .with(nameTranslationYAnimation)
                .with(chatAlphaAnimation)
                .with(chatTranslationYAnimation)
                .with(cancelAlphaAnimation)
                .with(cancelTranslationYAnimation)
                .with(myIconScaleXAnimation)
                .with(myIconScaleYAnimation)
                .with(myIconScaleX2Animation)
                .with(myIconScale2YAnimation)
                .with(myIconTranslationXAnimation)
                .with(targetIconScaleXAnimation)
                .with(targetIconScaleYAnimation)
                .with(targetIconScaleX2Animation)
                .with(targetIconScale2YAnimation)
                .with(targetIconTranslationXAnimation)
                .with(arrowScaleXAnimation)
                .with(arrowScaleYAnimation)

        transitionAnimatorSet.start()
    }

    /**
     * The views are looked up again on every click, and `v` is compared with each of them in
     * branch order.
     */
    val onClick = View.OnClickListener { v ->

        when (v) {
            findViewById<TextView>(R.id.tv_mutual_like_me), findViewById<FrameLayout>(R.id.fl_mutual_like_my_icon) -> {
                // `myInfo?.id` may be passed as null.
                UserModule.sharedFlow().openUserDetail(activity, myInfo?.id, EnterPathEnum.wishCard)
            }
            findViewById<FrameLayout>(R.id.fl_mutual_like_target_icon), findViewById<TextView>(R.id.tv_mutual_like_target_name) -> {
                // Opens the target's detail page with `userId` and `wish`. Either may be null if
                // `targetInfo` is.
                UserModule.sharedFlow().openUserDetailWithWish(activity, targetInfo?.userId, 3, targetInfo?.wish, EnterPathEnum.wishCard)
            }
            // Cancel only closes the screen, using the fade set in `finish`.
            findViewById<TextView>(R.id.tv_mutual_like_cancel) -> {
                finish()
            }
            findViewById<TextView>(R.id.tv_mutual_like_chat) -> {

                // The event is logged before the permission check, so it counts taps whether or
                // not a chat starts.
                GrowingTracker.newEventBuilder(EventNames.WISH_MUTUAL_LIKE_CHAT).track2()

                // useAlias comes from the stored wish setting; if no setting was
                // stored, it counts as false. A null target flag counts as false.
                ChatCheckUtil.instance.checkChatPermission(
                        UserProfile(targetInfo?.useAlias == true,
                                arrangeSetting?.useAlias == true,
                                targetInfo?.userId, targetInfo?.id,
                                targetInfo?.wish, targetInfo?.gender,
                                targetInfo?.name),
                        ChatTypeEnum.common,
                        activity!!,
                        object : ChatCheckUtil.ChatCheckListener {
                            // The screen closes whether or not `started` is true. `onRejected`
                            // leaves it open.
                            override fun onChatStarted(started: Boolean) {
                                finish()
                            }

                            override fun onRejected() {}
                        }
                )
            }
        }
    }

    companion object {

        /**
         * Keys for the intent extras, shared by `start` and `initData`.
         */
        const val MY_INFO = "MY_INFO"
        const val TARGET_INFO = "TARGET_INFO"
        const val BG_PATH = "BG_PATH"

        /**
         * A null activity makes this do nothing. Otherwise the intent is built first, then exactly
         * one of the two consumers, chosen by the screenshot result, finishes it and starts the
         * screen.
         */
        fun start(activity: Activity?, myInfo: BaseUserVO, targetInfo: SWishRecommendItemVO) {
            activity?.run {
                val intent = Intent(this, WishMutualLikeActivity::class.java)
                intent.putExtra(MY_INFO, myInfo)
                intent.putExtra(TARGET_INFO, targetInfo)

                // Creates the screenshot directory before saving, so a first run without it does
                // not fail.
                val path = AppDirs.getScreenshotDir()
                val file = File(path)
                if (!file.exists()) {
                    file.mkdirs()
                }

                // A screenshot of the current screen becomes the background; without it the screen opens plainly
                ScreenUtils.saveScreenshot(this, AppDirs.getScreenshotDir() + BaseConfig.uid + ".jpg",
                        ImagePathStarter(intent, this),
                        FallbackStarter(this, intent))
            }
        }

        /**
         * Casts the result to `String` and stores it as `BG_PATH`. The screen then opens with no
         * window animation, leaving the fade-in to the entrance animation. Its constructor takes
         * the intent first, the reverse of `FallbackStarter`.
         */
        private class ImagePathStarter<T>(private val intent: Intent, private val activity: Activity) : Consumer<T> {
            override fun accept(o: T) {
                startActivityWithPath(o as String)
            }

            private fun startActivityWithPath(bgPath: String) {
                intent.putExtra(BG_PATH, bgPath)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
            }
        }

        /**
         * Casts the result to `Throwable`, ignores it, and opens the screen without `BG_PATH`
         * using the fade transitions. The background load then fails and triggers the animation.
         */
        private class FallbackStarter<T>(private val activity: Activity, private val intent: Intent) : Consumer<T> {
            override fun accept(o: T) {
                startActivityFallback(o as Throwable)
            }

            private fun startActivityFallback(e: Throwable) {
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.anim_arrange_alpha_enter, R.anim.anim_arrange_alpha_exit)
            }
        }
    }
}
