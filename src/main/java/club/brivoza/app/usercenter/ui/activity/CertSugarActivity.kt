/*
 * Shows a list of certification categories and, when a category's certification row is tapped, a
 * full-screen popup offering public, private or wealth-payment routes for that category. On start
 * it fetches the certification price and the user's certification status in parallel; if
 * real-person certification is missing, a dialog sends the user to it or closes this screen. The
 * tapped category's title is kept in selectedTitle and decides both how the popup is drawn and
 * what its buttons do. The popup's content view is built once, and back presses, the close button
 * and a certification-change broadcast all dismiss it.
 */
package club.brivoza.app.usercenter.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.club.ClubHost
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.moment.ui.activity.post.MomentPostCertActivity
import club.brivoza.app.pay.PayServiceHolder
import club.brivoza.app.pay.model.result.SMaleRichCertCostMybVO
import club.brivoza.app.user.UserBroadcasts
import club.brivoza.app.user.UserActionConstants
import club.brivoza.app.user.UserCreator
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.usercenter.model.entity.CertItemEntity
import club.brivoza.app.usercenter.model.result.SCertNewVO
import club.brivoza.app.usercenter.ui.adapter.CertItemAdapter

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.netease.nim.avchatkit.common.util.ScreenUtil

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_cert_sugar.*

class CertSugarActivity : AppBaseActivity(), View.OnClickListener,
    BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {



    // One adapter instance is reused for the whole screen; its header counts as an adapter
    // position, which onItemClick and SpacingDecoration both depend on.
    private val certAdapter = CertItemAdapter()

    // Both lateinit views are assigned only in initPopupWindow, so any use before initView runs
    // throws.
    private lateinit var popupWindow: PopupWindow
    private lateinit var popView: View

    // Set by onItemChildClick and read later by onClick, so the popup's actions always refer to
    // the last tapped category.
    private var selectedTitle: String? = null
    // Stays null until getCertRichPay succeeds and is passed as is to openCertPay.
    private var certCostVO : SMaleRichCertCostMybVO? = null

    override fun provideLayoutResId(): Int {
        return R.layout.activity_cert_sugar
    }

    override fun initView(savedInstanceState: Bundle?) {
        rv_cert_sugar.layoutManager = LinearLayoutManager(this)
        // Spacing is converted from 20 dp to pixels and, per SpacingDecoration, applied only under
        // the last adapter item.
        rv_cert_sugar.addItemDecoration(SpacingDecoration(ScreenUtil.dip2px(20f)))
        val header = LayoutInflater.from(activity).inflate(R.layout.header_cert_sugar, null)
        certAdapter.addHeaderView(header)
        rv_cert_sugar.adapter = certAdapter

        // Must run before initListener, which looks up views inside popView.
        initPopupWindow()
    }

    private fun initPopupWindow() {
        popView = LayoutInflater.from(this).inflate(R.layout.activity_cert_select, null)
        popupWindow = PopupWindow(this)
        popupWindow.contentView = popView
        // An empty ColorDrawable has color 0, so the popup background is transparent.
        popupWindow.setBackgroundDrawable(ColorDrawable())
        // The click listener registered in initListener replaces this lambda; both only dismiss
        // the popup.
        popView.findViewById<View>(R.id.btn_cert_sugar_close).setOnClickListener { popupWindow.dismiss() }
    }

    override fun initListener() {
        certAdapter.setOnItemClickListener(this)
        certAdapter.setOnItemChildClickListener(this)
        popView.findViewById<View>(R.id.layout_cert_sugar_public).setOnClickListener(this)
        popView.findViewById<View>(R.id.layout_cert_sugar_private).setOnClickListener(this)
        popView.findViewById<View>(R.id.btn_cert_sugar_close).setOnClickListener(this)
        popView.findViewById<View>(R.id.layout_cert_wealth).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        setupTitleBar()

        // Titles here must match the literal strings compared in onItemChildClick and onClick
        // ("财富", "综合", "颜值"), otherwise those branches never match.
        certAdapter.setNewData(listOf(
                CertItemEntity(R.drawable.ic_appearancelevel, "颜值", "对于男神/女神来说，这是最简单的认证方式", "请上传你的本人照片（注意：照片须能够体现你的颜值）", "1"),
                CertItemEntity(R.drawable.ic_culturelevel, "学霸", "有趣的灵魂才是征服对象的真正利器", "请上传名校学生证/毕业证 等（注意：照片须能够证明这是你的学历）", "2"),
                CertItemEntity(R.drawable.ic_wealthlevel, "财富", "有钱我们就是很好的朋友", "请上传 账户余额/豪车行驶证/高端房产证/奢侈收藏品 等（注意：照片须能够证明这是你的资产）", "3"),
                CertItemEntity(R.drawable.ic_influencelevel, "影响力", "你可能是某个圈子中的大V", "请上传粉丝数截图 / 企业管理层名片（注意：照片须能够证明这是你的资料）", "4"),
                CertItemEntity(R.drawable.ic_comprehensivelevel, "综合", "优秀的你同时满足上面多个条件", "请向评审团展示你的各项优点（注意：照片须能证明是你的本人资料）", "5")
        ))

        // The price request and the status request run concurrently; only the status request shows
        // and hides the progress indicator.
        getCertRichPay()
        loadCertStatus()
    }

    /**
     * 获取认证信息，未完成真人认证时
     * 弹出提示窗口
     */
    private fun loadCertStatus() {
        // Balanced by hideProgress in onFinish, which runs whether the request succeeds or fails.
        showProgress()
        UserModule.sharedController().getCertInfo(object : ApiCallback<SCertNewVO?>() {
            override fun onSuccess(data: SCertNewVO?) {
                super.onSuccess(data)
                // A null result does nothing, so the screen stays usable; only an explicit
                // realCert == false triggers the prompt.
                if (data != null && !data.realCert) {
                    DialogUtils.showConfirmDialog(activity,
                            "请先完成真人认证（只需5秒）", "真人认证", Consumer { confirmDialogButton ->
                        if (confirmDialogButton === EnumConfirmDialogButton.RIGHT) {
                            val bundle = Bundle.EMPTY
                            val intent = Intent(this@CertSugarActivity, CertRealActivity::class.java)
                            if (bundle != Bundle.EMPTY) {
                                intent.putExtras(bundle)
                            }
                            // CLEAR_TOP with SINGLE_TOP reuses an existing CertRealActivity
                            // instance in the task instead of stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            this@CertSugarActivity.startActivity(intent)
                            finish()
                        }
                    }).setOnCancelListener { finish() }
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                ToastUtils.showShort(status?.message)
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    /**
     * 获取认证价格
     */
    internal fun getCertRichPay() {
        // Only success is handled, so a failed request leaves certCostVO null.
        PayServiceHolder.getPayController().requestRichCertInfo(object : ApiCallback<SMaleRichCertCostMybVO>() {
            override fun onSuccess(data: SMaleRichCertCostMybVO) {
                super.onSuccess(data)
                certCostVO = data
            }
        })
    }

    private fun setupTitleBar() {
        mSDKTitleBar.setLeftLabel("取消", null, 0)
        mSDKTitleBar.setBackgroundColor(Color.parseColor("#5856D6"))
        mSDKTitleBar.setTitle("SUGAR认证")

    }

    override fun onPageViewLayout() {
        super.onPageViewLayout()
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // Sizing the popup to the display's full pixel width and height makes it cover the screen
        // when shown at (0, 0).
        popupWindow.width = dm.widthPixels
        popupWindow.height = dm.heightPixels
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position is a data index, while the RecyclerView counts the header too; with one header,
        // tapping the item at position 2 looks up the view holder at adapter position 3.
        certAdapter.setExpandedPosition(rv_cert_sugar.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()
                + position) as BaseViewHolder, position)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.layout_certification -> {
                // getItem may return null, leaving selectedTitle null, which then matches none of
                // the title checks below.
                selectedTitle = certAdapter.getItem(position)?.title

                // 当认证是财富时，显示财富认证选项
                if (selectedTitle == "财富") {
                    // The wealth payment row is shown only for the "财富" category and hidden for
                    // every other one.
                    popView.findViewById<View>(R.id.layout_cert_wealth).visibility = View.VISIBLE
                } else {
                    popView.findViewById<View>(R.id.layout_cert_wealth).visibility = View.GONE
                }

                // 公开认证说明变灰
                val publicTv = popView.findViewById<TextView>(R.id.context_cert_sugar_public)
                val publicTitleV = popView.findViewById<View>(R.id.title_cert_sugar_public)
                val publicImg = popView.findViewById<ImageView>(R.id.icon_cert_sugar_public)
                val publicLayout = popView.findViewById<View>(R.id.layout_cert_sugar_public)

                // Only "综合" and "颜值" get the public option at full opacity; every other category
                // dims it to 0.5 and inserts its title into the explanatory text.
                if (selectedTitle == "综合" || selectedTitle == "颜值") {
                    publicImg.setImageResource(R.drawable.img_publiccertification)
                    publicTv.alpha = 1f
                    publicTitleV.alpha = 1f
                    publicLayout.alpha = 1f
                    publicTv.text = "将发布一条投票显摆，由SUGAR认证用户投票决定你是否可以通过SUGAR认证"
                } else {
                    publicImg.setImageResource(R.drawable.img_publiccertification_gray)
                    publicTv.alpha = 0.5f
                    publicTitleV.alpha = 0.5f
                    publicLayout.alpha = 0.5f
                    publicTv.text = "为了避免拉仇恨，【$selectedTitle】条件证明请使用下方的悄悄认证"
                }

                // The same popup instance is reused, so every view set above must be reset on each
                // tap, which the if/else pairs do.
                popupWindow.showAtLocation(activity.window.decorView, Gravity.NO_GRAVITY, 0, 0)
            }
            else -> {
            }
        }
    }

    override fun provideBroadcastActions(): Array<String> {
        return arrayOf(UserBroadcasts.BROADCAST_CERT_CHANGE)
    }

    override fun onReceiveBroadcast(action: String, intent: Intent) {
        // The comparison ignores case; any matching broadcast closes the popup before finishing so
        // it is not left attached to a finishing window.
        if (UserBroadcasts.BROADCAST_CERT_CHANGE.equals(intent.action!!, ignoreCase = true)) {
            popupWindow.dismiss()
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_cert_sugar_public -> {
                // The statistics event is reported before the title check, so it is logged even
                // when the public route is then refused.
                StatisEvents.create().put("type", selectedTitle).put("path", "公开认证")
                        .setUserSex(UserModule.sharedController().getUser().isFemale)
                        .report(activity, StatisEvents.certificationSugar)
                if (selectedTitle == "综合" || selectedTitle == "颜值") {
                    // The user is refreshed first so the avatar checks use current server data
                    // rather than the cached user.
                    UserModule.sharedController().refreshUser(object : ApiCallback<BaseUserVO>() {
                        override fun onSuccess(data: BaseUserVO) {
                            if (data.iconPending || data.useSystemIcon) {
                                var message = ""
                                // iconPending takes precedence: a user with a pending icon gets
                                // the waiting message even if useSystemIcon is also true.
                                if (data.iconPending) {
                                    message = "发起公开认证，必须使用本人照片作为头像。你的头像正在审核中，请等待审核通过"
                                } else if (data.useSystemIcon) {
                                    message = "发起公开认证，必须使用本人照片作为头像"
                                }

                                DialogUtils.showChoiceDialog(activity,
                                        "你未使用真实头像",
                                        message,
                                        "更换头像", "取消",
                                        Consumer { button ->
                                            if (button === EnumConfirmDialogButton.MIDDLE) {
                                                ClubHost.currentFlow().openAvatarPicker(activity)
                                            }
                                        })
                            } else {
                                MomentPostCertActivity.start(activity, null)
                            }
                        }

                        override fun onFailed(status: APIStatus?) {
                            ToastUtils.showShort("加载失败，请重试")
                        }
                    })
                } else {
                    // Reached for every category other than "综合" and "颜值", matching the dimmed
                    // state set in onItemChildClick.
                    ToastUtils.showShort("颜值才可以使用公开认证哦")
                }
            }
            R.id.layout_cert_sugar_private -> {
                StatisEvents.create().put("type", selectedTitle).put("path", "悄悄认证")
                        .setUserSex(UserModule.sharedController().getUser().isFemale)
                        .report(activity, StatisEvents.certificationSugar)
                // Unlike the wealth route, this path leaves the popup shown and this activity
                // running beneath the upload screen.
                val bundle = Bundle.EMPTY
                val intent = Intent(this, CertSugarUploadActivity::class.java)
                if (bundle != Bundle.EMPTY) {
                    intent.putExtras(bundle)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)

            }
            R.id.layout_cert_wealth -> {
                // Payment takes over from here, so the popup and this screen are closed
                // immediately after opening it.
                UserModule.sharedFlow().openCertPay(this, certCostVO)
                popupWindow.dismiss()
                finish()
            }
            R.id.btn_cert_sugar_close -> {
                popupWindow.dismiss()
            }
            else -> {
            }
        }
    }

    override fun onBackPressed() {
        // The first back press only closes an open popup; the activity closes on the next one.
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    // Adds bottom padding below the last adapter item only, leaving all other items without
    // offsets.
    private class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // itemCount includes the header: with one header and five entries it is 6, so only
            // position 5 gets the bottom spacing.
            val count = parent.adapter?.itemCount!!

            if (position == count - 1) {
                outRect.bottom = spacing
            }
        }
    }
}
