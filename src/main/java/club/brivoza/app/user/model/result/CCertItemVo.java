/*
 * One certification item: image and video locations, a type string, and image dimensions kept as
 * Number so any numeric type fits.
 */
package club.brivoza.app.user.model.result;

import com.ch.base.net.result.CommonResult;

public class CCertItemVo implements CommonResult {
    public String imageUrl;
    public String videoUrl;
    public String videoPath;
    public String type;
    public Number imageWidth;
    public Number imageHeight;
}
