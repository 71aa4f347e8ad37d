/*
 * Walks the user through a server-provided series of tips for the device brand, one ViewPager page
 * per tip, and then sends them to the system app-details settings screen. initData fetches the
 * tips, fills msgTips, sizes the views and only then attaches TipsPagerAdapter. A failed request
 * closes the activity, and so does a response with no body or no tip list. The page listener
 * records currentPosition and relabels the bottom button. onClick reads that same position to
 * either advance one page or, on the last page, open settings and finish.
 */
package club.brivoza.app.user.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.MsgTip
import club.brivoza.app.user.model.entity.SAndroidMsgTipsVO
import club.brivoza.app.user.ui.fragment.BackgroundProcessTipsFragment

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils

class BackgroundProcessTipsActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Index of the selected page. onPageSelected writes it and onClick reads it, and it stays 0
     * until the user changes page.
     */
    private var currentPosition: Int = 0

    companion object {
        /**
         * Launches this screen from any activity with a plain intent that carries no extras.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, BackgroundProcessTipsActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_background_process_tips
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
        findViewById<ViewPager>(R.id.vp_background_process_content).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Before the last page the button reads "next step". On the last page (position ==
            // size - 1) it switches to "go to settings", which matches the branch onClick takes
            // there.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                if (position < msgTips.size - 1) {
                    findViewById<TextView>(R.id.tv_background_process_next).text = "下一步"
                } else {
                    findViewById<TextView>(R.id.tv_background_process_next).text = "去设置"
                }
            }
        })
        findViewById<TextView>(R.id.tv_background_process_next).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar?.setTitle("设置步骤")
        mSDKTitleBar?.setRightLabel("关闭",null,0)
        // Tips are requested for the device brand, and a null body or a null tipList closes the
        // screen.
        UserModule.sharedController().queryMsgTips(AppUtils.getBrand(), object : ApiCallback<SAndroidMsgTipsVO>() {
            override fun onSuccess(vo: SAndroidMsgTipsVO?) {
                super.onSuccess(vo)
                if (vo != null && vo.tipList != null) {
                    msgTips.addAll(vo.tipList!!)
                    val resources = activity!!.resources
                    val displayMetrics = resources.displayMetrics
                    // The layout depends on whether the first tip has warning text. An empty warn
                    // gives a 20dp spacer, a pager at 76.5% of screen height and hidden tips text;
                    // otherwise it is 13dp, 73.5% and visible text. On a 1920px-tall screen that
                    // is 1468px versus 1411px, because toInt truncates 1468.8 and 1411.2. An empty
                    // list takes the else branch, since msgTips[0] is read only when size > 0.
                    if (msgTips.size > 0 && TextUtils.isEmpty(msgTips[0].warn)) {
                        findViewById<Space>(R.id.space).layoutParams.height = AppUtils.dipToPxFloat(20.0f).toInt()
                        findViewById<ViewPager>(R.id.vp_background_process_content).layoutParams.height = (displayMetrics.heightPixels * 0.765).toInt()
                        findViewById<TextView>(R.id.tv_background_process_tips).visibility = View.GONE
                    } else {
                        findViewById<Space>(R.id.space).layoutParams.height = AppUtils.dipToPxFloat(13.0f).toInt()
                        findViewById<ViewPager>(R.id.vp_background_process_content).layoutParams.height = (displayMetrics.heightPixels * 0.735).toInt()
                        findViewById<TextView>(R.id.tv_background_process_tips).visibility = View.VISIBLE
                    }
                    // The button is sized from the screen as well: on a 1080x1920 display it
                    // becomes 993x126 px (0.92*1080 = 993.6 and 0.066*1920 = 126.72, both
                    // truncated).
                    findViewById<TextView>(R.id.tv_background_process_next).layoutParams.width = (displayMetrics.widthPixels * 0.92).toInt()
                    findViewById<TextView>(R.id.tv_background_process_next).layoutParams.height = (displayMetrics.heightPixels * 0.066).toInt()
                    // Every tip page is kept alive off-screen, so swiping does not recreate their
                    // fragments.
                    findViewById<ViewPager>(R.id.vp_background_process_content).offscreenPageLimit = msgTips.size
                    // The adapter is attached after msgTips is filled and receives the same list
                    // instance, not a copy.
                    findViewById<ViewPager>(R.id.vp_background_process_content).adapter = TipsPagerAdapter(supportFragmentManager, msgTips)
                } else {
                    finish()
                }
            }

            // On error the server message is toasted when a status exists, and the screen closes
            // either way.
            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                if (status != null) {
                    ToastUtils.showShort(status.message)
                }
                finish()
            }

            // Hides the progress indicator when the request completes.
            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    override fun onClick(v: View) {
        if (v == findViewById<TextView>(R.id.tv_background_process_next)) {
            // With an empty msgTips, size - 1 is -1, so neither branch matches and the click does
            // nothing.
            if (currentPosition < msgTips.size - 1) {
                findViewById<ViewPager>(R.id.vp_background_process_content).currentItem = currentPosition + 1
            } else if(currentPosition == msgTips.size - 1)  {
                // Builds an intent for the system app-details settings page of this package with
                // NEW_TASK, and this activity finishes right after starting it.
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                //系统默认的
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                val uri = Uri.fromParts("package",activity.packageName, null)
                intent.data = uri
                activity.startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Tips that back the pager. They are filled once in onSuccess and shared with TipsPagerAdapter
     * by reference.
     */
    private val msgTips = ArrayList<MsgTip>()

    /**
     * Creates one BackgroundProcessTipsFragment per tip and records each created fragment by
     * position, along with the current primary one.
     */
    inner class TipsPagerAdapter : FragmentStatePagerAdapter {

        private val fragments = SparseArray<Fragment>()
        private var primaryFragment: Fragment? = null
        private val tabEntities: ArrayList<MsgTip>

        private var notifying = false

        constructor(fm: FragmentManager, tabEntities: ArrayList<MsgTip>) : super(fm) {
            this.tabEntities = tabEntities
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Whatever the base class returns, new or restored, is cached under its position and
            // replaces any earlier entry.
            fragments.put(position, super.instantiateItem(container, position) as Fragment)
            return fragments.get(position)
        }

        override fun getCount(): Int {
            return tabEntities.size
        }

        override fun getItem(position: Int): Fragment {
            return BackgroundProcessTipsFragment.newInstance(tabEntities[position])
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, fragment: Any) {
            primaryFragment = fragment as Fragment
            super.setPrimaryItem(container, position, fragment)
        }

        // While notifyDataSetChanged runs, every page reports POSITION_NONE, so the pager drops
        // and rebuilds all pages. At other times the base behaviour applies.
        override fun getItemPosition(obj: Any): Int {
            return if (notifying) PagerAdapter.POSITION_NONE else super.getItemPosition(obj)
        }

        override fun notifyDataSetChanged() {
            // The flag is true only for the duration of the base call, which is when the pager
            // queries getItemPosition.
            this.notifying = true
            super.notifyDataSetChanged()
            this.notifying = false
        }
    }
}
