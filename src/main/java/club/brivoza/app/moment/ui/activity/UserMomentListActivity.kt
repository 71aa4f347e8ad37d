/*
 * Shows one user's moment list by hosting a UserMomentListFragment and framing it with a title bar
 * and a sort control. initData reads the intent extras to decide between the current user's list
 * and another user's list, then adds the fragment and sets the title. When the order row is
 * tapped, onClick opens a selectable list of sort labels. The chosen label is written back into
 * the order TextView and passed to the fragment. That row's TextView text is the only record of
 * the current order, and onClick relies on initData having already assigned the fragment.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.moment.ui.fragment.UserMomentListFragment
import club.brivoza.app.recommend.model.entity.SRecommendItemVO
import club.brivoza.app.user.UserModule
import club.brivoza.app.utils.DialogUtils

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback

import io.reactivex.functions.Consumer

/**
 * 用户的动态列表
 */
class UserMomentListActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Assigned once in initData; the sort dialog callback calls setOrder on it, so a tap handled
     * before initData would throw UninitializedPropertyAccessException.
     */
    lateinit var fragment: UserMomentListFragment

    companion object {

        /**
         * When isMyMoment is true, initData ignores the userId passed here.
         */
        fun start(activity: Activity, userId: String, isMyMoment: Boolean) {
            val intent = Intent(activity, UserMomentListActivity::class.java)
            intent.putExtra("EXTRA_ID", userId)
            intent.putExtra("EXTRA_DATA", isMyMoment)
            activity.startActivity(intent)
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_moment_list
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.ll_moment_list_order).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {

        // An empty userId stands for the current user: it is passed to the fragment and selects
        // the "我的显摆" title branch below.
        var userId: String = ""
        // A missing flag defaults to true, so an intent with no extras opens the current user's
        // list.
        var isMyMoment = intent.getBooleanExtra("EXTRA_DATA", true)
        if (!isMyMoment) {
            // Only read for another user's list; if the extra is absent, the !! throws
            // NullPointerException.
            userId = intent.getStringExtra("EXTRA_ID")!!
        }

        fragment = UserMomentListFragment.newInstance(userId)
        supportFragmentManager.beginTransaction()
            .add(R.id.root_container, fragment)
            .commit()
        // Set after commit, which is asynchronous, so the hint is set before the fragment is
        // attached.
        fragment.userVisibleHint = true

        if (hasSDKTitleBar()) {
            if (!TextUtils.isEmpty(userId)) {
                // 选中用户的显摆
                UserModule.sharedController().getUserDetail("" + userId, object : ApiCallback<SRecommendItemVO>() {
                    override fun onSuccess(data: SRecommendItemVO) {
                        mSDKTitleBar.setTitle(data.showName + "的显摆")
                    }

                    // Falls back to a memo for the title. For example, a memo "Ann" gives
                    // "Ann的显摆", while an empty memo for userId "42" gives the bare title "42" with
                    // no suffix.
                    override fun onFailed(status: APIStatus) {
                        var userName: String? = UserModule.sharedController().getMemo(userId)
                        if (TextUtils.isEmpty(userName)) {
                            userName = "$userId"
                        } else {
                            userName += "的显摆"
                        }
                        mSDKTitleBar.setTitle(userName)
                    }
                })

                // Clears the right label, since the publish action is only offered on the user's
                // own list.
                mSDKTitleBar.setRightLabel("", null, -1)

            } else {
                mSDKTitleBar.setTitle("我的显摆")
                mSDKTitleBar.setRightLabel("发布显摆", null, -1)
                mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"))
            }
        }

    }

    override fun onRightClicked() {
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<LinearLayout>(R.id.ll_moment_list_order) -> {
                val labels: ArrayList<String> = arrayListOf(
                    "最新发布",
                    "最早发布",
                    "点赞最多",
                    "取消"
                )

                val count = labels.size
                // Stays 0, the first label, when the TextView text matches no label.
                var currentIndex: Int = 0

                for (index in 0 until count) {
                    val tvOrder = findViewById<TextView>(R.id.tv_moment_list_order)
                    // The comparison relies on the TextView text being exactly one of the labels,
                    // which the dialog callback keeps true.
                    if (tvOrder.text == labels[index]) {
                        currentIndex = index
                        break
                    }
                }

                // The callback receives the chosen label. A null value or "取消" matches no branch,
                // which leaves both the text and the fragment order unchanged.
                DialogUtils.showSelectableList(activity, "", labels, currentIndex, Consumer<String?> { s ->
                    s?.let {
                        when (s) {
                            "最新发布" -> {
                                val tvOrder = findViewById<TextView>(R.id.tv_moment_list_order)
                                tvOrder.text = "最新发布"
                                fragment.setOrder(s)
                            }
                            "最早发布" -> {
                                val tvOrder = findViewById<TextView>(R.id.tv_moment_list_order)
                                tvOrder.text = "最早发布"
                                fragment.setOrder(s)
                            }
                            "点赞最多" -> {
                                val tvOrder = findViewById<TextView>(R.id.tv_moment_list_order)
                                tvOrder.text = "点赞最多"
                                fragment.setOrder(s)
                            }
                        }
                    }
                })
            }
        }
    }
}
