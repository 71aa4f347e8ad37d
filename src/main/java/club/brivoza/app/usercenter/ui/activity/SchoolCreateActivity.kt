/*
 * Shows a small input dialog where the user types a school name and submits it to be created. The
 * caller starts it through the companion's start method with a required type and an optional
 * prefilled name; initData reads both from the intent before any submit. On confirm, submit cleans
 * the text and sends it to the user-center controller with that type. A successful reply is packed
 * into a UserSchoolDetail and returned to the caller as the activity result.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import club.brivoza.app.R
import club.brivoza.app.ui.activity.BaseDialogActivity
import club.brivoza.app.usercenter.UserCenterProvider
import club.brivoza.app.usercenter.model.entity.UserSchoolDetail
import club.brivoza.app.usercenter.model.result.SSchoolCreateVO

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.widget.EmojiEditTextView
import com.gyf.immersionbar.ImmersionBar

import java.io.Serializable
import java.util.regex.Pattern

class SchoolCreateActivity : BaseDialogActivity(), View.OnClickListener {

    /**
     * Stays -1 unless the intent carries a non-negative "TYPE"; initData closes the dialog while
     * it is negative, so submit only runs with a valid value.
     */
    var type : Int = -1

    override fun provideLayoutResId(): Int {
        return R.layout.activity_school_create
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_bottom_input_dialog_title).text = "我的学校"
        findViewById<EmojiEditTextView>(R.id.et_bottom_input_dialog_content).hint = "请输入学校名"
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_bottom_input_dialog_del).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_bottom_input_dialog_sure).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_bottom_input_dialog_cancel).setOnClickListener(this)
        findViewById<EmojiEditTextView>(R.id.et_bottom_input_dialog_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Shows the clear icon only while the field holds at least one character; a null or
            // empty value hides it, so it is hidden again after the field is cleared.
            override fun afterTextChanged(s: Editable?) {
                val content = s
                if (content != null) {
                    if (!TextUtils.isEmpty(content)) {
                        findViewById<ImageView>(R.id.iv_bottom_input_dialog_del).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.iv_bottom_input_dialog_del).visibility = View.GONE
                    }
                } else {
                    findViewById<ImageView>(R.id.iv_bottom_input_dialog_del).visibility = View.GONE
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (intent.hasExtra("TYPE")) {
            type = intent.getIntExtra("TYPE", -1)
        }
        // Catches both a missing extra and an explicit negative value, such as -3.
        if (type < 0) {
            showToast("数据异常，请重试")
            finish()
            return
        }
        if (intent.hasExtra("SCHOOL")) {
            findViewById<EmojiEditTextView>(R.id.et_bottom_input_dialog_content).setText(intent.getStringExtra("SCHOOL"))
            // Puts the cursor after the prefilled text; an empty field gives position 0.
            findViewById<EmojiEditTextView>(R.id.et_bottom_input_dialog_content).setSelection(findViewById<EmojiEditTextView>(R.id.et_bottom_input_dialog_content).text?.length ?: 0)
        }
    }

    override fun onClick(v: View) {
        // Each branch compares the clicked view with the view found by its id, so the order of
        // checks does not matter.
        if (v == findViewById<ImageView>(R.id.iv_bottom_input_dialog_del)) {
            findViewById<EmojiEditTextView>(R.id.et_bottom_input_dialog_content).setText("")
        } else if (v == findViewById<TextView>(R.id.tv_bottom_input_dialog_sure)) {
            submit()
        } else if (v == findViewById<TextView>(R.id.tv_bottom_input_dialog_cancel)) {
            finish()
        }
    }

    private fun submit() {
        // Trimming runs before the newline replacement, so only inner breaks become spaces: " A\nB
        // " becomes "A B".
        val schoolStr = findViewById<EmojiEditTextView>(R.id.et_bottom_input_dialog_content).text.toString().trim()
        // line breaks in the entered name become spaces
        val schoolName = Pattern.compile("\\n").matcher(schoolStr).replaceAll(" ")
        // A name made only of spaces or line breaks trims to empty and is rejected here, before
        // any request is sent.
        if (TextUtils.isEmpty(schoolName)) {
            showToast("请输入学校名")
            return
        }
        UserCenterProvider.obtainController().createSchool(schoolName, type, object: ApiCallback<SSchoolCreateVO>() {
            override fun onSuccess(s: SSchoolCreateVO?) {
                super.onSuccess(s)
                // The returned name comes from the server reply, not from the field, so any change
                // the server makes to the name is what the caller receives.
                val createdName = s?.school
                if (s != null && createdName != null) {
                    val intent = Intent()
                    val school = UserSchoolDetail()
                    school.name = createdName
                    school.province = s.provinceId
                    // The type is the one this dialog was opened with, not a value from the reply.
                    school.type = type
                    // The "SCHOOL" key is read as a String on the way in but returned as a
                    // UserSchoolDetail, so the caller must read it as a Serializable.
                    intent.putExtra("SCHOOL", school as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    // With an empty reply the result is set to cancelled but the dialog stays
                    // open, so the user can try again or cancel.
                    setResult(Activity.RESULT_CANCELED)
                }
            }

            override fun onFailed(error: APIStatus?) {
                super.onFailed(error)
                // A failure with no status object shows no message; the dialog stays open either
                // way.
                if (error != null) {
                    ToastUtils.showShort(error.message)
                }
            }

            override fun onFinish() {
                super.onFinish()
                // Runs in onFinish rather than in each outcome, so the progress indicator is
                // hidden after success or failure alike.
                hideProgress()
            }
        })
    }

    override fun initImmersionBar() {
        // Uses a transparent status bar with dark icons, and keyboard handling stays off for this
        // dialog.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.TRANSPARENT)
                .statusBarDarkFont(true, statusBarAlpha)
                .keyboardEnable(false)
                .init()
    }

    companion object {
        // opens the dialog for a result; school is the optional prefilled name
        fun start(activity: Activity, requestCode: Int, school: String?, type: Int) {
            val starter = Intent(activity, SchoolCreateActivity::class.java)
            if (school != null) {
                starter.putExtra("SCHOOL", school)
            }
            starter.putExtra("TYPE", type)
            activity.startActivityForResult(starter, requestCode)
        }
    }

}
