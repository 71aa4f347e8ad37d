/*
 * Holds one picture or video slot for a create or upload screen: a source url, optional furUrl and
 * initUrl alternatives, a measured size, flags and a certification item. The display and initial
 * url lookups both fall back to url when their alternative is empty or the literal text "null".
 */
package club.brivoza.app.user.model.entity;

import android.text.TextUtils;

import club.brivoza.app.user.model.result.CCertItemVo;

import com.ch.base.utils.glide.GlideImageLoader;

import java.io.Serializable;

public class CCreatePicItem implements Serializable {
    public String url;
    public String furUrl;
    public String initUrl;
    public double imageWidth;
    public double imageHeight;
    public boolean currentTag;
    public boolean fire;

    public String type;
    public String videoLength;
    public String videoUrl;


    public CCertItemVo cCertItemVo;

    public CCreatePicItem() {

    }

    /**
     * Returns false when url is null, so two null urls do not count as the same.
     */
    public boolean isSame() {
        return url != null ? url.equals(furUrl) : false;
    }

    public String getDispalyUrl() {
        if (!TextUtils.isEmpty(furUrl) && !"null".equals(furUrl))
            return furUrl;
        else {
            return url;
        }
    }

    public String getInitUrl() {
        if (!TextUtils.isEmpty(initUrl) && !"null".equals(initUrl))
            return initUrl;
        else {
            return url;
        }
    }

    /**
     * The loader's array is read as element 0 for width and element 1 for height.
     */
    public void prepareImageSize(String uri) {
        Integer[] integers = GlideImageLoader.INSTANCE.readImageSize(uri);
        imageHeight = integers[1];
        imageWidth = integers[0];
    }
}
