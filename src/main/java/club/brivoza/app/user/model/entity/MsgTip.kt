/*
 * Carries three strings (tip text, warning text and a link) that can be passed between Android
 * components as a Parcel or through Java serialization.
 */
package club.brivoza.app.user.model.entity

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class MsgTip(var tips: String, var warn: String, var url: String) : Parcelable, Serializable {

    /**
     * Reads the strings in the same order that writeToParcel writes them, and throws if any of
     * them comes back null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(tips)
        writeString(warn)
        writeString(url)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MsgTip> = object : Parcelable.Creator<MsgTip> {
            override fun createFromParcel(source: Parcel): MsgTip = MsgTip(source)

            override fun newArray(size: Int): Array<MsgTip?> = arrayOfNulls(size)

        }
    }
}
