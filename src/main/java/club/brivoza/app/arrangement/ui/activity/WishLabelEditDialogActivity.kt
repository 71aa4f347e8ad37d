/*
 * Dialog-style activity that collects one piece of whitespace-free text. A watcher shows the clear
 * icon only while the field has content. An extra input filter strips spaces and line breaks as
 * text is entered. Confirming returns the trimmed text under the "TEXT" extra with RESULT_OK.
 * Blank input and cancel both finish with RESULT_CANCELED.
 */
package club.brivoza.app.arrangement.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import club.brivoza.app.R
import club.brivoza.app.ui.activity.BaseDialogActivity

import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_wish_label_edit_dialog.*

class WishLabelEditDialogActivity : BaseDialogActivity(), View.OnClickListener {
    override fun provideLayoutResId(): Int {
        return R.layout.activity_wish_label_edit_dialog
    }

    companion object {}

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
        iv_wish_edit_del.setOnClickListener(this)
        comment_sure.setOnClickListener(this)
        comment_cancel.setOnClickListener(this)
        edit_comment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable falls through to the elvis branch, which also hides the clear
                // icon.
                s?.run {
                    if (TextUtils.isEmpty(s)) {
                        iv_wish_edit_del.visibility = View.GONE
                    } else {
                        iv_wish_edit_del.visibility = View.VISIBLE
                    }
                }?: run {
                    iv_wish_edit_del.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // 添加文本过滤（过滤空格与换行）
        edit_comment.filters = edit_comment.filters.run {
            // Copies the existing filters and appends the new one, so filters declared in the
            // layout are kept. For example, one existing filter gives an array of two, with
            // WhitespaceFilter last.
            val objectFilters = arrayOfNulls<InputFilter>(size + 1)
            for (i in indices) objectFilters[i] = this[i]
            objectFilters[objectFilters.size - 1] = WhitespaceFilter()
            objectFilters
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onClick(v: View) {
        if (v == iv_wish_edit_del) {
            edit_comment.setText("")
        } else if (v == comment_sure) {
            // 向外传递数据,然后关闭此页面
            if (TextUtils.isEmpty(edit_comment.text.toString().trim())) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            } else {
                val intent = Intent()
                // Callers must read the result under exactly this key.
                intent.putExtra("TEXT", edit_comment.text.toString().trim())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else if (v == comment_cancel) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.TRANSPARENT)
            .statusBarDarkFont(true, getStatusBarAlpha())
            .keyboardEnable(false)
            .init()
    }

    // Removes every whitespace character from each inserted chunk, whether typed, pasted or set
    // through setText.
    class WhitespaceFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // With no source nothing is inserted.
            if (source == null) return ""
            val text = source.subSequence(start, end)
            // The \s class already covers carriage returns and newlines. For example, "a b\n"
            // becomes "ab".
            val stripped = text.toString().replace(Regex("\r|\n|\\s"), "")
            // When nothing was removed, the original subsequence is returned with its spans
            // intact. Otherwise a plain String without spans replaces the input.
            return if (stripped.length == text.length) text else stripped
        }
    }
}
