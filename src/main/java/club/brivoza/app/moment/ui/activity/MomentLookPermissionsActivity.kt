/*
 * Shows which users can or cannot see a given moment. The companion start passes a moment id and a
 * visibility option in the intent. initData reads both, sets the title and requests the moment's
 * invisibility settings from MomentComponent.momentController. The success callback builds the
 * adapter and a header whose optional rows are turned on from the flags in SMomentInvisibleVO,
 * then fills the list with the returned users. A tap on a listed user's avatar passes that user's
 * id to UserModule.sharedFlow.open.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.SMomentInvisibleVO
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.ui.activity.MomentShowToActivity.SelectOption
import club.brivoza.app.moment.ui.adapter.MomentLookPermissionsAdapter
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.growingio.android.sdk.autoburry.VdsAgent

class MomentLookPermissionsActivity : AppBaseActivity(), BaseQuickAdapter.OnItemChildClickListener {
    private var recyclerView: RecyclerView? = null
    /**
     * Created only in the success callback, so reading it before a response arrives would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var userAdapter: MomentLookPermissionsAdapter
    /**
     * Both values are assigned only when the intent carries both extras; otherwise the activity
     * finishes without reading them.
     */
    private lateinit var momentId: String
    private lateinit var visibility: String

    override fun provideLayoutResId(): Int {
        return R.layout.activity_moment_look_permissions
    }

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = findViewById<RecyclerView>(R.id.rv_moment_look_permissions_content)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
    }

    override fun initListener() {}

    override fun initData(savedInstanceState: Bundle?) {
        // Both extras must be present; if either is missing, a toast is shown and the activity
        // finishes instead of loading.
        if (intent.hasExtra(MOMENT_ID) &&
            intent.hasExtra(VISIBILITY)
        ) {
            // hasExtra is true even when the extra was stored as null, so in that case these !!
            // calls throw NullPointerException.
            momentId = intent.getStringExtra(MOMENT_ID)!!
            visibility = intent.getStringExtra(VISIBILITY)!!

            // Only an exact match with SelectOption.HIDE_TO's enumValue picks the hide-to title;
            // any other string, including an unknown one, gets the show-to title.
            if (visibility == SelectOption.HIDE_TO.enumValue) {
                mSDKTitleBar.setTitle("不给谁看")
            } else {
                mSDKTitleBar.setTitle("谁可以看")
            }
            // Paired with hideProgress in onFinish, so the spinner is cleared there rather than in
            // onSuccess or onFailed.
            showProgress()
            MomentComponent.momentController.getMomentSettingInvisible(
                momentId,
                object : ApiCallback<SMomentInvisibleVO>() {
                    override fun onSuccess(data: SMomentInvisibleVO) {
                        super.onSuccess(data)
                        // The adapter is attached only once data arrives, so the list has no
                        // adapter while loading or after a failed request.
                        userAdapter = MomentLookPermissionsAdapter()
                        userAdapter.setOnItemChildClickListener(this@MomentLookPermissionsActivity)
                        recyclerView!!.adapter = userAdapter

                        // Inflated with a null parent, so any layout params on the header layout's
                        // root element are not applied.
                        val headerView = LayoutInflater.from(activity)
                            .inflate(R.layout.adapter_moment_look_permissions_header, null)
                        val tvLookPermissionsTip1 =
                            headerView.findViewById<TextView>(R.id.tv_look_permissions_tip1)
                        val tvLookPermissionsLadyNoSee =
                            headerView.findViewById<View>(R.id.tv_look_permissions_lady_no_see)
                        val tvLookPermissionsManNoSee =
                            headerView.findViewById<View>(R.id.tv_look_permissions_man_no_see)
                        val tvLookPermissionsNoCertsNoSee =
                            headerView.findViewById<View>(R.id.tv_look_permissions_nocerts_no_see)
                        val llLookPermissionsContacts =
                            headerView.findViewById<View>(R.id.ll_look_permissions_contacts)
                        val llLookPermissionsSelectUser =
                            headerView.findViewById<View>(R.id.ll_look_permissions_select_user)
                        // All five optional rows start GONE and each is shown only if its flag is
                        // true; for example, with only isContactNoSee set, just the contacts row
                        // appears.
                        tvLookPermissionsLadyNoSee.setVisibility(View.GONE)
                        VdsAgent.onSetViewVisibility(tvLookPermissionsLadyNoSee, View.GONE)
                        tvLookPermissionsManNoSee.setVisibility(View.GONE)
                        VdsAgent.onSetViewVisibility(tvLookPermissionsManNoSee, View.GONE)
                        tvLookPermissionsNoCertsNoSee.setVisibility(View.GONE)
                        VdsAgent.onSetViewVisibility(tvLookPermissionsNoCertsNoSee, View.GONE)
                        llLookPermissionsContacts.setVisibility(View.GONE)
                        VdsAgent.onSetViewVisibility(llLookPermissionsContacts, View.GONE)
                        llLookPermissionsSelectUser.setVisibility(View.GONE)
                        VdsAgent.onSetViewVisibility(llLookPermissionsSelectUser, View.GONE)

                        // The header tip follows the same visibility check as the title, so the
                        // two always use the same wording case.
                        if (visibility == SelectOption.HIDE_TO.enumValue) {
                            tvLookPermissionsTip1.setText("这条显摆屏蔽了以下用户")
                        } else {
                            tvLookPermissionsTip1.setText("以下用户可以看到这条显摆")
                        }
                        if (data.isAllFemaleNoSee) {
                            tvLookPermissionsLadyNoSee.setVisibility(View.VISIBLE)
                            VdsAgent.onSetViewVisibility(tvLookPermissionsLadyNoSee, View.VISIBLE)
                        }
                        if (data.isAllMaleNoSee) {
                            tvLookPermissionsManNoSee.setVisibility(View.VISIBLE)
                            VdsAgent.onSetViewVisibility(tvLookPermissionsManNoSee, View.VISIBLE)
                        }
                        if (data.isNoCertsNoSee) {
                            tvLookPermissionsNoCertsNoSee.setVisibility(View.VISIBLE)
                            VdsAgent.onSetViewVisibility(tvLookPermissionsNoCertsNoSee, View.VISIBLE)
                        }
                        if (data.isContactNoSee) {
                            llLookPermissionsContacts.setVisibility(View.VISIBLE)
                            VdsAgent.onSetViewVisibility(llLookPermissionsContacts, View.VISIBLE)
                        }
                        // A null or empty user list leaves the select-user row hidden and the
                        // adapter without data, so only the header is shown.
                        if (data.noSeeUsers != null && data.noSeeUsers.size > 0) {
                            llLookPermissionsSelectUser.setVisibility(View.VISIBLE)
                            VdsAgent.onSetViewVisibility(llLookPermissionsSelectUser, View.VISIBLE)
                            userAdapter.setNewData(data.noSeeUsers)
                        }
                        // The header is added after the data is set and sits above the user rows.
                        userAdapter.addHeaderView(headerView)
                    }

                    override fun onFailed(status: APIStatus) {
                        super.onFailed(status)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideProgress()
                    }
                })
        } else {
            ToastUtils.showShort("数据错误，请重试")
            finish()
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val o = adapter.o()[position]
        // Any item that is not a UserBrief becomes null, and the avatar tap is then ignored.
        val user = if (o is UserBrief) o else null
        when (view.id) {
            // Only the avatar child view is handled; clicks on other child views do nothing.
            R.id.iv_moment_look_permission_item_avatar -> if (user != null) {
                UserModule.sharedFlow.open(
                    activity,
                    user.id, EnterPathEnum.moment
                )
            }
        }
    }

    companion object {
        /**
         * These keys are shared by start, which writes the extras, and initData, which checks and
         * reads them.
         */
        const val MOMENT_ID = "MOMENT_ID"
        const val VISIBILITY = "VISIBILITY"
        /**
         * The visibility argument should be a SelectOption enumValue, because initData compares it
         * against HIDE_TO to choose the wording.
         */
        fun start(activity: Activity, id: String, visibility: String) {
            val intent = Intent(activity, MomentLookPermissionsActivity::class.java)
            intent.putExtra(MOMENT_ID, id)
            intent.putExtra(VISIBILITY, visibility)
            activity.startActivity(intent)
        }
    }
}
