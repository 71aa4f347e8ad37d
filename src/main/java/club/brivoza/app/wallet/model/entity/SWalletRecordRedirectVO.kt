/*
 * Holds redirect flags for a wallet record's icon and text and acts on taps: a vest flag or an
 * empty user id shows a fixed toast, otherwise UserModule opens the user detail page with
 * EnterPathEnum.other.
 */
package club.brivoza.app.wallet.model.entity

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import com.ch.base.utils.ToastUtils

public class SWalletRecordRedirectVO() : Parcelable {
    constructor(source: Parcel) : this()

    var redirectType: String? = null
    var iconRedirect: Boolean? = null
    var iconUserId: String? = null
    var iconVest: Boolean = false
    var wordRedirect: Boolean? = false
    var userId: String? = null
    var wordVest: Boolean? = false
    var redWords: String? = null

    override fun describeContents() = 0

    /**
     * iconVest is checked before iconRedirect; iconRedirect is read only when iconVest is false
     * and must then be non-null, and when it is false nothing happens.
     */
    fun onIconRedirect(context: Context) {
        if(iconVest){
            ToastUtils.showMessage(context, "这是一个马甲")
        }else if(iconRedirect!!){
            // A null or empty id gets the same toast as a vest.
            if(TextUtils.isEmpty(iconUserId)){
                ToastUtils.showMessage(context, "这是一个马甲")
            }else {
                UserModule.sharedFlow().openUserDetail(context, iconUserId, EnterPathEnum.other)
            }
        }
    }

    fun onWordRedirect(context: Context) {
        // Same order as onIconRedirect, but wordVest must also be non-null; both flags default to
        // false, so a null only arrives if set explicitly.
        if(wordVest!!){
            ToastUtils.showMessage(context, "这是一个马甲")
        }else if(wordRedirect!!){
            if(TextUtils.isEmpty(userId)){
                ToastUtils.showMessage(context, "这是一个马甲")
            }else {
                UserModule.sharedFlow().openUserDetail(context, userId, EnterPathEnum.other)
            }
        }
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SWalletRecordRedirectVO> = object : Parcelable.Creator<SWalletRecordRedirectVO> {
            override fun createFromParcel(source: Parcel): SWalletRecordRedirectVO = SWalletRecordRedirectVO(source)
            override fun newArray(size: Int): Array<SWalletRecordRedirectVO?> = arrayOfNulls(size)
        }
    }
}
