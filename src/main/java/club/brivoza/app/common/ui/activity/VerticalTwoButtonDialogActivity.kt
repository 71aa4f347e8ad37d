/*
 * Shows a modal dialog with a title, content text, an optional icon and two vertical lists of
 * button labels, and reports which label was tapped. show() packs the texts and flags into Intent
 * extras and stores the callbacks in the companion. initView reads those extras back and binds one
 * adapter per list. onItemClick picks the callback by adapter and passes it the optional checkbox
 * state and the tapped label, then closes. Back presses are ignored, so the dialog closes only
 * through a list item.
 */
package club.brivoza.app.common.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.R
import club.brivoza.app.common.adapter.ButtonItemAdapter
import club.brivoza.app.ui.activity.BaseDialogActivity

import com.chad.library.adapter.base.BaseQuickAdapter

class VerticalTwoButtonDialogActivity : BaseDialogActivity(), View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * The callbacks are shared by every instance, so each show() replaces the previous pair. They
     * are cleared when an item is tapped, just before the dialog finishes.
     */
    companion object Launcher {

        private var onClickConfirm: ((Boolean?, String?) -> Unit)? = null // 确定

        private var onClickCancel: ((Boolean?, String?) -> Unit)? = null // 取消

        fun show(
            activity: Activity?,
            title: String = "",
            content: String,
            confirmText: ArrayList<String>,
            cancelText: ArrayList<String> = arrayListOf("取消"),
            hasCancel: Boolean = true,
            icon: Int = 0,
            showRemindAgain: Boolean = false, // 显示不在提醒
            confirmCallback: ((Boolean?, String?) -> Unit)? = null,
            cancelCallback: ((Boolean?, String?) -> Unit)? = null
        ) {

            // With no activity nothing is launched, and the previously stored callbacks stay in
            // place.
            if (activity == null) return
            val intent = Intent(activity, VerticalTwoButtonDialogActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("CONTENT", content)
            intent.putExtra("CONFIRM_TEXT", confirmText)
            intent.putExtra("CANCEL_TEXT", cancelText)
            intent.putExtra("HAS_CANCEL", hasCancel)
            intent.putExtra("ICON", icon)
            intent.putExtra("SHOW_REMIND_AGAIN", showRemindAgain)
            // Callbacks cannot travel in the Intent, so they are kept statically
            this.onClickConfirm = confirmCallback
            this.onClickCancel = cancelCallback
            BaseDialogActivity.startDialogActivity(activity, intent)
        }
    }

    var showRemindAgain = false

    var icon = 0

    var confirmText = ArrayList<String>()

    var cancelText = ArrayList<String>()

    var confirmAdapter = ButtonItemAdapter()

    var cancelAdapter = ButtonItemAdapter()

    override fun provideLayoutResId(): Int {
        return R.layout.dialog_vertical_two_button
    }

    override fun initView(bundle: Bundle?) {
        findViewById<TextView>(R.id.tv_vertical_two_button_title)
            .text = intent.getStringExtra("TITLE")

        findViewById<TextView>(R.id.tv_vertical_two_button_title).apply {
            // The title is shown only when it is non-empty, so the default "" keeps the visibility
            // set in the layout.
            if (!TextUtils.isEmpty(text.toString())) {
                visibility = View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.tv_vertical_two_button_content)
            .text = intent.getStringExtra("CONTENT")


        // Both lists are always put by show(), so the extras are expected to be present here.
        confirmText =
            intent.getStringArrayListExtra("CONFIRM_TEXT")

        cancelText =
            intent.getStringArrayListExtra("CANCEL_TEXT")

        icon = intent.getIntExtra("ICON", 0)

        // The default true matches show()'s default for hasCancel when the extra is absent.
        if (intent.getBooleanExtra("HAS_CANCEL", true)) {
            findViewById<RecyclerView>(R.id.rv_vertical_two_button_cancel).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.rv_vertical_two_button_cancel).visibility = View.GONE
        }
        showRemindAgain = intent.getBooleanExtra("SHOW_REMIND_AGAIN", false)

        findViewById<RecyclerView>(R.id.rv_vertical_two_button_confirm).layoutManager =
            LinearLayoutManager(activity)
        // The two adapters get opposite selected flags, and the cancel list is the one flagged as
        // selected.
        confirmAdapter.setSelected(false)
        confirmAdapter.bindToRecyclerView(findViewById(R.id.rv_vertical_two_button_confirm))
        confirmAdapter.setNewData(confirmText)

        findViewById<RecyclerView>(R.id.rv_vertical_two_button_cancel).layoutManager =
            LinearLayoutManager(activity)
        cancelAdapter.setSelected(true)
        cancelAdapter.bindToRecyclerView(findViewById(R.id.rv_vertical_two_button_cancel))
        cancelAdapter.setNewData(cancelText)

        // An icon of 0 means none was given, so the image view keeps its layout visibility.
        if (icon != 0) {
            findViewById<ImageView>(R.id.iv_vertical_icon)
                .visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_vertical_icon)
                .setImageResource(icon)
        }
    }

    override fun initListener() {
        confirmAdapter.setOnItemClickListener(this)
        cancelAdapter.setOnItemClickListener(this)
    }

    override fun initData(bundle: Bundle?) {
    }

    /**
     * 不处理返回事件
     */
    override fun onBackPressed() {
    }

    override fun onClick(v: View) {

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The callbacks are copied to locals and the shared fields are cleared before either is
        // invoked. A callback that calls show() again therefore keeps its new pair, and any later
        // tap finds nothing to call.
        val confirmCallback = onClickConfirm
        val cancelCallback = onClickCancel
        onClickConfirm = null
        onClickCancel = null
        // The tapped adapter is compared by identity, and any adapter other than confirmAdapter is
        // handled as cancel.
        if (adapter == confirmAdapter) {
            // With confirmText ["Allow", "Deny"] and the remind-again option off, tapping position
            // 1 calls confirmCallback(null, "Deny"). With the option on, the first argument is the
            // checkbox state.
            confirmCallback?.invoke(
                if (showRemindAgain) {
                    findViewById<CheckBox>(R.id.cb_vertical_two_button_remind_again).isChecked
                } else null, adapter.data[position] as String
            )
        } else {
            cancelCallback?.invoke(
                if (showRemindAgain) {
                    findViewById<CheckBox>(R.id.cb_vertical_two_button_remind_again).isChecked
                } else null, adapter.data[position] as String
            )
        }
        // The dialog closes after every tap, even when no callback was stored.
        finish()
    }
}
