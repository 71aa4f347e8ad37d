/*
 * Lets a newly registering user pick one of two gender cards and confirm the choice before moving
 * on to profile editing. A card tap in onClick flips the selection flags, fonts and images,
 * enables the next button by raising its alpha to 1, and plays a pulse that hands off to an
 * endless rotation of the chosen card's background. The single anim field holds that rotation so a
 * later tap can cancel it. The next button opens a confirmation dialog whose positive button logs
 * the choice and hands off to UserModule's edit flow, while back navigation asks before clearing
 * session data.
 */
package club.brivoza.app.session.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.session.SessionComponent
import club.brivoza.app.user.UserModule

import com.ch.base.log.Logger2
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogFactory
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.gyf.immersionbar.ImmersionBar

class GenderActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Holds the running infinite rotation, if any; card taps and startRotation cancel it so the
     * previously chosen card's background stops spinning.
     */
    var anim: ObjectAnimator? = null

    companion object {
        /**
         * Launches the screen with no extras, since neither initView nor initData reads anything
         * from the intent.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GenderActivity::class.java))
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_gender
    }

    override fun initView(bundle: Bundle?) {
        // Height over width, e.g. 2340/1080 ≈ 2.17 passes the 1.96 cutoff while 1920/1080 ≈ 1.78
        // does not.
        val ratio = AppUtils.getScreenHeight().toFloat() / AppUtils.getScreenWidth().toFloat()
        // tall screens (aspect ratio above 1.96) get larger top margins
        val is18_9 = ratio > 1.96f

        findViewById<ImageView>(R.id.iv_gender_back).apply {
            // The cast requires the back icon's parent to be a LinearLayout, otherwise it throws
            // ClassCastException; reassigning layoutParams makes the view lay out again with the
            // new margin.
            var params =
                layoutParams as LinearLayout.LayoutParams
            params.topMargin = AppUtils.dipToPx(if (is18_9) 15f else 0f)
            layoutParams = params
        }


        findViewById<TextView>(R.id.tv_gender_tips).apply {
            var params =
                layoutParams as LinearLayout.LayoutParams
            // Tall screens push the tip text 85dp down instead of 61dp, and the card row below
            // gets the same pair of values.
            params.topMargin = AppUtils.dipToPx(if (is18_9) 85f else 61f)
            layoutParams = params
        }


        findViewById<LinearLayout>(R.id.ll_gender_parent).apply {
            var params =
                layoutParams as LinearLayout.LayoutParams
            params.topMargin = AppUtils.dipToPx(if (is18_9) 85f else 61f)
            layoutParams = params
        }


    }

    override fun initListener() {
        findViewById<View>(R.id.cl_gender_male_parent).setOnClickListener(this)
        findViewById<View>(R.id.cl_gender_female_parent).setOnClickListener(this)
        // All four views share this activity as their listener, and onClick tells them apart by
        // comparing view identity.
        findViewById<View>(R.id.ll_gender_next).setOnClickListener(this)
        findViewById<View>(R.id.iv_gender_back).setOnClickListener(this)
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun provideBroadcastActions(): Array<String>? {
        // When this action arrives, onReceiveBroadcast finishes the screen so it does not stay
        // open once registration has ended.
        return arrayOf("SUGAR_SESSION_REG_FINISH")
    }

    override fun onReceiveBroadcast(action: String, intent: Intent) {
        super.onReceiveBroadcast(action, intent)
        if ("SUGAR_SESSION_REG_FINISH" == action) {
            finish()
        }
    }

    /**
     * Replaces the default back behaviour with a confirm dialog whose message warns that leaving
     * now means logging in with the registered account next time; only the right-hand button
     * clears session data and closes the screen.
     */
    override fun onBackPressed() {
        DialogUtils.showConfirmDialog(
            activity,
            "确定退出么？",
            "您还未完善个人信息，现在退出下次进入请用已注册帐号直接登录", "取消", "确定"
        ) { button ->
            if (button == EnumConfirmDialogButton.RIGHT) {
                SessionComponent.getSessionManager().clearSessionData()
                finish()
            }
        }
    }

    /**
     * The branches compare against freshly looked-up views, so the order of the checks does not
     * matter; each tapped view matches at most one.
     */
    override fun onClick(view: View) {
        if (view == findViewById<View>(R.id.iv_gender_back)) {
            onBackPressed()
        } else if (view == findViewById<View>(R.id.ll_gender_next)) {
            // Alpha below 1 serves as the next button's disabled state, and only a card tap raises
            // it to 1.
            if (findViewById<LinearLayout>(R.id.ll_gender_next).alpha < 1.0f) return
            confirmGender()
        } else if (view == findViewById<View>(R.id.cl_gender_male_parent)) {
            // Tapping the card that is already selected returns early, so its pulse and rotation
            // are not restarted.
            if (findViewById<ConstraintLayout>(R.id.cl_gender_male_parent).isSelected) return
            findViewById<LinearLayout>(R.id.ll_gender_next).alpha = 1.0f
            findViewById<ConstraintLayout>(R.id.cl_gender_male_parent).isSelected = true
            findViewById<TextView>(R.id.tv_gender_male).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            findViewById<ImageView>(R.id.iv_gender_male_bg).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gender_male).setImageResource(R.drawable.img_gender_male_choose)

            findViewById<ConstraintLayout>(R.id.cl_gender_female_parent).isSelected = false
            findViewById<TextView>(R.id.tv_gender_female).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            findViewById<ImageView>(R.id.iv_gender_female).setImageResource(R.drawable.img_gender_female)



            // Stops the other card's spin and resets this background to upright; the pulse's end
            // listener then starts a fresh rotation on it.
            anim?.cancel()
            findViewById<ImageView>(R.id.iv_gender_male_bg).rotation = 0f
            playPulse(findViewById(R.id.iv_gender_male))
            playPulse(findViewById(R.id.iv_gender_male_bg), object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    startRotation(findViewById(R.id.iv_gender_male_bg))
                }
            })
        } else if (view == findViewById<View>(R.id.cl_gender_female_parent)) {
            if (findViewById<ConstraintLayout>(R.id.cl_gender_female_parent).isSelected) return
            findViewById<LinearLayout>(R.id.ll_gender_next).alpha = 1.0f
            findViewById<ConstraintLayout>(R.id.cl_gender_male_parent).isSelected = false
            findViewById<TextView>(R.id.tv_gender_male).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            findViewById<ImageView>(R.id.iv_gender_male).setImageResource(R.drawable.img_gender_male)

            findViewById<ConstraintLayout>(R.id.cl_gender_female_parent).isSelected = true
            findViewById<TextView>(R.id.tv_gender_female).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            findViewById<ImageView>(R.id.iv_gender_female_bg).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gender_female).setImageResource(R.drawable.img_gender_female_choose)

            anim?.cancel()
            findViewById<ImageView>(R.id.iv_gender_female_bg).rotation = 0f
            playPulse(findViewById(R.id.iv_gender_female))
            playPulse(findViewById(R.id.iv_gender_female_bg), object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    startRotation(findViewById(R.id.iv_gender_female_bg))
                }
            })
        }
    }

    /**
     * Spins the view about its centre from 0 to 359 degrees every 4 seconds, linearly and forever,
     * storing the animator in anim; a stored animation that targets a different view is cancelled
     * first.
     */
    private fun startRotation(view: View) {
        if (anim?.target != view) {
            Logger2.info("kestrel", "cancel")
            anim?.cancel()
        }

        // The pivot uses the measured size, so it is only centred after layout; for example, a
        // view 200 px wide gets pivotX 100.
        view.pivotX = view.width / 2.toFloat()
        view.pivotY = view.height / 2.toFloat()
        anim = ObjectAnimator.ofFloat(view, "rotation", 0f, 359f)
        anim?.duration = 4000
        anim?.repeatCount = ValueAnimator.INFINITE
        // With RESTART each cycle jumps from 359 straight back to 0, a one-degree step.
        anim?.repeatMode = ValueAnimator.RESTART
        anim?.interpolator = LinearInterpolator()
        anim?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                Logger2.info("kestrel", "view.pivotX:" + view.pivotX)
                Logger2.info("kestrel", "view.pivotY:" + view.pivotY)
            }
        })
        anim?.start()
    }

    /**
     * Scales the view to 110% and back on both axes together over 400 ms, with the pivot at its
     * bottom centre so it grows upward; the optional listener lets a caller chain a follow-up,
     * such as startRotation, when the pulse ends.
     */
    private fun playPulse(view: View, listener: AnimatorListenerAdapter? = null) {
        view.pivotX = view.width / 2.toFloat()
        view.pivotY = view.height.toFloat()

        val animatorSet = AnimatorSet()
        val scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f, 1.0f)
        val scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f, 1.0f)
        animatorSet.duration = 400
        if (null != listener) animatorSet.addListener(listener)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.play(scaleXAnim).with(scaleYAnim)
        animatorSet.start()
    }

    /**
     * Builds a confirm dialog naming the chosen gender and warning that it cannot be changed
     * later; only the positive button logs the choice and opens the profile editor, and the
     * negative button just dismisses.
     */
    private fun confirmGender() {
        // If neither card is selected, a toast asks the user to choose one and nothing else
        // happens.
        if (!findViewById<ConstraintLayout>(R.id.cl_gender_male_parent).isSelected
            && !findViewById<ConstraintLayout>(R.id.cl_gender_female_parent).isSelected) {
            ToastUtils.showShort("请选择性别")
            return
        }
        // Male is the fallback, so any state in which the female card is not selected is sent as
        // false.
        val isFemale = findViewById<ConstraintLayout>(R.id.cl_gender_female_parent).isSelected
        val builder =
            DialogFactory(
                activity
            )
        builder.setTitle("提示")
        if (isFemale) {
            builder.setMessage("确定选择女士吗？选择性别后无法修改")
        } else {
            builder.setMessage("确定选择男士吗？选择性别后无法修改")
        }
        builder.setNegativeButton("取消", DismissListener)
        builder.setPositiveButton("确定") { _, _ ->
            StatisEvents.logEventValue(
                activity,
                StatisEvents.logonSex,
                "gender",
                if (isFemale) "女" else "男"
            )
            // This call does not finish the activity; the registration-finished broadcast handler
            // can close it later.
            UserModule.sharedFlow().openEditUser(activity, isFemale, true)
        }
        builder.create().show()

    }

    /**
     * A stateless singleton reused for every dialog, holding no reference to the activity.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Sets dark status-bar text and pads the status-bar placeholder view, which is found in
     * mRootView by a base-library id.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarView(mRootView.findViewById(com.ch.base.R.id.immersion_status_bar_view))
            .init()
    }
}
