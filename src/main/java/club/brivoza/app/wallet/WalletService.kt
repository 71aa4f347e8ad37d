/*
 * Declares the wallet endpoints as annotated methods whose implementation ApiProxyFactory builds
 * in WalletApi. Each method delivers its outcome through the callback rather than a return value.
 * Methods annotated ApiQuery or ApiHeader require a parameter that is both BaseTokenParam and
 * JsonParam. ApiName methods take a BaseTokenParam or, for withdraw tips and the phone code, just
 * a BaseParam. The result type T is chosen by each caller; nothing here ties it to the endpoint.
 */
package club.brivoza.app.wallet

import com.ch.base.net.ApiCallback
import com.ch.base.net.annotation.ApiHeader
import com.ch.base.net.annotation.ApiName
import com.ch.base.net.annotation.ApiQuery
import com.ch.base.net.params.BaseParam
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam
import com.ch.base.net.result.CommonResult

interface WalletService {

    @ApiName("/api/wallet/detail")
    fun <P : BaseTokenParam?, T : CommonResult?> fetchWalletDetail(param: P?, apiCallback: ApiCallback<T>?)

    @ApiName("/api/wallet/withdraw/tips")
    fun <P : BaseParam?, T : CommonResult?> fetchWithdrawTips(param: P?, apiCallback: ApiCallback<T>?)

    @ApiName("/api/wallet/records")
    fun <P : BaseTokenParam?, T : CommonResult?> fetchWalletRecords(param: P?, apiCallback: ApiCallback<T>?)

    @ApiName("/api/wallet/password/check")
    fun <P : BaseTokenParam?, T : CommonResult?> checkPayPassword(param: P?, apiCallback: ApiCallback<T>?)

    @ApiName("/api/wallet/password/forget/checkcode")
    fun <P : BaseTokenParam?, T : CommonResult?> fetchForgetCheckcode(param: P?, apiCallback: ApiCallback<T>?)

    /**
     * The only path under /api/auth; WalletApi.sendPayPasswordCode calls it with a CheckCodeParam.
     */
    @ApiName("/api/auth/phone/checkcode")
    fun <P : BaseParam?, T : CommonResult?> sendPhoneCheckcode(param: P?, apiCallback: ApiCallback<T>?)

    /**
     * The where clause makes the parameter satisfy both bounds at once, which
     * PutWalletAlipaySettingParam must do to compile here.
     */
    @ApiQuery("/api/wallet/alipay/setting")
    fun <P, T : CommonResult?> setAlipaySetting(param: P?, apiCallback: ApiCallback<T>?) where P : BaseTokenParam, P : JsonParam

    @ApiQuery("/api/wallet/password/setting")
    fun <P, T : CommonResult?> setPayPassword(param: P?, apiCallback: ApiCallback<T>?) where P : BaseTokenParam, P : JsonParam

    @ApiHeader("/api/wallet/withdraw/apply")
    fun <P, T : CommonResult?> applyWithdraw(param: P?, apiCallback: ApiCallback<T>?) where P : BaseTokenParam, P : JsonParam

    /**
     * Receives the sign that WalletApi.payWallet builds from order id, salted password hash and
     * uid.
     */
    @ApiHeader("/api/pay/wallet")
    fun <P, T : CommonResult?> payWallet(param: P?, apiCallback: ApiCallback<T>?) where P : BaseTokenParam, P : JsonParam

    @ApiQuery("/api/wallet/password/update")
    fun <P, T : CommonResult?> updatePayPassword(param: P?, apiCallback: ApiCallback<T>?) where P : BaseTokenParam, P : JsonParam

    /**
     * Receives the check code, the new hash and its fresh salt from WalletApi.resetPayPassword.
     */
    @ApiQuery("/api/wallet/password/forget")
    fun <P, T : CommonResult?> resetPayPassword(param: P?, apiCallback: ApiCallback<T>?) where P : BaseTokenParam, P : JsonParam
}
