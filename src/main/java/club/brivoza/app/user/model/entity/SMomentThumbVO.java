/*
 * Holds a moment type and a thumbnail url.
 */
package club.brivoza.app.user.model.entity;

import java.io.Serializable;

/**
 * 查看了你的照片 缩略图
 */
public class SMomentThumbVO implements Serializable {

    public String momentType;
    public String url;
}
