/*
 * Lets the user pick a two-level career (a top-level career, then one of its children) for
 * anonymous mode, and saves the pair to the server. The left list holds the career list from the
 * config stored in Hawk. The right list holds the children of the chosen left item. Clicks on
 * either list come to one click handler. A click on the right list posts both labels, then
 * finishes the activity with RESULT_OK on success.
 */
package club.brivoza.app.arrangement.ui.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.ui.anonymous.AnonymousProfessionAdapter
import club.brivoza.app.common.model.entity.CareerPO
import club.brivoza.app.config.model.entity.SConfigVO

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.activity_anonymous_profession.*

/**选择匿名时的职业*/
class AnonymousProfessionActivity : AppBaseActivity(), BaseQuickAdapter.OnItemClickListener {

    // Labels of the chosen parent career and child career. They start from the intent extras,
    // change on clicks, and are posted together.
    var career0: String? = null
    var career1: String? = null

    // The two adapters are compared by identity in onItemClick to tell which list was clicked.
    val adapterLeft = AnonymousProfessionAdapter()
    val adapterRight = AnonymousProfessionAdapter()

    override fun provideLayoutResId(): Int {
        return R.layout.activity_anonymous_profession
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Change animations are turned off on both lists so that selection redraws through
        // notifyDataSetChanged do not cross-fade.
        rv_anonymous_profession_left.adapter = adapterLeft
        (rv_anonymous_profession_left.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv_anonymous_profession_left.layoutManager = LinearLayoutManager(activity)
        adapterLeft.setOnItemClickListener(this)
        rv_anonymous_profession_right.adapter = adapterRight
        (rv_anonymous_profession_right.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv_anonymous_profession_right.layoutManager = LinearLayoutManager(activity)
        adapterRight.setOnItemClickListener(this)
    }

    override fun initListener() {}

    // The right list starts empty and is filled only when a left item is selected, here or by a
    // click.
    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setTitle("选择你的职业")
        career0 = getIntent().getStringExtra(CAREER_0)
        career1 = getIntent().getStringExtra(CAREER_1)
        var sConfig: SConfigVO = Hawk.get("SPKeys_SP_CONFIG_3700")
        var list = sConfig.careerList
        adapterLeft.setNewData(list)
        adapterRight.setNewData(null)
        // If either extra is missing or empty, no item is preselected.
        if (TextUtils.isEmpty(career0) || TextUtils.isEmpty(career1)) return
        // If career0 matches item 2, item 2 is selected and its children are loaded. The right
        // list is then scanned for career1. When no child matches, the children show with none
        // selected. Only the first matching label is used on each side.
        for (i in 0 until adapterLeft.data.size) {
            if ((adapterLeft.data.get(i) as CareerPO).getLabel() == career0) {
                adapterLeft.setSelectedPosition(i)
                adapterRight.setNewData((adapterLeft.data.get(i) as CareerPO).getChildren())
                for (i in 0 until adapterRight.data.size) {
                    if ((adapterRight.data.get(i) as CareerPO).getLabel() == career1) {
                        adapterRight.setSelectedPosition(i)
                        break
                    }
                }
                adapterLeft.notifyDataSetChanged()
                adapterRight.notifyDataSetChanged()
                break
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Ignores positions outside the current data, which can happen after the right list is
        // replaced.
        if (position >= adapter.data.size || position < 0) return
        var po =  adapter.data.get(position) as CareerPO
        if (adapter == adapterLeft) {
            adapterLeft.setSelectedPosition(position)
            // The right list gets new children, so its old selection index must be cleared.
            adapterRight.setSelectedPosition(-1)
            adapterRight.setNewData(po.getChildren())
            // career1 is overwritten only by a right-side click, and that click happens before
            // each post.
            career0 = po.getLabel()
            adapterLeft.notifyDataSetChanged()
        } else if (adapter == adapterRight) {
            adapterRight.setSelectedPosition(position)
            adapterRight.notifyDataSetChanged()
            career1 = po.getLabel()
            // The progress dialog is hidden on both success and failure.
            showProgress()
            var settings : ArrangeSetting = ArrangeSetting();
            settings.career0 = career0
            settings.career1 = career1
            ArrangementModule.repository.postArrangeSetting(settings, object : ApiCallback<ArrangeSetting>() {
                override fun onSuccess(setting: ArrangeSetting?) {
                    super.onSuccess(setting)
                    hideProgress()
                    // No result data is attached, so the caller only learns that the setting was
                    // saved.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                override fun onFailed(status: APIStatus?) {
                    super.onFailed(status)
                    // On failure, the activity stays open so the user can pick again. A null
                    // status gives no toast.
                    status?.let {
                        ToastUtils.showShort(it.message)
                    }
                    hideProgress()
                }
            })
        }
    }

    companion object {
        /**
         * Intent extra keys whose values are matched against CareerPO labels to preselect both
         * lists.
         */
        const val CAREER_0 = "CAREER_0"
        const val CAREER_1 = "CAREER_1"
    }
}
