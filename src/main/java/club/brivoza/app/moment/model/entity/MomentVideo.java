/*
 * A video attachment of a moment, with thumbnail, URL, dimensions, fire flags and revive count. It
 * reports item type 1, beside MomentPic's 0 and 2, and _videoMd5 is excluded from serialization.
 */
package club.brivoza.app.moment.model.entity;

import com.ch.base.net.annotation.ExcludeSerialized;

public class MomentVideo implements MomentVoteInterface {
    public String thumb;
    public String url;
    public Number imageHeight;
    public Number imageWidth;
    public boolean fire;
    public boolean fired;
    public String miniUrl;
    public int reviveCount;
    public boolean currentTag;
    @ExcludeSerialized
    public String _videoMd5;

    @Override
    public int getItemType() {
        return 1;
    }
}
