/*
 * Wraps an IM image message so the preview library can show it. It holds the message, the screen
 * bounds of the source view and a url taken from the attachment's local path when built. As a
 * Parcelable it can be passed to the preview activity; writeToParcel and the Parcel constructor
 * must keep the same field order: message as Serializable, then bounds, then url.
 */
package com.netease.nim.uikit.support.photo.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.previewlibrary.enitity.IThumbViewInfo;

public class SGNimImageEntity implements IThumbViewInfo {
    private IMMessage imMessage;
    private Rect mBounds; //imageView在屏幕中的位置信息（用于实现图片点击的位置作为动画启动的起点）
    private String url;   //图片加载地址

    public SGNimImageEntity(IMMessage message) {
        this.imMessage = message;
        // The url is read once here, so a path that appears after a later download is not
        // reflected; the cast requires an image attachment.
        this.url = ((ImageAttachment) imMessage.getAttachment()).getPath();
    }

    public IMMessage getImMessage() {
        return imMessage;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }

    public void setBounds(Rect bounds) {
        mBounds = bounds;
    }

    @Override
    public String getVideoUrl() {
        // No video url is ever supplied, so each entity describes a still image.
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The message is written with writeSerializable, so the runtime message object must be
        // Serializable or writing fails.
        dest.writeSerializable(this.imMessage);
        dest.writeParcelable(this.mBounds, flags);
        dest.writeString(this.url);
    }

    protected SGNimImageEntity(Parcel in) {
        this.imMessage = (IMMessage) in.readSerializable();
        this.mBounds = in.readParcelable(Rect.class.getClassLoader());
        this.url = in.readString();
    }

    public static final Parcelable.Creator<SGNimImageEntity> CREATOR = new Parcelable.Creator<SGNimImageEntity>() {
        @Override
        public SGNimImageEntity createFromParcel(Parcel source) {
            return new SGNimImageEntity(source);
        }

        @Override
        public SGNimImageEntity[] newArray(int size) {
            return new SGNimImageEntity[size];
        }
    };
}
