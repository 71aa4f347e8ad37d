/*
 * Dialog-style activity that shows an enlarged avatar with a circular animation and a menu of
 * actions below it. initData reads the intent extras url, gif, loc, radius and cartoon, and
 * configures the CircleAnimImageView. The avatar view's animation listener drives a separate
 * ValueAnimator that fades the menu in when opening and out when closing. The shared reverse flag,
 * set by startCloseAnimation, decides whether the end of the animation reveals the GIF layer or
 * finishes the activity. The album and avatar buttons run an icon-update check before setting a
 * result and finishing, while the cartoon button does so at once.
 */
package club.brivoza.app.club.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import club.brivoza.app.R
import club.brivoza.app.club.ui.view.CircleAnimImageView
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.ui.activity.BaseDialogActivity
import club.brivoza.app.user.UserModule
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.gyf.immersionbar.ImmersionBar

class AvatarPreviewActivity : BaseDialogActivity(), View.OnClickListener {

    /**
     * Runs from 0 to 300 over 300 ms, so its animated value equals the elapsed milliseconds.
     */
    private var animator: ValueAnimator? = null
    private var gifUrl: String? = null
    private val animDuration: Long = 300
    /**
     * Starts false while opening; startCloseAnimation sets it true and nothing resets it, so every
     * later animation end takes the closing path.
     */
    private var reverse: Boolean = false

    override fun provideLayoutResId(): Int {
        return R.layout.activity_avatar_preview
    }

    override fun initView(bundle: Bundle?) {
        GrowingTracker.newEventBuilder(EventNames.AVATAR_PREVIEW_SHOW)
            .track2()
    }

    override fun initListener() {
        animator = ValueAnimator.ofFloat(0.0f, animDuration.toFloat()).setDuration(animDuration)
        animator?.addUpdateListener { animator ->
            val value = animator.animatedValue as Float
            // 菜单在动画后段逐渐显现
            if (value >= 100) {
                val layoutMenu = findViewById<LinearLayout>(R.id.layout_menu)
                // Alpha goes from 0 at value 100 to 1 at value 300, for example value 200 gives
                // (200 - 100) / 200 = 0.5; when reversed, the menu fades out along the same curve.
                layoutMenu.alpha = (value - 100) / (animDuration - 100)
            }
        }

        val avatarIcon = findViewById<CircleAnimImageView>(R.id.avatar_icon)
        avatarIcon.setAnimatorListener(object : AnimatorListenerAdapter() {

            // Keeps the menu animator in step with the avatar animation. The parameter's different
            // name leaves animator pointing at the field.
            override fun onAnimationStart(animdator: Animator?) {
                if (reverse) {
                    animator?.reverse()
                } else {
                    animator?.start()
                }
            }

            // When closing, hides the close layer and finishes. When opening, shows the GIF layer
            // over the avatar only if a gif extra was given.
            override fun onAnimationEnd(animator: Animator?) {
                if (reverse) {
                    val ivCloseLayer = findViewById<ImageView>(R.id.iv_closelayer)
                    if (ivCloseLayer != null) ivCloseLayer.visibility = View.GONE
                    finish()
                } else {
                    if (gifUrl != null) {
                        val avatarIconFinal = findViewById<ImageView>(R.id.avatar_icon_final)
                        avatarIconFinal.visibility = View.VISIBLE
                    }
                }
            }

            // A cancelled close animation still finishes the activity.
            override fun onAnimationCancel(animation: Animator?) {
                if (reverse) {
                    finish()
                }
            }
        })

        val clAlbum = findViewById<ConstraintLayout>(R.id.preview_btn_album)
        clAlbum.setOnClickListener(this)

        val flAvatar = findViewById<FrameLayout>(R.id.preview_btn_avatar)
        flAvatar.setOnClickListener(this)

        val flCartoon = findViewById<FrameLayout>(R.id.preview_btn_cartoon)
        flCartoon.setOnClickListener(this)

        val ivCloseLayer = findViewById<ImageView>(R.id.iv_closelayer)
        ivCloseLayer.setOnClickListener(this)
    }


    override fun initData(bundle: Bundle?) {

        val url = intent.getStringExtra("url")
        //判断头像是否是GIF，是的话，显示显示相应的GIF
        gifUrl = intent.getStringExtra("gif")
        if (gifUrl != null) {
            // The GIF loads early and is made visible only by onAnimationEnd after the opening
            // animation.
            GlideImageLoader.loadImageSimple(this@AvatarPreviewActivity, gifUrl!!, findViewById(R.id.avatar_icon_final))
        }
        // When url is present, loc must be too, because location!! throws if it is missing. Its
        // first two entries, the radius (default 0) and 400 are passed to configure.
        val location = intent.getIntArrayExtra("loc")
        val percentRadius = intent.getIntExtra("radius", 0)

        if (url != null) {
            findViewById<CircleAnimImageView>(R.id.avatar_icon).configure(url, location!![0], location[1], percentRadius, 400)
        }

        // 不需要设置卡通头像时隐藏该按钮
        if (!intent.getBooleanExtra("cartoon", true)) {
            val flCartoon = findViewById<FrameLayout>(R.id.preview_btn_cartoon)
            flCartoon.visibility = View.GONE
        }
    }

    /**
     * Back plays the close animation; the finish happens in the animation's end or cancel
     * callback.
     */
    override fun onBackPressed() {
        startCloseAnimation()
    }

    private fun startCloseAnimation() {
        // The GIF layer is hidden first so the reversing animation of the avatar view can be seen.
        if (gifUrl != null) {
            val avatarIconFinal = findViewById<ImageView>(R.id.avatar_icon_final)
            avatarIconFinal.visibility = View.INVISIBLE
        }
        // Must be set before dismiss, so the listener callbacks that dismiss triggers take the
        // closing branches.
        reverse = true
        findViewById<CircleAnimImageView>(R.id.avatar_icon).dismiss()
    }

    /**
     * Compares v against each looked-up view; any other view, including the close layer, starts
     * the close animation.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<View>(R.id.preview_btn_album) -> {
                GrowingTracker.newEventBuilder(EventNames.AVATAR_PREVIEW_ALBUM)
                    .track2()

                // Result codes are album 1, avatar 3 and cartoon 2; only cartoon skips the update
                // check.
                finishWithResult(1)
            }
            findViewById<View>(R.id.preview_btn_avatar) -> {
                GrowingTracker.newEventBuilder(EventNames.AVATAR_PREVIEW_AVATAR)
                    .track2()

                finishWithResult(3)
            }
            findViewById<View>(R.id.preview_btn_cartoon) -> {
                GrowingTracker.newEventBuilder(EventNames.AVATAR_PREVIEW_CARTOON)
                    .track2()

                setSGResult(2)
                finish()
            }
            else -> startCloseAnimation()
        }
    }

    private fun finishWithResult(result: Int) {
        showProgress()
        // The callback captures this flag, and onFinish reads it, so the result is set only if
        // onFailed has not run by then.
        var success = true
        UserModule.sharedController().checkIconUpdate(
            object : ApiCallback<CommonResult>() {
                override fun onFailed(status: APIStatus) {
                    super.onFailed(status)
                    success = false
                    ToastUtils.showShort(status.message)
                }

                override fun onFinish() {
                    super.onFinish()
                    if (success) {
                        setSGResult(result)
                        this@AvatarPreviewActivity.finish()
                    }
                    // Progress is hidden in both outcomes; after a failure the activity stays open
                    // with a toast showing the status message.
                    hideProgress()
                }
            }
        )
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.BLACK)
            .statusBarDarkFont(false)
            .init()
    }
}
