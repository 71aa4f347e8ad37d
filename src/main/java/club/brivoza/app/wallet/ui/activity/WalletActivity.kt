/*
 * Shows a wallet screen whose list starts with one wallet header item followed by pages of
 * transaction records, and drives withdrawal setup from buttons in that header. A refresh (swipe,
 * initial load or the update broadcast) resets the paging cursor, bumps a generation counter and
 * reloads the wallet; records are requested only after the wallet arrives, and each later page is
 * requested by load-more using the cursor the previous page returned. Record callbacks compare
 * their captured generation with the current one, so replies from before a refresh are dropped.
 * Withdrawal goes through a minimum-balance check, an Alipay account dialog and a pay-password
 * check, then the router.
 */
package club.brivoza.app.wallet.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.usercenter.WalletDetailInterface
import club.brivoza.app.wallet.WalletApi
import club.brivoza.app.wallet.WalletDialogs
import club.brivoza.app.wallet.WalletRouter
import club.brivoza.app.wallet.model.entity.SWalletDetailVO
import club.brivoza.app.wallet.model.entity.SWalletRecordItemVO
import club.brivoza.app.wallet.model.entity.SWalletRecordVO
import club.brivoza.app.wallet.model.entity.WalletAlipay
import club.brivoza.app.wallet.ui.adapter.WalletDetailAdapter
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import java.text.DecimalFormat

/**
 * 钱包
 */
class WalletActivity : AppBaseActivity(),
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Holds the request code that onActivityResult matches when the set-password screen returns,
     * and the entry point that supplies the PHONE extra read in initData.
     */
    companion object Launcher {

        /**
         * 设置支付密码
         */
        const val REQUEST_CODE_SET_PAY_PASSWORD = 111

        fun start(activity: Activity, phone: String) {
            val intent = Intent(activity, WalletActivity::class.java)
            intent.putExtra("PHONE", phone)
            activity.startActivity(intent)
        }
    }

    /**
     * 用户钱包
     */
    var wallet: SWalletDetailVO? = null

    /**
     * 已加载数据的时间戳
     * -1 代表没有数据了
     */
    var time = 0L

    /**
     * 每次刷新递增，用于识别刷新前发出的记录请求
     */
    private var recordsGeneration = 0

    /**
     * 用户电话
     */
    private lateinit var phone: String
    /**
     * Backing list handed to the adapter on each wallet load; it is cleared and refilled with just
     * the wallet header, and records are then appended through the adapter.
     */
    val data = arrayListOf<WalletDetailInterface>()

    val adapter = WalletDetailAdapter()

    override fun provideLayoutResId(): Int {
        return R.layout.activity_wallet
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.recyc_wallet_content).layoutManager = LinearLayoutManager(activity)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyc_wallet_content))
        // Load-more sends a request only while the cursor is positive. A value of 0 means a
        // refresh is still fetching the first page through loadWallet, and -1 means the server
        // returned no further cursor.
        adapter.setOnLoadMoreListener({
            if (time > 0) {
                requestWalletRecords()
            }
        }, findViewById<RecyclerView>(R.id.recyc_wallet_content))

        findViewById<SwipeRefreshLayout>(R.id.srl_wallet_content)
                .setColorSchemeResources(R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4)
    }

    override fun initListener() {
        findViewById<SwipeRefreshLayout>(R.id.srl_wallet_content).setOnRefreshListener(this)
        adapter.setOnItemChildClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (mSDKTitleBar != null) {
            mSDKTitleBar.setTitle("钱包")
            mSDKTitleBar.setRightLabel("支付安全", null, 1)
            mSDKTitleBar.setRightTextColor(Color.parseColor("#FF5856D6"))
        }

        val intent = intent
        // Precondition: the PHONE extra must be present, because phone is lateinit and is read
        // when the security and withdraw screens are opened.
        if (intent != null && intent.hasExtra("PHONE")) {
            phone = intent.getStringExtra("PHONE")
        }
        // Runs the first load through the same path a swipe uses, so initial and refreshed state
        // are built the same way.
        onRefresh()
    }

    override fun provideBroadcastActions(): Array<String>? {
        return arrayOf("SET_WALLET_PASSWORD", "Broadcast_UPDATE_WALLET")
    }

    /**
     * The password broadcast only sets the flag on the cached wallet, which onRightClicked passes
     * to the security screen; the update broadcast reloads everything.
     */
    override fun onReceiveBroadcast(action: String?, intent: Intent?) {
        when (action) {
            "SET_WALLET_PASSWORD" -> wallet?.hasPassword = true
            "Broadcast_UPDATE_WALLET" -> onRefresh()
            else -> super.onReceiveBroadcast(action, intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            // Only an OK return from the set-password screen continues to withdrawal, and only
            // when the cached wallet already has an Alipay account; every other result goes to the
            // superclass.
            Activity.RESULT_OK -> when (requestCode) {
                REQUEST_CODE_SET_PAY_PASSWORD -> {
                    val wallet = wallet
                    if (wallet != null && wallet.walletAlipay != null) {
                        WalletRouter.launcher.openWithdraw(activity, phone, wallet)
                    }
                }
                else -> super.onActivityResult(requestCode, resultCode, data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * SwipeRefreshLayout 刷新
     */
    override fun onRefresh() {
        // Resetting the cursor to 0 makes the next records request start from the beginning and
        // keeps load-more idle until it returns. Bumping the generation invalidates any records
        // request still in flight.
        time = 0
        recordsGeneration++
        loadWallet()
    }

    override fun onRightClicked() {
        wallet?.let {
            // A null password flag is treated as no password.
            WalletRouter.launcher.openPaySecurity(activity, phone, it.hasPassword ?: false)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // View type 0 is cast to the wallet header and 1 to a record row; any other view type is
        // ignored.
        val itemtype = adapter.getItemViewType(position)
        when (itemtype) {
            0 -> onWalletChildClick(adapter, position, view)
            1 -> onRecordChildClick(adapter, position, view)
        }
    }

    private fun onRecordChildClick(adapter: BaseQuickAdapter<*, *>, position: Int, view: View) {
        val record = adapter.data[position] as SWalletRecordItemVO
        when (view.id) {
            R.id.iv_wallet_transaction_record_icon -> record.redirect?.onIconRedirect(activity)
        }
    }

    private fun onWalletChildClick(adapter: BaseQuickAdapter<*, *>, position: Int, view: View) {
        val walletItem = adapter.data[position] as SWalletDetailVO
        when (view.id) {
            R.id.btn_wallet_header_withdraw -> {
                // Balance and minimum are compared in the same raw unit and divided by 100 only
                // for the message. For example, limitMin 1050 with a balance of 800 stops here
                // with a toast showing 10.5.
                val min = walletItem.wallet ?: 0  // current balance
                val limitMin = walletItem.limitMin ?: 0 // configured minimum
                if (min < limitMin) {
                    val msg = "提现金额最少" + DecimalFormat("0.##").format(limitMin / 100f) + "元"
                    ToastUtils.showShort(msg)
                    return
                }
                // Without an Alipay account the dialog is shown first, and because fromWithdraw is
                // true it continues to the password check once an account is entered.
                if (walletItem.walletAlipay != null) {
                    checkPasswordAndWithdraw(walletItem)
                } else {
                    showAlipayDialog(walletItem, adapter, position, true)
                }
            }
            R.id.ll_wallet_header_alipay_info -> showAlipayDialog(walletItem, adapter, position, false)
        }
    }

    /**
     * 展示设置支付宝的弹窗
     *
     * @param wallet:  钱包
     * @param adapter:            adapter
     * @param position
     * @param fromWithdraw:       从提现而来
     */
    private fun showAlipayDialog(wallet: SWalletDetailVO, adapter: BaseQuickAdapter<*, *>, position: Int, fromWithdraw: Boolean) {
        // The dialog is prefilled from the cached wallet, while the entered account is written to
        // the clicked item passed in, and that row is redrawn.
        val account = this@WalletActivity.wallet?.walletAlipay?.account ?: ""
        val name = this@WalletActivity.wallet?.walletAlipay?.name ?: ""
        // When isSuccess is false nothing is changed and no withdrawal starts.
        WalletDialogs.showAccountInputDialog(activity, account, name) { isSuccess, account, name ->
            if (isSuccess) {
                val alipay = WalletAlipay()
                alipay.account = account
                alipay.name = name
                wallet.walletAlipay = alipay
                adapter.notifyItemChanged(position)
                if (fromWithdraw) {
                    checkPasswordAndWithdraw(wallet)
                }
            }
        }
    }


    /**
     * 检查密码后，进行提现
     */
    private fun checkPasswordAndWithdraw(wallet: SWalletDetailVO) {
        // Only a true flag plus an Alipay account on the cached wallet opens the withdraw screen.
        // False, null, or no account on the cached wallet all open the set-password screen, whose
        // OK result resumes withdrawal in onActivityResult.
        val hasPassword = wallet.hasPassword
        if (hasPassword != null) {
            if (hasPassword) {
                val walletNew = this@WalletActivity.wallet
                if (walletNew != null && walletNew.walletAlipay != null) {
                    WalletRouter.launcher.openWithdraw(activity, phone, walletNew)
                    return
                }
            } else {
                // 设置支付密码
                WalletRouter.launcher.openSetPayPassword(activity, REQUEST_CODE_SET_PAY_PASSWORD)
                return
            }
        }
        // 设置支付密码
        WalletRouter.launcher.openSetPayPassword(activity, REQUEST_CODE_SET_PAY_PASSWORD)
    }

    /**
     * 加载钱包
     */
    private fun loadWallet() {
        WalletApi.requests.getWalletDetail(object : ApiCallback<SWalletDetailVO>() {
            override fun onSuccess(walletDetail: SWalletDetailVO?) {
                super.onSuccess(walletDetail)
                if (walletDetail != null) {
                    // The wallet becomes the single header item, and load-more stays disabled
                    // until the first records page has been appended.
                    wallet = walletDetail
                    data.clear()
                    data.add(wallet!!)
                    adapter.setNewData(data)
                    adapter.setEnableLoadMore(false)
                    // Records are requested only after the header is in place, so appended rows
                    // always follow it.
                    requestWalletRecords()
                } else {
                    // A null wallet body is handled like a failed request: a toast is shown and
                    // the screen closes.
                    ToastUtils.showShort("数据错误，请重试")
                    finish()
                }
            }

            override fun onFailed(apiStatus: APIStatus?) {
                super.onFailed(apiStatus)
                if (apiStatus != null) {
                    ToastUtils.showShort(apiStatus.message)
                }
                hideProgress()
                finish()
            }
        })
    }

    /**
     * 交易记录
     */
    fun requestWalletRecords() {
        // Captured so the callbacks can ignore replies to requests sent before the latest refresh.
        // For example, a page requested at generation 3 that returns after a swipe has moved the
        // counter to 4 is dropped.
        val generation = recordsGeneration
        WalletApi.requests.getWalletRecords(time, object : ApiCallback<SWalletRecordVO>() {
            override fun onSuccess(records: SWalletRecordVO?) {
                super.onSuccess(records)
                if (generation != recordsGeneration) return
                records?.let {
                    val recordList = records.recordList
                    // An empty or missing list appends a single placeholder item with itemtype 2
                    // instead of records.
                    if (recordList == null || recordList.isEmpty()) {
                        // no data
                        val recordInfo = SWalletRecordItemVO()
                        recordInfo.itemtype = 2
                        adapter.addData(recordInfo)
                    } else {
                        // 追加记录
                        adapter.addData(recordList as Collection<SWalletRecordItemVO>)
                    }
                    adapter.setEnableLoadMore(true)
                    // The returned cursor feeds the next load-more. A missing cursor becomes -1,
                    // which blocks further requests and makes onFinish end load-more.
                    time = records.time ?: -1
                } ?: apply {
                    // A null body is reported to the adapter as a failed page load.
                    adapter.loadMoreFail()
                }
            }

            override fun onFailed(apiStatus: APIStatus?) {
                super.onFailed(apiStatus)
                if (apiStatus != null) {
                    ToastUtils.showShort(apiStatus.message)
                }
                // The toast is shown even for a stale request, but only the current generation
                // marks load-more as failed.
                if (generation == recordsGeneration) {
                    adapter.loadMoreFail()
                }
            }

            override fun onFinish() {
                super.onFinish()
                // Stale replies leave the spinner and progress indicator to the current request's
                // callbacks.
                if (generation != recordsGeneration) return
                hideProgress()

                findViewById<SwipeRefreshLayout>(R.id.srl_wallet_content).setRefreshing(false)

                if (time == -1L) {
                    adapter.loadMoreEnd()
                } else {
                    adapter.loadMoreComplete()
                }
            }
        })
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, statusBarAlpha)
                .keyboardEnable(false)
                .init()
    }
}
