/*
 * BaseTokenParam and JsonParam; ignoreActive starts false and the activeSessions list stays null
 * until assigned.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

public class ChatSessionListParam extends BaseTokenParam implements JsonParam {
    public boolean ignoreActive = false;
    public ArrayList<String> activeSessions;
}
