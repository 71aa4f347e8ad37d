/*
 * Shows a dialog whose title comes from the launching intent. Both buttons finish the dialog and
 * return the checkbox state under IS_CHECKED, with RESULT_OK for confirm and RESULT_CANCELED for
 * cancel.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import club.brivoza.app.R
import club.brivoza.app.ui.activity.BaseDialogActivity

import kotlinx.android.synthetic.main.dialog_never_remind_again.*

class UseAliasDialogActivity : BaseDialogActivity() {

    override fun provideLayoutResId(): Int {
        return R.layout.dialog_never_remind_again
    }


    override fun initView(savedInstanceState: Bundle?) {
        tv_never_remind_again_title.text = intent.getStringExtra(TITLE)
        // Cancel still reports the checkbox, so the caller can store the checkbox choice even when
        // the user declines.
        tv_never_remind_again_cancel.setOnClickListener {
            val intent = Intent()
            intent.putExtra(IS_CHECKED, cb_never_remind_again.isChecked)
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }

        tv__never_remind_again_confirm.setOnClickListener {
            val intent = Intent()
            intent.putExtra(IS_CHECKED, cb_never_remind_again.isChecked)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun initListener() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }


    companion object {

        private const val TITLE = "TITLE"
        /**
         * Boolean result extra, read by the caller in onActivityResult.
         */
        const val IS_CHECKED = "IS_CHECKED"

        /**
         * Launched for a result, so the caller matches the reply by requestCode.
         */
        fun start(activity: Activity, requestCode: Int, title: String) {
            val intent = Intent(activity, UseAliasDialogActivity::class.java)
            intent.putExtra(TITLE, title)
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
