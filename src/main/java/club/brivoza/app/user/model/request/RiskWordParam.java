/*
 * JSON request that submits content text about a target for a risk-word check, tagged by its
 * source.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class RiskWordParam extends BaseTokenParam implements JsonParam {
    public String targetId;
    public String from; //MOMENT/WISH/USER
    public String content;
}
