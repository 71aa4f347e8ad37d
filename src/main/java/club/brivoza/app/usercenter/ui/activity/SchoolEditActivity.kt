/*
 * Shows and edits one school record from a user's profile, then hands the edited record back to
 * whoever started the page for a result. startForResult puts the record into the intent under
 * SCHOOL. initData reads it back, rejects it if its type is missing or outside 0 to 3, and shows
 * or hides the name, primary-school, major and date rows by type. Tapping the name row opens
 * SchoolSelectActivity, whose answer arrives in onActivityResult, and tapping the date row opens a
 * year-range picker; both write into newSchool. onBackPressed folds the typed major and
 * primary-school name into newSchool and sets it as the result before closing.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.UserSchoolDetail
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.isNotEmpty

import com.ch.base.utils.UrlUtils
import com.ch.chui.widget.EmojiEditTextView

/**
 * 文件名称：SchoolEditActivity
 * 功能描述：学校信息编辑页面
 *
 */
class SchoolEditActivity : AppBaseActivity(), View.OnClickListener {

    override fun provideLayoutResId(): Int {
        return R.layout.activity_school_edit
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.ll_school_name).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_school_date).setOnClickListener(this)
    }

    /**
     * The record received in the intent; it is set once in initData and is the fallback whenever
     * newSchool is still null.
     */
    var school: UserSchoolDetail? = null

    /**
     * Holds pending edits and stays null until one is made. When an edit starts from null it is
     * set to school itself, the same object, so later changes through it also show up in school.
     */
    var newSchool: UserSchoolDetail? = null

    override fun initData(savedInstanceState: Bundle?) {

        // A missing extra and an extra of another type both become null through the safe cast, and
        // the next check then closes the page.
        school = intent?.getSerializableExtra(SCHOOL) as? UserSchoolDetail

        if (school == null || school?.type == null) {
            showToast("数据异常，请重试")
            finish()
            return
        }

        // Type 3 is the only case that hides the name and date rows and shows the free-text
        // primary-school field instead; only type 0 keeps the major row.
        when (school?.type) {
            0 -> {
                mSDKTitleBar.setTitle("大学")
                findViewById<LinearLayout>(R.id.ll_school_name).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_school_primary).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_school_profession).visibility = View.VISIBLE
            }
            1 -> {
                mSDKTitleBar.setTitle("高中")
                findViewById<LinearLayout>(R.id.ll_school_name).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_school_primary).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_school_profession).visibility = View.GONE
            }
            2 -> {
                mSDKTitleBar.setTitle("初中")
                findViewById<LinearLayout>(R.id.ll_school_name).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_school_primary).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_school_profession).visibility = View.GONE
            }
            3 -> {
                mSDKTitleBar.setTitle("小学")
                findViewById<LinearLayout>(R.id.ll_school_name).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_school_primary).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_school_profession).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_school_date).visibility = View.GONE
            }
            else -> {
                showToast("数据异常，请重试")
                finish()
                return
            }
        }

        // When isSecret() is true, the stored name is replaced by "不显示" in both the name row and
        // the primary-school field.
        if (school?.name.isNotEmpty()) {
            val schoolName = if (school?.isSecret() == true) "不显示" else school?.name
            findViewById<TextView>(R.id.tv_school_name).text = schoolName
            findViewById<EmojiEditTextView>(R.id.eetv_school_primary).setText(schoolName)
        }

        // The date shows only for a positive beginYear, and an endYear of null or -1 reads as 至今,
        // so 2010 with -1 shows "2010-至今".
        if ((school?.beginYear ?: 0) > 0) {
            val year = "${school?.beginYear}-${if ((school?.endYear == null || school?.endYear == -1)) "至今" else school?.endYear}"
            findViewById<TextView>(R.id.tv_school_date).text = year
        }

        if (school?.major.isNotEmpty()) {
            findViewById<EmojiEditTextView>(R.id.eetv_school_profession).setText(school?.major)
        }
        // A secret record hides the major and date rows whatever the type branch above chose.
        if (school?.isSecret() == true) {
            findViewById<LinearLayout>(R.id.ll_school_profession).visibility = View.GONE
        }
        if (school?.isSecret() == true) {
            findViewById<LinearLayout>(R.id.ll_school_date).visibility = View.GONE
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_SCHOOL -> {
                // A result from the school picker is used only when RESULT_OK came with a SCHOOL
                // extra; any other request code goes to the base class.
                if (resultCode == Activity.RESULT_OK && data?.hasExtra(SCHOOL) == true) {
                    val tempSchool = data.getSerializableExtra(SCHOOL) as? UserSchoolDetail
                    if (tempSchool == null) {
                        showToast("数据异常，请稍候重试")
                        return
                    }
                    // A returned record whose name fails isNotEmpty is dropped without a message,
                    // and newSchool stays as it was.
                    if (tempSchool.name.isNotEmpty()) {

                        newSchool = tempSchool

                        val schoolName = newSchool?.name
                        findViewById<TextView>(R.id.tv_school_name).text = if (tempSchool.isSecret() == true) "不显示" else schoolName
                        // Row visibility is worked out again from the returned record: the major
                        // row stays only for a non-secret type 0, and the date row for any
                        // non-secret record.
                        findViewById<LinearLayout>(R.id.ll_school_profession).visibility = if (tempSchool.isSecret() == true || tempSchool.type != 0) View.GONE else View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_school_date).visibility = if (tempSchool.isSecret() == true) View.GONE else View.VISIBLE

                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onLeftClicked() {
        onBackPressed()
    }

    override fun onBackPressed() {
        // When newSchool's name is the literal "secret", its major, years and province are cleared
        // and the typed fields are not read at all.
        if (newSchool?.name.isNotEmpty() &&newSchool?.name == "secret") {
            newSchool?.major = null
            newSchool?.beginYear = null
            newSchool?.endYear = null
            newSchool?.province = null
        } else {
            // The major is trimmed and passed through UrlUtils.replaceLineBreaks. It is written only
            // when it differs from the original major.
            val originMajor = UrlUtils.replaceLineBreaks(findViewById<EmojiEditTextView>(R.id.eetv_school_profession)
                    .text?.trim().toString())
            if (originMajor != school?.major) {
                if (newSchool == null) {
                    newSchool = school
                }
                newSchool?.major = originMajor
            }
            // For type 3 the name comes from the primary-school field and is compared with the
            // text initData put there, so leaving "不显示" untouched on a secret record does not
            // count as a change.
            if (school?.type == 3) {
                val primaryName = UrlUtils.replaceLineBreaks(findViewById<EmojiEditTextView>(R.id.eetv_school_primary)
                        .text?.trim().toString())
                val shownName = if (school?.isSecret() == true) "不显示" else (school?.name ?: "")
                if (primaryName != shownName) {
                    if (newSchool == null) {
                        newSchool = school
                    }
                    newSchool?.name = primaryName
                }
            }
        }
        // setResult has to run before the activity finishes for the caller to receive newSchool in
        // its own onActivityResult.
        if (newSchool?.name != null || newSchool?.isSecret() != false) {
            val result = Intent()
            result.putExtra(SCHOOL, newSchool)
            setResult(Activity.RESULT_OK, result)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        // On API 25 and below the page calls finish() directly instead of going through the base
        // back handling.
        if (android.os.Build.VERSION.SDK_INT <= 25) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        when (v) {
            findViewById<LinearLayout>(R.id.ll_school_name) -> {
                // The picker starts from newSchool when an edit exists, so a second pick begins
                // from the first pick's choice; with neither record, nothing opens.
                if (newSchool != null) {
                    SchoolSelectActivity.launch(activity, REQUEST_CODE_SCHOOL, newSchool!!)
                } else {
                    if (school != null) {
                        SchoolSelectActivity.launch(activity, REQUEST_CODE_SCHOOL, school!!)
                    }
                }
            }

            findViewById<LinearLayout>(R.id.ll_school_date) -> {
                // Each year falls back from newSchool to school to 2000, and a 0 also becomes
                // 2000. A newSchool beginYear of 0 is not null, so school's value is skipped and
                // the picker starts at 2000.
                val begin = newSchool?.beginYear
                        ?: school?.beginYear
                        ?: 2000
                val end = newSchool?.endYear
                        ?: school?.endYear
                        ?: 2000
                val dateBegin = if (begin == 0) 2000 else begin
                val dateEnd = if (end == 0) 2000 else end
                DialogUtils.showSchoolDatePicker(activity, dateBegin, dateEnd, object : DialogUtils.OnYearRangeSelectListener {
                    // The picked range is written into newSchool and shown in the same begin-end
                    // form initData uses, with -1 shown as 至今.
                    override fun onYearRangeSelected(selectedBegin: Int, selectedEnd: Int) {
                        if (newSchool == null) {
                            newSchool = school
                        }
                        newSchool?.beginYear = selectedBegin
                        newSchool?.endYear = selectedEnd
                        val year = "${newSchool?.beginYear}-${if ((newSchool?.endYear == null || newSchool?.endYear == -1)) "至今" else newSchool?.endYear}"
                        findViewById<TextView>(R.id.tv_school_date).text = year
                    }
                })
            }
        }
    }

    companion object {

        /**
         * Extra key used both for the record sent into this page and for the record passed back,
         * here and with SchoolSelectActivity.
         */
        const val SCHOOL = "SCHOOL"
        /**
         * Request code used to launch SchoolSelectActivity and matched again in onActivityResult.
         */
        const val REQUEST_CODE_SCHOOL = 233

        /**
         * 开始请求
         *
         * @param activity 上下文
         * @param requestCode 请求code
         * @param school 原始数据
         */
        fun startForResult(activity: Activity?, requestCode: Int, school: UserSchoolDetail) {
            // A null activity starts nothing and returns without any message.
            if (activity == null) return
            val starter = Intent(activity, SchoolEditActivity::class.java)
            starter.putExtra(SCHOOL, school)
            activity.startActivityForResult(starter, requestCode)
        }

    }
}
