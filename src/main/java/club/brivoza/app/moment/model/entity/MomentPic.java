/*
 * Describes one picture of a moment. It mixes fields sent to the server with app-side state marked
 * ExcludeSerialized and Expose, such as the local path, selection, layout sizes, stickers and drag
 * points. A picture is built empty, from an SGFireImageItem, or as a new placeholder slot;
 * getItemType tells placeholders (2) from ordinary pictures (0). Before posting, toPost fills the
 * width and height from the file at appImgPath, and getDisplayUrl picks which remote URL to show.
 */
package club.brivoza.app.moment.model.entity;

import club.brivoza.app.moment.ui.view.DragPoint;
import club.brivoza.app.sticker.model.Addon;

import com.ch.base.net.annotation.ExcludeSerialized;
import com.ch.base.utils.glide.GlideImageLoader;
import com.google.gson.annotations.Expose;
import com.netease.nim.uikit.app.model.SGFireImageItem;

import java.util.ArrayList;
import java.util.List;

public class MomentPic implements MomentVoteInterface,Cloneable {
    public boolean fire;
    public boolean fired;
    public Number imageHeight;
    public Number imageWidth;
    public String url;
    public String miniUrl;
    public String furUrl;
    public String miniFurUrl;
    public int reviveCount;
    public boolean currentTag;
    public String md5;
    public boolean selfTag;
    public int gpuType;
    public int idx;
    @ExcludeSerialized
    public boolean tempSelfTag;
    @ExcludeSerialized
    @Expose
    public boolean _isDraft;
    @ExcludeSerialized
    @Expose
    public boolean _isMyPosted;

    @ExcludeSerialized
    @Expose
    public boolean appIsNew = false;

    //本地路径
    @Expose
    @ExcludeSerialized
    public String appImgPath;

    @Expose
    @ExcludeSerialized
    public String finalUrl;

    //是否是gif
    @Expose
    @ExcludeSerialized
    private boolean _isGif = false;

    @Expose
    @ExcludeSerialized
    public String appMomentId;

    public String gifUrl;
    //多选
    @ExcludeSerialized
    @Expose
    public boolean appSelected = false;

    //保存的ItemWidth
    @ExcludeSerialized
    @Expose
    public int _itemWidth = 0;

    //保存的ItemHeight
    @ExcludeSerialized
    @Expose
    public int _itemHeight = 0;

    @ExcludeSerialized
    @Expose
    public int appItemCount = 0;

    //当前帖子的图片宽高
    @ExcludeSerialized
    @Expose
    public int appFileWidth = 0;
    @ExcludeSerialized
    @Expose
    public int appFileHeight = 0;
    @ExcludeSerialized
    @Expose
    public String _maskColor;

    //拖动水印
    @ExcludeSerialized
    @Expose
    public List<Addon> _stickerList = new ArrayList<>();

    //帖子水印
    @ExcludeSerialized
    @Expose
    public String _stickerPic = "";

    @ExcludeSerialized
    @Expose
    public ArrayList<DragPoint> dragPoints;

    public ArrayList<MomentPicLabel> labels;

    public MomentPic() {
    }

    public MomentPic(SGFireImageItem mediaItem) {
        fire = mediaItem.fire;
        fired = mediaItem.fired;
        imageHeight = mediaItem.imageHeight;
        imageWidth = mediaItem.imageWidth;
        url = mediaItem.url;
        miniUrl = mediaItem.miniUrl;
        furUrl = mediaItem.furUrl;
        miniFurUrl = mediaItem.miniFurUrl;
        reviveCount = mediaItem.reviveCount;
        // firedColor is stored as its String.valueOf text. The gif flag, gifUrl, labels and all
        // app-side fields are not copied and keep their defaults.
        this._maskColor = String.valueOf(mediaItem.firedColor);
    }

    public MomentPic(boolean isNew) {
        this.appIsNew = isNew;
    }

    /**
     * fire takes precedence: with fire set, furUrl is returned even when _isGif is true. Otherwise
     * a GIF returns gifUrl and any other picture returns url.
     */
    public String getDisplayUrl() {
        return fire ? furUrl : _isGif ? gifUrl : url;
    }

    public boolean isGif() {
        return _isGif;
    }

    public void setIsGif(boolean pGif) {
        this._isGif = pGif;
    }

    public void toPost(){
        // The result is read as width at index 0 and height at index 1; appImgPath must point at
        // the local image file.
        Integer[] size = GlideImageLoader.INSTANCE.readImageSize(appImgPath);
        imageHeight = size[1];
        imageWidth = size[0];
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone copies field by field, so the copy shares _stickerList, labels and
            // dragPoints with the original. Because the class implements Cloneable, the catch does
            // not run and o is not left null.
            o = super.clone();
        } catch (CloneNotSupportedException ignore) {}
        return o;
    }

    @Override
    public int getItemType() {
        return appIsNew ? 2 : 0;
    }
}
