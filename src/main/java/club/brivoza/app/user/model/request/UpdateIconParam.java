/*
 * JSON request carrying an avatar as original, icon, video and gif strings, each null unless set.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class UpdateIconParam extends BaseTokenParam implements JsonParam {
    public String original;
    public String icon;
    public String iconVideo;
    public String iconGif;

}
