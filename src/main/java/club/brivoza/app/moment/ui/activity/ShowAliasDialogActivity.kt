/*
 * Shows an alias's avatar, name and an allow-chat switch in a dialog-style screen, and reports the
 * user's choice to the caller through the activity result. initData reads the SAliasVO from the
 * intent and remembers the starting switch state, and onClick compares the switch against that
 * state on confirm. The caller tells outcomes apart by result code and by the action of the
 * returned Intent: ALLOW_CHAT_ALIAS with a boolean extra, or TAKE_OFF. Opening passes 0 to
 * overridePendingTransition for no enter animation, and every close uses the alpha exit animation.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.moment.model.entity.SAliasVO
import club.brivoza.app.ui.activity.BaseDialogActivity
import com.ch.base.utils.glide.GlideImageLoader
import com.kyleduo.switchbutton.SwitchButton
import com.netease.nim.uikit.common.ui.imageview.CircleImageView

/**
 * 马甲信息弹窗
 *
 * ShowAliasDialogActivity.launch(activity, requstCode, 马甲信息)
 */
class ShowAliasDialogActivity : BaseDialogActivity() , View.OnClickListener{

    companion object {
        const val DATA = "DATA"
        const val ALLOW_CHAT_ALIAS = "ALLOW_CHAT_ALIAS"
        const val TAKE_OFF = "TAKE_OFF"

        /**
         * Needs an Activity rather than a Context, because the result comes back through
         * startActivityForResult.
         */
        fun launch(activity : Activity , requstCode : Int , myAlias : SAliasVO) {
            val intent = Intent(activity , ShowAliasDialogActivity::class.java)
            intent.putExtra(DATA, myAlias)
            activity.startActivityForResult(intent, requstCode)
            activity.overridePendingTransition(0, 0)
        }
    }

    private lateinit var alias : SAliasVO

    /**
     * Lets confirm tell whether the switch actually changed.
     */
    private var originalCanChat : Boolean = false   // 未改变时的设置

    override fun provideLayoutResId(): Int {
        return R.layout.activity_show_alias_dialog
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.frame_show_alias_dialog_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_show_alias_dialog_take_off).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_show_alias_dialog_confirm).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The alias must be present under DATA, or the cast fails before any view is filled.
        alias = intent.getSerializableExtra(DATA) as SAliasVO

        GlideImageLoader.loadImageWithDefault(activity , alias.icon , R.mipmap.img_hiddenavatarmale , findViewById<CircleImageView>(R.id.iv_show_alias_dialog_avatar))
        findViewById<TextView>(R.id.tv__show_alias_dialog_name).text = alias.name
        findViewById<SwitchButton>(R.id.sb_switch_allow_chat_alias).isChecked = alias.canChat
        originalCanChat = alias.canChat
    }

    override fun onClick(v: View) {
        // Views are found again on each click and compared by identity with the clicked view.
        if(v == findViewById<FrameLayout>(R.id.frame_show_alias_dialog_close)) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else if(v == findViewById<TextView>(R.id.tv_show_alias_dialog_confirm)) {
            // An unchanged switch is reported as RESULT_CANCELED, so the caller receives RESULT_OK
            // with ALLOW_CHAT_ALIAS only when there is a new value to apply.
            if(originalCanChat != findViewById<SwitchButton>(R.id.sb_switch_allow_chat_alias).isChecked) {
                val ints = Intent(ALLOW_CHAT_ALIAS)
                ints.putExtra(ALLOW_CHAT_ALIAS , findViewById<SwitchButton>(R.id.sb_switch_allow_chat_alias).isChecked)
                setResult(Activity.RESULT_OK , ints)
                finish()
            } else {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        } else if(v == findViewById<TextView>(R.id.tv_show_alias_dialog_take_off)) {
            // TAKE_OFF is sent as an Intent action with no extras; the caller sees RESULT_OK and
            // must check the action to tell it apart from a switch change.
            setResult(Activity.RESULT_OK , Intent(TAKE_OFF))
            finish()
        }
    }

    /**
     * Every exit path, including close, confirm and take off, calls finish, so each close fades
     * out through alpha_exit.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0 , R.anim.alpha_exit)
    }
}
