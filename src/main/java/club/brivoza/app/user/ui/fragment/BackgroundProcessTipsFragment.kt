/*
 * Shows one page of process tips from a MsgTip: a remote image sized as a fraction of the screen,
 * the tips text, and an optional warning line. newInstance stores the MsgTip in the arguments
 * under dataKey, and initView reads it back. Because page is lateinit, the fragment has to be
 * built through newInstance before its view is created.
 */
package club.brivoza.app.user.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import club.brivoza.app.R
import club.brivoza.app.user.model.entity.MsgTip
import com.bumptech.glide.Glide
import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.ui.fragment.BaseFragment
import kotlinx.android.synthetic.main.fragment_background_process_tips.*

class BackgroundProcessTipsFragment : BaseFragment() {
    private lateinit var page: MsgTip

    override fun getLayoutId() = R.layout.fragment_background_process_tips

    override fun initView(view: View) {
        arguments?.apply {
            page = getSerializable(dataKey) as MsgTip
        }

        val dm = activity!!.resources.displayMetrics
        // For example, a 1080x1920 screen gives an image of 907x1209 pixels.
        iv_background_process_image.layoutParams.width = (dm.widthPixels * 0.84).toInt()
        iv_background_process_image.layoutParams.height = (dm.heightPixels * 0.63).toInt()
        tv_background_process_tips.text = page.tips

        // A warning shrinks the image to make room for the second tips line
        if (!TextUtils.isEmpty(page.warn)) {
            // With a warning, the same 1920px-tall screen gives a 960px image height.
            iv_background_process_image.layoutParams.height = (dm.heightPixels * 0.5).toInt()
            tv_background_process_tips2.visibility = View.VISIBLE
            tv_background_process_tips2.text = page.warn
        }
        // dontAnimate makes the loaded image appear without a transition. The load is skipped when
        // the fragment has no activity.
        GlideImageLoader.getOption(true).dontAnimate().let {
            if (activity != null) {
                Glide.with(activity!!)
                        .load(page.url)
                        .apply(it)
                        .into(iv_background_process_image)
            }
        }
    }

    override fun bindListeners() {

    }

    override fun initData(view: View, bundle: Bundle?) {

    }

    override fun hasTitleBar() = false

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object Factory {
        /**
         * Both the writer and the reader use this key, so changing it affects every fragment
         * created afterward.
         */
        var dataKey = "DATA"

        fun newInstance(msgTip: MsgTip): BackgroundProcessTipsFragment {
            val fragment = BackgroundProcessTipsFragment()
            val bundle = Bundle()
            bundle.putSerializable(dataKey, msgTip)
            fragment.arguments = bundle
            return fragment
        }
    }
}
