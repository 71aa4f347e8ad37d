/*
 * A text field that tells its hosting context when the user chooses paste from the text menu. It
 * does this before the paste itself runs.
 */
package club.brivoza.app.ui.view

import android.content.Context
import android.util.AttributeSet

import com.ch.chui.widget.EmojiEditTextView

/*
1、粘贴板监听输入框

 */
class ListenerPasteEditText : EmojiEditTextView {

    /**
     * Kept from the constructor. The paste callback fires only if this context implements
     * IClipCallback.
     */
    private var context: Context? = null

    // 实现复制回调接口
    override fun onTextContextMenuItem(id: Int): Boolean {
        when (id) {
            android.R.id.paste -> {
                context?.let {
                    if (it is IClipCallback) {
                        // This runs before super performs the paste, so the pasted text is not in
                        // the field yet.
                        it.onPaste()
                    }
                }
            }
        }
        return super.onTextContextMenuItem(id)
    }


    constructor(context: Context) : super(context) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.context = context
    }


}
