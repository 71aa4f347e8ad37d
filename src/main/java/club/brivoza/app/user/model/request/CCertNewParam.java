/*
 * JSON request body carrying a channel string plus lists of moment-creation params and media
 * items; both lists default to null, so callers must set them or check for null.
 */
package club.brivoza.app.user.model.request;

import club.brivoza.app.moment.model.request.CreateMomentParam;
import club.brivoza.app.user.model.entity.SugarMedia;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.List;

public class CCertNewParam extends BaseTokenParam implements JsonParam {

    public String channel;
    public List<CreateMomentParam> moment;
    public List<SugarMedia> medias;

}
