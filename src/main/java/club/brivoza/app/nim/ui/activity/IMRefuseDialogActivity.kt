/*
 * Shows a dialog built from dialog_refuse with a never-remind checkbox and two buttons, and both
 * buttons close it. The confirm button first opens the settings flow from UserCenterProvider.
 */
package club.brivoza.app.nim.ui.activity

import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.ui.activity.BaseDialogActivity
import club.brivoza.app.usercenter.UserCenterProvider
import com.orhanobut.hawk.Hawk

/**
 * 网易云信 拒绝聊天
 */
class IMRefuseDialogActivity : BaseDialogActivity() {
	companion object{}
	override fun provideLayoutResId(): Int {
		return R.layout.dialog_refuse
	}

	override fun initView(bundle: Bundle?) {
		//暂不打开
		findViewById<TextView>(R.id.tv_never_remind_again_cancel).setOnClickListener {
			// Both buttons save the checkbox state under this Hawk key before finishing, so the
			// never-remind choice is kept whichever button closes the dialog.
			Hawk.put("SPKeys_SP_IM_REFUSE", findViewById<CheckBox>(R.id.cb_never_remind_again).isChecked)
			finish()
		}
		//立即打开
		findViewById<TextView>(R.id.tv__never_remind_again_confirm).setOnClickListener {
			Hawk.put("SPKeys_SP_IM_REFUSE", findViewById<CheckBox>(R.id.cb_never_remind_again).isChecked)
			//跳转设置页面
			UserCenterProvider.obtainFlow().openSettings(activity)
			finish()
		}
	}

	override fun initListener() {

	}

	override fun initData(bundle: Bundle?) {

	}
}
