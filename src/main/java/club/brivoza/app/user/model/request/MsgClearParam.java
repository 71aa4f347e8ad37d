/*
 * JSON request listing the message ids to clear; the list starts empty, not null.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;
import java.util.List;

public class MsgClearParam extends BaseTokenParam implements JsonParam {
    public List<String> msgIds = new ArrayList<>();
}
