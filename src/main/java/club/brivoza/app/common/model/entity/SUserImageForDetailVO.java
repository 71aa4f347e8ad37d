/*
 * Holds one album image's URLs, fire and praise flags and its slot type in a list, and derives the
 * URL to load, the tint color and the Fire_Image_Type from them. Each URL getter walks a fixed
 * order of fields and returns the first non-empty one, or an empty string when all are empty.
 * Equality and hashing use only id, so objects with equal ids (two null ids included) match in
 * sets and lists.
 */
package club.brivoza.app.common.model.entity;

import android.graphics.Color;
import android.text.TextUtils;

import club.brivoza.app.R;

import java.io.Serializable;

public class SUserImageForDetailVO implements Serializable {

    public boolean fire; //是否已经发射
    public String furUrl;    //初始化打码图url
    public String id;
    public String thumFurUrl;   //需要显示的图打码压缩图
    public String thumUrl;  //压缩后的图片
    public String url;  // 原图
    public String initUrl; //打码图
    public boolean isCanclFire=false;
    public boolean blockOriginal;
    public boolean hasOriginalUrl;
    public boolean fired;      //已经被发射过
    public String firedColor;  //显示颜色
    public String fireCount;

    public boolean praised;     //已经点赞
    public int praiseCount;     //点赞次数
    public boolean sensitive;

    /**
     * Holds one of the USER_IMG_ constants below; 0 is the normal image slot.
     */
    public int _type = 0;
    public static final int USER_IMG_NORMAL = 0;
    public static final int USER_IMG_ADD = 1;
    public static final int USER_IMG_MORE = 2;
    public static final int USER_IMG_HIDE = 3;
    public static final int USER_IMG_NULL = 4;
    public String _typeText = "";

    /**
     * Copies only these eight fields; fired, firedColor, fireCount, praiseCount, sensitive, _type
     * and the other flags keep their current values.
     */
    public void update(SUserImageForDetailVO other) {
        this.fire = other.fire;
        this.furUrl = other.furUrl;
        this.id = other.id;
        this.thumFurUrl = other.thumFurUrl;
        this.thumUrl = other.thumUrl;
        this.url = other.url;
        this.initUrl = other.initUrl;
        this.praised = other.praised;
    }

    /**
     * Tries masked thumbnail, masked image, thumbnail, then original; with only thumUrl and url
     * set it returns thumUrl.
     */
    public String getShowUrl() {
        String result = "";
        if (!TextUtils.isEmpty(thumFurUrl)) {
            result = thumFurUrl;
        } else if (!TextUtils.isEmpty(furUrl)) {
            result = furUrl;
        } else if (!TextUtils.isEmpty(thumUrl)) {
            result = thumUrl;
        } else if (!TextUtils.isEmpty(url)) {
            result = url;
        }
        return result;
    }

    public String getThumUrl() {
        String result = "";
        if (!TextUtils.isEmpty(thumFurUrl)) {
            result = thumFurUrl;
        } else if (!TextUtils.isEmpty(thumUrl)) {
            result = thumUrl;
        }
        return result;
    }

    public String getUrl() {
        String result = "";
        if (!TextUtils.isEmpty(furUrl)) {
            result = furUrl;
        } else if (!TextUtils.isEmpty(url)) {
            result = url;
        }
        return result;
    }

    /**
     * Chooses by hasOriginalUrl alone with no fallback, so the result can be null or empty.
     */
    public String getDisplayUrl() {
        return hasOriginalUrl ? furUrl : url;
    }

    public boolean hasFurImage() {
        return !TextUtils.isEmpty(furUrl);
    }

    public boolean hasInitImage() {
        return !TextUtils.isEmpty(initUrl);
    }

    /**
     * A fired image returns the color resource id. Otherwise firedColor is read as a decimal
     * number and written as eight hex digits, so "4294901760" becomes #ffff0000, opaque red; null,
     * non-numeric, negative or too-large input falls to the fixed color in the catch.
     */
    public int getFireColor() {
        if (fired) {
            return R.color.album_mask_color_fired;
        }
        try {

            return Color.parseColor("#" + String.format("%08x", Long.parseLong(firedColor)));
        } catch (Exception error) {
            return Color.parseColor("#A8D6AC56");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SUserImageForDetailVO) {
            return TextUtils.equals(((SUserImageForDetailVO) obj).id, id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * fire with initUrl set gives FIRE_MASK_IMAGE and without it FIRE_IMAGE; otherwise
     * hasOriginalUrl picks ORIGIN_MASK_IMAGE or ORIGIN_IMAGE.
     */
    public Fire_Image_Type getImageType(){
        if(fire){
            if(hasInitImage()){
                return Fire_Image_Type.FIRE_MASK_IMAGE;
            }else {
                return Fire_Image_Type.FIRE_IMAGE;
            }
        }else {
            if(hasOriginalUrl){
                return Fire_Image_Type.ORIGIN_MASK_IMAGE;
            }else {
                return Fire_Image_Type.ORIGIN_IMAGE;
            }
        }
    }
}
