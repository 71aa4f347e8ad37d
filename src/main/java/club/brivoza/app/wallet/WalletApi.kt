/*
 * Wraps each wallet endpoint in a call that builds its request parameter and passes it, with the
 * caller's callback, to one WalletService proxy created once by ApiProxyFactory. Password-bearing
 * calls never send the raw password. Setting, updating and resetting hash it with a newly
 * generated salt and, through keepSalt, store that salt in preferences only after the server
 * reports success. Checking, withdrawing and paying re-hash with whatever salt is stored. So a
 * set, update or reset must succeed on this device before the other password calls hash the new
 * password with its new salt.
 */
package club.brivoza.app.wallet

import club.brivoza.app.session.model.request.CheckCodeParam
import club.brivoza.app.utils.PreferenceUtils
import club.brivoza.app.wallet.model.entity.SWalletDetailVO
import club.brivoza.app.wallet.model.entity.SWalletRecordVO
import club.brivoza.app.wallet.model.entity.SWalletWithdrawTipsVO
import club.brivoza.app.wallet.model.request.GetWalletPasswordCheckParam
import club.brivoza.app.wallet.model.request.GetWalletPasswordForgetCheckcodeParam
import club.brivoza.app.wallet.model.request.GetWalletRecordsParam
import club.brivoza.app.wallet.model.request.GetWalletWithdrawTipsParam
import club.brivoza.app.wallet.model.request.PostPayWalletParam
import club.brivoza.app.wallet.model.request.PostWalletWithdrawApplyParam
import club.brivoza.app.wallet.model.request.PutWalletAlipaySettingParam
import club.brivoza.app.wallet.model.request.PutWalletPasswordForgetParam
import club.brivoza.app.wallet.model.request.PutWalletPasswordSettingParam
import club.brivoza.app.wallet.model.request.PutWalletPasswordUpdateParam

import com.ch.base.BaseConfig
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.Md5Utils
import com.ch.okhttp.ApiProxyFactory

import java.util.UUID

object WalletApi {

    /**
     * Single shared instance through which callers reach these calls; it holds no state of its
     * own.
     */
    val requests = WalletRequests()

    class WalletRequests {

        fun getWalletDetail(apiCallback: ApiCallback<SWalletDetailVO>) {
            getService().fetchWalletDetail(BaseTokenParam(), apiCallback)
        }

        fun getWalletRecords(last: Long, apiCallback: ApiCallback<SWalletRecordVO>) {
            getService().fetchWalletRecords(GetWalletRecordsParam(last), apiCallback)
        }

        fun checkPayPassword(password: String, apiCallback: ApiCallback<SWalletRecordVO>) {
            // Hashed with the salt stored by the last successful set, update or reset, so it is
            // compared under that salt.
            val encrypt = encryptPassword(password)
            getService().checkPayPassword(GetWalletPasswordCheckParam(encrypt), apiCallback)
        }


        fun setAlipaySetting(alipayAccount: String, alipayName: String, apiCallback: ApiCallback<CommonResult>) {
            getService().setAlipaySetting(PutWalletAlipaySettingParam(alipayAccount, alipayName), apiCallback)
        }

        fun setPayPassword(password: String, apiCallback: ApiCallback<CommonResult>) {
            // A new salt is made on every call. Both hash and salt are sent, and the salt is saved
            // locally only on success, so a failed request leaves the previous salt in place.
            val salt = generateSalt()
            val encrypt = hashPassword(password, salt)
            getService().setPayPassword(PutWalletPasswordSettingParam(encrypt, salt), keepSalt(salt, apiCallback))
        }

        fun applyWithdraw(amount: Float, password: String, validate: Boolean, apiCallback: ApiCallback<SWalletDetailVO>) {
            // The amount and validate flag go through unchanged; only the password is hashed,
            // using the stored salt.
            getService().applyWithdraw(PostWalletWithdrawApplyParam(amount, encryptPassword(password), validate), apiCallback)
        }

        fun payWallet(id: String, password: String, apiCallback: ApiCallback<SWalletDetailVO>) {
            // The sign is MD5 of order id + salted password hash + BaseConfig.uid, concatenated in
            // that order; reordering changes the signature. Only id and sign are sent, never the
            // password hash itself.
            val encrypt = Md5Utils.md5(id + encryptPassword(password) + BaseConfig.uid)
            // Lowercased so the sign's letter case does not depend on how Md5Utils formats its
            // output.
            val sign = encrypt.toLowerCase()
            getService().payWallet(PostPayWalletParam(id, sign), apiCallback)
        }

        fun updatePayPassword(oldPassword: String, password: String, apiCallback: ApiCallback<CommonResult>) {
            // The old password is hashed with the currently stored salt so it matches what is on
            // record, while the new one uses a fresh salt sent alongside it.
            val oldPass = encryptPassword(oldPassword)
            val salt = generateSalt()
            val newPass = hashPassword(password, salt)
            getService().updatePayPassword(PutWalletPasswordUpdateParam(oldPass, newPass, salt), keepSalt(salt, apiCallback))
        }

        fun resetPayPassword(checkcode: String, password: String, apiCallback: ApiCallback<CommonResult>) {
            val salt = generateSalt()
            val encrypt = hashPassword(password, salt)
            // Same salt handling as setPayPassword, but authorised by the SMS check code instead
            // of the old password.
            getService().resetPayPassword(PutWalletPasswordForgetParam(checkcode, encrypt, salt), keepSalt(salt, apiCallback))
        }

        fun fetchForgetCheckcode(checkcode: String, apiCallback: ApiCallback<CommonResult>) {
            getService().fetchForgetCheckcode(GetWalletPasswordForgetCheckcodeParam(checkcode), apiCallback)
        }

        fun sendPayPasswordCode(areaCode: String, phone: String, validate: String, callback: ApiCallback<CommonResult>) {
            val codeParam = CheckCodeParam()
            codeParam.areaCode = areaCode
            codeParam.phone = phone
            codeParam.validate = validate
            // This fixed type marks the SMS code as being for the forgotten wallet password flow;
            // validate carries the captcha result.
            codeParam.phoneCheckCodeType = "FORGET_WALLET_PWD"
            getService().sendPhoneCheckcode(codeParam, callback)
        }

        // A fresh salt, stored by keepSalt once the server accepts it, so later password checks can reuse it
        private fun generateSalt(): String {
            // A canonical UUID string is 36 characters with 4 dashes; stripping the dashes leaves
            // 32 characters. "-" as a regex matches only a literal dash.
            val salt = UUID.randomUUID().toString().replace("-".toRegex(), "")
            return salt
        }

        // Wraps the caller's callback. Failure and finish are forwarded unchanged. Success first
        // saves the salt and then calls through, so the caller's onSuccess already sees the new
        // salt stored.
        private fun keepSalt(salt: String, apiCallback: ApiCallback<CommonResult>) = object : ApiCallback<CommonResult>() {
            override fun onSuccess(t: CommonResult?) {
                PreferenceUtils.putValue("SPKeys_SP_SALT", salt)
                apiCallback.onSuccess(t)
            }

            override fun onFailed(status: APIStatus?) = apiCallback.onFailed(status)

            override fun onFinish() = apiCallback.onFinish()
        }

        private fun encryptPassword(password: String): String {
            // Reads the salt saved by keepSalt; the cast assumes the stored value is a String.
            val salt = PreferenceUtils.getValue("SPKeys_SP_SALT", "") as String
            return hashPassword(password, salt)
        }

        private fun hashPassword(password: String, salt: String): String {
            // Password and salt are concatenated, then MD5 is applied three times, each round
            // hashing the previous round's output string.
            val md5s = ((password + salt))
            var md5 = Md5Utils.md5(Md5Utils.md5(Md5Utils.md5(md5s)))
            return md5
        }

        fun getWithdrawTips(type: Int, apiCallback: ApiCallback<SWalletWithdrawTipsVO>) {
            getService().fetchWithdrawTips(GetWalletWithdrawTipsParam(type), apiCallback)
        }
    }

    /**
     * Built once when the object is first used; getService hands out this same proxy on every
     * call.
     */
    private var service: WalletService = ApiProxyFactory.create(WalletService::class.java)

    fun getService(): WalletService {
        return service
    }
}
