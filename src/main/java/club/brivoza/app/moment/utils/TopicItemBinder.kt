/*
 * Binds rows of a topic list and handles their clicks. Each row gets a horizontal strip of hot
 * pictures ending in a footer, optional badges, and for hot or recommended topics a line of
 * clickable hot-user names. The topic screen opens from registered row clicks in handleClick, from
 * the footer, and from TopicScrollListener when the strip is pushed past its end. A picture tap
 * opens that moment's detail, and a name tap opens the user. Recommended topics also load the
 * current user asynchronously to report a statistic, without delaying navigation.
 */
package club.brivoza.app.moment.utils

import android.app.Activity
import club.brivoza.app.moment.ui.activity.MoreTopicActivity
import club.brivoza.app.moment.ui.activity.MomentDetailActivity
import club.brivoza.app.moment.ui.activity.TopicMomentActivity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.STopicHotPicVO
import club.brivoza.app.moment.model.entity.STopicHotUserVO
import club.brivoza.app.moment.model.entity.STopicItemVO
import club.brivoza.app.moment.ui.adapter.TopicHotPicAdapter
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Holds no state, so one instance can bind every row.
 */
class TopicItemBinder {

    /**
     * The popularity, more-official and king blocks are hidden first because rows are recycled.
     * The icon shows only when _icon is set and the row is not from the official list. Official
     * topics outside that list get the more-official link, and official-list rows, hot topics and
     * recommended topics show popularity.
     */
    fun bindItem(helper: BaseViewHolder, item: STopicItemVO) {
        val context = helper.itemView.context
        bindHotPics(context, helper, item)
        helper.setImageResource(R.id.iv_topic_list_icon, item._icon ?: R.mipmap.img_defaultimg )
        helper.setGone(R.id.iv_topic_list_icon, item._icon != null && !item._fromOfficialList)
        helper.setGone(R.id.ll_top_topic_list_popularity, false)
        helper.setGone(R.id.ll_top_topic_list_more_official, false)
        helper.setGone(R.id.ll_topic_list_king, false)
        if(item.isOfficial()){
            helper.setGone(R.id.ll_top_topic_list_more_official, !item._fromOfficialList)
        }
        if(item._fromOfficialList){
            helper.setGone(R.id.ll_top_topic_list_popularity, true)
        }
        if (item.isHot() || item.isRecommend()) {
            helper.setGone(R.id.ll_top_topic_list_popularity, true)
            //            如果有国王显示夺冠信息
            val kings = item.hotUsers

            kings?.let {
                if (kings.size > 0) {
                    helper.setGone(R.id.ll_topic_list_king, true)
                    val builder = SpannableStringBuilder()
                    // Names are joined with "、", each covered by its own HotUserSpan. Example:
                    // names A and Bo give "A、Bo", with spans over 0..1 and 2..4.
                    for (i in 0 .. kings.size - 1) {

                        val clickSpan = HotUserSpan(kings, i, helper, context, item)
                        val kw = kings.get(i).showName
                        val kwLen = kw.length
                        val start = builder.length
                        builder.append(kw)
                        builder.setSpan(clickSpan, start, start + kwLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        if (i < kings.size - 1) {
                            builder.append("、")
                        }
                    }
                    val textView = helper.getView<TextView>(R.id.tv_topic_list_king)
                    // LinkMovementMethod is what lets taps reach the ClickableSpans.
                    textView.movementMethod = LinkMovementMethod.getInstance()
                    helper.setText(R.id.tv_topic_list_king, builder)
                }
            }
        }
        helper.setText(R.id.tv_topic_list_title, item.coterie?.name)
        helper.setText(R.id.tv_topic_list_popularity, item.momentNum)
        helper.addOnClickListener(R.id.iv_topic_list_icon)
        helper.addOnClickListener(R.id.tv_topic_list_title)
        helper.addOnClickListener(R.id.ll_top_topic_list_popularity)
        // These ids are the ones handleClick acts on.
        helper.addOnClickListener(R.id.ll_top_topic_list_more_official)
    }

    private fun bindHotPics(context: Context, helper: BaseViewHolder, vo: STopicItemVO) {
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val hotPicsLayout = helper.getView<RecyclerView>(R.id.rv_topic_list_item_hot_pics)
        hotPicsLayout.layoutManager = manager
        // A row that is bound again to an equal item keeps its listener and its scroll state. A
        // different or missing item gets a new listener, and every earlier scroll listener is
        // removed so only one row's item is ever opened.
        var listener = hotPicsLayout.tag as? TopicScrollListener
        if (hotPicsLayout.tag == null || listener?.item != vo) {
            listener = TopicScrollListener(context, vo)
            hotPicsLayout.tag = listener
            hotPicsLayout.clearOnScrollListeners()
            hotPicsLayout.addOnScrollListener(listener)
        }
        // A new adapter, footer and click listener are created on every bind, and the footer's
        // params are set to wrap content.
        val adapter = TopicHotPicAdapter()
        adapter.bindToRecyclerView(hotPicsLayout)
        val footerView = LayoutInflater.from(context).inflate(R.layout.layout_topic_list_item_footer, null, false)
        bindFooter(vo, footerView, context)
        adapter.addFooterView(footerView)
        val layout = adapter.footerLayout
        layout.setLayoutParams(RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        adapter.setNewData(vo.hotPics)
        adapter.setOnItemClickListener(HotPicItemClickListener(vo, context))
    }


    /**
     * 绑定全部帖子icon
     */
    private fun bindFooter(vo: STopicItemVO, view: View, context: Context) {
        // Whatever the picture count, the end image is shown and the other footer block is hidden.
        // A missing list counts as zero.
        if (vo.hotPics?.size ?: 0 > 2) {
            view.findViewById<View>(R.id.iv_topic_list_item_last).visibility = View.VISIBLE
            view.findViewById<View>(R.id.ll_topic_list_item_last).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.iv_topic_list_item_last).visibility = View.VISIBLE
            view.findViewById<View>(R.id.ll_topic_list_item_last).visibility = View.GONE
        }

        // The spacer is 5dp when there are pictures and 15dp for an empty strip.
        if (vo.hotPics?.size ?: 0 > 0) {
            view.findViewById<View>(R.id.space).layoutParams.width = AppUtils.dipToPx(5f)
        } else {
            view.findViewById<View>(R.id.space).layoutParams.width = AppUtils.dipToPx(15f)
        }

        view.findViewById<View>(R.id.iv_topic_list_item_last).setOnClickListener(FooterClickListener(vo, context))
    }

    /**
     * The icon, popularity and title ids log hot or newest statistics and open the topic, which
     * needs a non-null coterie and an Activity context. The more-official id opens the topic list
     * with 0; other ids do nothing.
     */
    fun handleClick(view: View, item: STopicItemVO) {
        // 处理点击事件
        val context = view.context
        when(view.id){
            R.id.iv_topic_list_icon,
            R.id.ll_top_topic_list_popularity,
            R.id.tv_topic_list_title ->  {
                if (item.isHot()) {
                    StatisEvents.logEvent(context, StatisEvents.showCoterieHot)
                }
                if (item.isNewest()) {
                    StatisEvents.logEvent(context, StatisEvents.showCoterieNew)
                }
                TopicMomentActivity.start(context as Activity, item.coterie!!)
            }
            R.id.ll_top_topic_list_more_official ->{
                // the topic list screen (no separate official-topic screen is written)
                MoreTopicActivity.start(context as Activity, 0)
            }

        }
    }

    /**
     * Sets needShowTime on the coterie, then logs the same statistics and opens the same screen as
     * a title click; coterie must be non-null.
     */
    internal class FooterClickListener(private val item: STopicItemVO, private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            item.coterie?.let {
                it.needShowTime = true
            }
            if (item.isHot()) {
                StatisEvents.logEvent(context, StatisEvents.showCoterieHot)
            }
            if (item.isNewest()) {
                StatisEvents.logEvent(context, StatisEvents.showCoterieNew)
            }
            TopicMomentActivity.start(context as Activity, item.coterie!!)
        }
    }

    internal class HotPicItemClickListener(private val item: STopicItemVO, private val context: Context) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
            // position is a data index into the hot-picture adapter, whose rows are
            // STopicHotPicVO.
            val vo = adapter.data.get(position) as STopicHotPicVO
            item.coterie?.let {
                it.needShowTime = true
            }
            // The intent is built before any stats run and is passed on to
            // the detail screen.
            val intent = TopicMomentActivity.newIntent(context as Activity, "square", item.coterie!!)
            // Recommended topics report a statistic with the user's sex once the current user
            // loads; the detail screen opens without waiting for that. Other topics log the choice
            // statistic at once.
            if (item.isRecommend()) {
                UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
                    override fun onSuccess(result: BaseUserVO?) {
                        handleUser(result);
                    }

                    fun handleUser(user: BaseUserVO?) {
                        super.onSuccess(user)
                        if (user != null) {
                            StatisEvents.create().setUserSex(user.isFemale).report(context, StatisEvents.showRecommendCoterieChoice)
                        }
                    }
                });
            } else {
                StatisEvents.logEvent(context, StatisEvents.showCoterieChoice)
            }
            // isRecommend is passed where MomentHelper.handleMomentClick passes its isSelf flag.
            MomentComponent.getMomentController().recordBehavior(vo.momentId, item.isRecommend(), "owner_click")
            MomentDetailActivity.start(context, vo.momentId, false, false)
        }
    }

    internal class HotUserSpan(val hotUsers: ArrayList<STopicHotUserVO>,
                               val index: Int,
                               val helper: BaseViewHolder,
                               val context: Context?,
                               val item: STopicItemVO
    ) : ClickableSpan() {
        /**
         * Recommended topics also report a statistic once the current user loads. The profile
         * opens right away for the user at index.
         */
        override fun onClick(widget: View?) {
            StatisEvents.logEvent(context, StatisEvents.showCoteriePopular)
            if (item.isRecommend()) {
                UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
                    override fun onSuccess(result: BaseUserVO?) {
                        handleUser(result);
                    }

                    fun handleUser(user: BaseUserVO?) {
                        super.onSuccess(user)
                        if (user != null) {
                            StatisEvents.create().setUserSex(user.isFemale).report(context, StatisEvents.showRecommendCoteriePopular)
                        }
                    }
                });
            }
            UserModule.sharedFlow().openUserDetail(context, hotUsers.get(index).id, EnterPathEnum.moment)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.run {
                // Names are drawn in pink for women and blue for men, without underline.
                if (hotUsers.get(index).isFemale) {
                    ds.color = Color.parseColor("#FF2D55")
                } else {
                    ds.color = Color.parseColor("#007AFF")
                }
                ds.isUnderlineText = false
            }
        }
    }
}
