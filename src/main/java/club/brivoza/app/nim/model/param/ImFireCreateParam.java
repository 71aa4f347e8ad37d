/*
 * BaseTokenParam and JsonParam; imageWidth, imageHeight and allowUserCount are boxed and start
 * null, unlike the int type.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class ImFireCreateParam extends BaseTokenParam implements JsonParam {
    public int type;
    public String url;
    public Double imageWidth;
    public Double imageHeight;
    public String sessionId;
    public Integer allowUserCount;
}
