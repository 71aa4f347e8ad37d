package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.usercenter.UserCenterProvider
import club.brivoza.app.usercenter.model.entity.SchoolEntity
import club.brivoza.app.usercenter.model.entity.UserSchoolDetail
import club.brivoza.app.usercenter.model.result.SSchoolSearchVO
import club.brivoza.app.usercenter.ui.adapter.SchoolAdapter
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import java.io.Serializable

/**
 * 选择学校: searches the schools of the edited school's level by name. Picking one, choosing
 * 不显示 (the "secret" marker) or creating a missing school returns a UserSchoolDetail under
 * SchoolEditActivity.SCHOOL.
 */
class SchoolSelectActivity : AppBaseActivity(), View.OnClickListener {

    private val adapter = SchoolAdapter()
    private lateinit var school: UserSchoolDetail
    private var words = ""

    override fun provideLayoutResId(): Int = R.layout.activity_school_select

    override fun initView(savedInstanceState: Bundle?) {
        val list = findViewById<RecyclerView>(R.id.rv_school_select_list)
        list.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(list)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_school_select_secret).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_school_select_create).setOnClickListener(this)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let { pick(it) }
        }
        findViewById<EditText>(R.id.et_school_select_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                search(s?.toString()?.trim() ?: "")
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar?.setTitle("选择学校")
        val detail = intent.getSerializableExtra(SchoolEditActivity.SCHOOL) as? UserSchoolDetail
        if (detail == null) {
            ToastUtils.showShort("数据异常，请稍候重试")
            finish()
            return
        }
        school = detail
    }

    private fun search(key: String) {
        words = key
        adapter.setFilterKey(key)
        if (key.isEmpty()) {
            adapter.setNewData(null)
            return
        }
        UserCenterProvider.obtainController().searchSchools(school.type ?: 0, key, 0, object : ApiCallback<SSchoolSearchVO>() {
            override fun onSuccess(data: SSchoolSearchVO?) {
                super.onSuccess(data)
                // A reply to an older keyword is dropped, so the list always matches the field.
                if (key == words) {
                    adapter.setNewData(data?.items)
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                status?.let { ToastUtils.showShort(it.message) }
            }
        })
    }

    private fun pick(entity: SchoolEntity) {
        val picked = school.deepCopy()
        picked.name = entity.school
        picked.province = entity.provinceId
        finishWith(picked)
    }

    private fun finishWith(picked: UserSchoolDetail) {
        val data = Intent()
        data.putExtra(SchoolEditActivity.SCHOOL, picked as Serializable)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_school_select_secret -> {
                val secret = school.deepCopy()
                secret.name = "secret"
                finishWith(secret)
            }
            R.id.tv_school_select_create -> {
                SchoolCreateActivity.start(this, REQUEST_CODE_CREATE, words, school.type ?: 0)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A created school comes back as a UserSchoolDetail and is handed on as the pick.
        if (requestCode == REQUEST_CODE_CREATE && resultCode == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    companion object {
        private const val REQUEST_CODE_CREATE = 234

        fun launch(activity: Activity, requestCode: Int, school: UserSchoolDetail) {
            val starter = Intent(activity, SchoolSelectActivity::class.java)
            starter.putExtra(SchoolEditActivity.SCHOOL, school as Serializable)
            activity.startActivityForResult(starter, requestCode)
        }
    }
}
