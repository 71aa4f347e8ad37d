/*
 * Shows, in a dialog-style activity, the alias that was used for a post: it reads the SAliasVO
 * passed under DATA, loads its icon into a round image with a default avatar as fallback, and
 * shows its name. Tapping confirm closes the dialog with a fade-out.
 */
package club.brivoza.app.moment.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.moment.model.entity.SAliasVO
import club.brivoza.app.ui.activity.BaseDialogActivity
import com.ch.base.utils.glide.GlideImageLoader
import com.netease.nim.uikit.common.ui.imageview.CircleImageView

/**
 * Description:显示所用马甲的弹窗
 */
class ShowMomentPostAliasDialogActivity : BaseDialogActivity(), View.OnClickListener {

    override fun provideLayoutResId(): Int {
        return R.layout.activity_moment_post_alias_dialog
    }

    override fun initView(savedInstanceState: Bundle?) {}

    override fun initListener() {
        findViewById<TextView>(R.id.tv_show_alias_dialog_confirm).setOnClickListener(this)
    }

    /**
     * The non-null cast throws if the DATA extra is absent or is not an SAliasVO, so callers must
     * always put one in.
     */
    override fun initData(savedInstanceState: Bundle?) {
        //获取所用马甲
        myAlias = intent.getSerializableExtra(DATA) as SAliasVO

        //加载马甲的头像
        val icon = myAlias.icon
        val mImgHeader = findViewById<CircleImageView>(R.id.iv_show_alias_dialog_avatar)
        // The default mipmap is the placeholder and fallback when the icon is empty or fails to
        // load.
        GlideImageLoader.loadImageWithDefault(activity, icon, R.mipmap.img_hiddenavatarmale, mImgHeader)

        //加载马甲的昵称
        val mTvName = findViewById<TextView>(R.id.tv__show_alias_dialog_name)
        mTvName.text = myAlias.name
    }

    private lateinit var myAlias: SAliasVO

    override fun onClick(v: View) {
        if (v == findViewById<TextView>(R.id.tv_show_alias_dialog_confirm)) {
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // Zero means no enter animation for the screen beneath; only this dialog fades out.
        overridePendingTransition(0, R.anim.alpha_exit)
    }

    companion object {

        /**
         * Intent extra key that must hold a Serializable SAliasVO.
         */
        const val DATA = "DATA"
    }
}
