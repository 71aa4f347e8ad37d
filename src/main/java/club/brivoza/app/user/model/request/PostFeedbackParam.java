/*
 * JSON request carrying feedback text and a contact string, with no validation at this level.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class PostFeedbackParam extends BaseTokenParam implements JsonParam {
    public String content;
    public String contact;
}
