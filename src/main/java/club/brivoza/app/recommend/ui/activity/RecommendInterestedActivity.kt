package club.brivoza.app.recommend.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.recommend.model.entity.SRecommendItemVO
import com.bumptech.glide.Glide
import com.ch.base.utils.glide.GlideImageLoader
import com.obvatra.nim.session.SessionHelper
import java.io.File

/**
 * The "you like each other" page, opened by a like on a card whose user already likes me. It
 * shows the card's user over the screenshot in "BG" ("DATA" is the card); chat opens a private
 * session with that user, continue goes back to the cards.
 */
class RecommendInterestedActivity : AppBaseActivity(), View.OnClickListener {

    private var item: SRecommendItemVO? = null

    override fun provideLayoutResId(): Int = R.layout.activity_recommend_interested

    override fun initView(bundle: Bundle?) {
        item = intent.getSerializableExtra("DATA") as? SRecommendItemVO
        intent.getStringExtra("BG")?.let {
            Glide.with(this).load(File(it)).into(findViewById<ImageView>(R.id.iv_recommend_interested_bg))
        }
        item?.let {
            GlideImageLoader.loadImageWithDefault(this, it.icon, R.mipmap.avatar, findViewById<ImageView>(R.id.iv_recommend_interested_icon))
            findViewById<TextView>(R.id.tv_recommend_interested_name).text = it.nickName
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.tv_recommend_interested_chat).setOnClickListener(this)
        findViewById<View>(R.id.tv_recommend_interested_continue).setOnClickListener(this)
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_recommend_interested_chat -> {
                item?.id?.let { SessionHelper.startP2PSession(this, it) }
                finish()
            }
            R.id.tv_recommend_interested_continue -> finish()
        }
    }
}
