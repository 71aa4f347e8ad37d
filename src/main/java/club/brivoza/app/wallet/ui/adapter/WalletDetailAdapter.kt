/*
 * Renders the wallet detail list from three item types: a header with balance, withdraw state and
 * Alipay account, transaction records, and a no-record layout. convert picks the renderer from the
 * view type and casts the item to the matching class, so each item's type must fit its class.
 * Amounts are integers divided by 100 and shown with two decimals. A record message can highlight
 * a word, swap it for a display name and open a redirect when tapped.
 */
package club.brivoza.app.wallet.ui.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import club.brivoza.app.R
import club.brivoza.app.common.ui.LoadMoreEndView
import club.brivoza.app.moment.utils.ClickSpanMovementMethod
import club.brivoza.app.user.UserCreator
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.WalletDetailInterface
import club.brivoza.app.utils.DateUtils
import club.brivoza.app.wallet.model.entity.SWalletDetailVO
import club.brivoza.app.wallet.model.entity.SWalletRecordItemVO

import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvatra.nim.redpacket.view.CenterImageSpan

import java.text.DecimalFormat

/**
 * 钱包明细 列表
 */
class WalletDetailAdapter : BaseMultiItemQuickAdapter<WalletDetailInterface, BaseViewHolder>(ArrayList())
{

    /**
     * Always two decimals, so 1.5 is shown as 1.50.
     */
    private val decimalFormat = DecimalFormat("0.00")

    /**
     * Type 2 has no branch in convert, so its layout is shown without binding.
     */
    init {
        addItemType(0, R.layout.layout_wallet_header)
        addItemType(1, R.layout.layout_wallet_transaction_record)
        addItemType(2, R.layout.layout_wallet_no_record)

        this.setLoadMoreView(LoadEndProvider())
    }

    override fun convert(helper: BaseViewHolder, item: WalletDetailInterface) {
        when (helper.itemViewType) {
            0 -> renderHeader(helper, item as SWalletDetailVO)
            1 -> renderRecord(helper, item as SWalletRecordItemVO)
        }
    }

    private fun renderHeader(helper: BaseViewHolder, vo: SWalletDetailVO) {
        // A missing balance or minimum counts as 0.
        val center = vo.wallet ?: 0
        val minCenter = vo.limitMin ?: 0

        val balance = StringBuilder().append('￥')

        // For example, 12345 becomes ￥123.45.
        balance.append(
            if (center != 0) decimalFormat.format(center / 100.0f) else "0.00"
        )

        // After the text is set, the withdraw button's selected state shows whether the balance
        // reaches the minimum; 500 against 1000 leaves it unselected.
        helper.setText(R.id.tv_wallet_header_balance, balance.toString())

        // can withdraw
        val canWithdraw = center >= minCenter
        (helper.getView<View>(R.id.btn_wallet_header_withdraw) as Button).isSelected = canWithdraw

        val alipay = vo.walletAlipay
        if (alipay != null) {
            helper.setText(R.id.tv_wallet_header_alipay_info,
                "${alipay.account}(${alipay.name})")

            val alipayInfoView = helper.getView<View>(R.id.tv_wallet_header_alipay_info) as TextView
        }

        // Taps on the Alipay row and the withdraw button go to the adapter's child-click listener.
        helper.addOnClickListener(R.id.ll_wallet_header_alipay_info)
        helper.addOnClickListener(R.id.btn_wallet_header_withdraw)
    }

    private fun renderRecord(helper: BaseViewHolder, vo: SWalletRecordItemVO) {
        val context = helper.itemView.context

        val icon = vo.icon
        // An empty icon sets the default avatar directly; otherwise the loader gets the avatar as
        // its default.
        if (TextUtils.isEmpty(icon)) {
            (helper.getView<View>(R.id.iv_wallet_transaction_record_icon) as ImageView )
                .setImageResource(R.drawable.avatar)
        } else {
            GlideImageLoader.loadImageWithDefault(context, icon, R.drawable.avatar,
                helper.getView<View>(R.id.iv_wallet_transaction_record_icon) as ImageView
            )
        }

        val msgTxtView = helper.getView<View>(R.id.iv_wallet_transaction_record_msg) as TextView
        val redirect = vo.redirect
        if (redirect != null) {
            // With wordVest the name is redWords plus a trailing dot, which the image span later
            // covers; otherwise it is the memo for userId, when one is set.
            var showName = ""
            if (redirect.wordVest!!) {
                showName = "${redirect.redWords!!}."
            } else if (redirect.userId != null) {
                showName = UserModule.sharedController().getMemo(redirect.userId!!)
            }

            val redWords = redirect.redWords
            if (redWords != null) {
                // A null msg or no match gives -1.
                val i = vo.msg?.indexOf(redWords) ?: -1
                var spanned = false
                val spanMsg = StringBuilder(vo.msg ?: "")

                if (i >= 0) {
                    spanned = true

                    var text = spanMsg.toString()
                    // The span end depends on replacement. For msg "Amy paid you", redWords "Amy"
                    // and showName "Ann.", the text becomes "Ann. paid you" with a span from 0 to
                    // 4; with an empty showName the span stays 0 to 3.
                    var to = i + redWords.length
                    if (!TextUtils.isEmpty(showName)) {
                        // Create name-span
                        text = spanMsg.replace(i, i + redWords.length, showName).toString()
                        to = i + showName.length
                    }
                    val spanBuilder = SpannableStringBuilder(text)

                    // Create foregroundSpan
                    spanBuilder.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FF5856D6")),
                        i,
                        to,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // Create clickSpan
                    spanBuilder.setSpan(object : ClickableSpan() {
                        // Tapping the highlighted word passes the row's context to the redirect.
                        override fun onClick(widget: View) {
                            redirect.onWordRedirect(context)
                        }

                        // Paints its own colour with no underline over the default link style.
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = Color.parseColor("#6962B7")
                            ds.isUnderlineText = false
                        }
                    }, i, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // The last character of the span, the appended dot, is drawn as an image.
                    if (redirect.wordVest!!) {
                        spanBuilder.setSpan(
                            CenterImageSpan(context, R.drawable.ic_fakeid),
                            to - 1,
                            to,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                    }

                    // Lets the TextView deliver taps to the clickable span.
                    msgTxtView.movementMethod = ClickSpanMovementMethod.obtain()
                    msgTxtView.text = spanBuilder
                }

                if (!spanned) {
                    msgTxtView.text = spanMsg.toString()
                }
            } else {
                msgTxtView.text = vo.msg
            }
        } else {
            msgTxtView.text = vo.msg
        }

        // A missing time shows an empty string.
        helper.setText(
            R.id.iv_wallet_transaction_record_time,
            vo.time?.let { DateUtils.formatDateByPrecision(it, 12) } ?: ""
        )

        val money = vo.money
        if (money != null) {
            // For example, 150 shows +1.50元 and -250 shows -2.50元; zero takes the plus sign and
            // the positive colour.
            helper.setText(R.id.iv_wallet_transaction_record_money,
                (if (money >= 0) "+" else "") + decimalFormat.format(money / 100.0f) + '元')
            helper.setTextColor(R.id.iv_wallet_transaction_record_money,
                if (money >= 0) Color.parseColor("#FF1ABD87") else Color.parseColor("#FFFC6656"))
        }

        helper.addOnClickListener(R.id.iv_wallet_transaction_record_icon)
    }

    /**
     * Layout shown as the load-more end view, set in init.
     */
    internal inner class LoadEndProvider : LoadMoreEndView() {
        override fun getLayoutId() = R.layout.view_wallet_load_end
    }
}
