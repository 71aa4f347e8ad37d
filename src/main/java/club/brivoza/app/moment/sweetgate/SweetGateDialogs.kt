package club.brivoza.app.moment.sweetgate

import android.app.Activity
import android.content.Intent
import club.brivoza.app.common.ui.activity.UseAliasDialogActivity
import club.brivoza.app.config.model.entity.EnumSweetActions
import club.brivoza.app.moment.MomentComponent

/**
 * The sweetness gates: posting a moment, commenting and using an alias each need the user's sweet
 * to reach the level the controller holds for that action. Below it, the gate dialog says so and
 * offers the user's sweet page or buying sweet for that action.
 */
object SweetGateDialogs {

    @JvmStatic
    fun showPublishGate(activity: Activity, sweet: Int) {
        show(activity, EnumSweetActions.MOMENT_CREATE, "发布显摆", sweet)
    }

    @JvmStatic
    fun showCommentGate(activity: Activity, sweet: Int) {
        show(activity, EnumSweetActions.MOMENT_COMMENT, "评论显摆", sweet)
    }

    @JvmStatic
    fun showAliasGate(activity: Activity, sweet: Int) {
        show(activity, EnumSweetActions.USE_ALIAS, "使用马甲", sweet)
    }

    private fun show(activity: Activity, action: EnumSweetActions, what: String, sweet: Int) {
        val need = MomentComponent.getMomentController().getUsageCount(action)
        val intent = Intent(activity, UseAliasDialogActivity::class.java)
        intent.putExtra(UseAliasDialogActivity.TITLE, "甜蜜值不足")
        intent.putExtra(UseAliasDialogActivity.TIPS, "${what}需要甜蜜值达到${need}，你现在的甜蜜值是${sweet}")
        intent.putExtra(UseAliasDialogActivity.ACTION, action)
        activity.startActivity(intent)
    }
}
