/*
 * Applies the send-on-Enter switch to the live chat UI options and also stores it in Hawk under a
 * fixed key, so the choice takes effect now and is kept for later.
 */
package club.brivoza.app.usercenter.ui.activity

import android.widget.CompoundButton
import com.netease.nim.uikit.api.NimUIKit
import com.orhanobut.hawk.Hawk

internal object SendEnterListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(ignored: CompoundButton, enableSendMsgEnter: Boolean) {
        NimUIKit.getOptions().enableSendMsgEnter = enableSendMsgEnter
        Hawk.put("SP_MSG_ENTER_SEND", enableSendMsgEnter)
    }
}
