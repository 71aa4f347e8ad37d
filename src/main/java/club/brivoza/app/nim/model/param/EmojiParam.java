/*
 * BaseTokenParam carrying a single emoji string, not declared as JsonParam.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

public class EmojiParam extends BaseTokenParam {
    public String emoji;
}
