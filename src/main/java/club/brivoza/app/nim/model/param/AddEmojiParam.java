/*
 * BaseTokenParam that is also a JsonParam, sending a list of emoji strings in emojis.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

public class AddEmojiParam extends BaseTokenParam implements JsonParam {
    public ArrayList<String> emojis;
}
