/*
 * Serializable topic record with an id, name, icon and recommended flag, plus a subInfo line that
 * defaults to fixed placeholder text.
 */
package com.netease.nim.uikit.app.model.entity;

import java.io.Serializable;

public class MomentTopicEntity implements Serializable {
    public String id;
    public String name;
    public String subInfo="这个话题的显摆很有趣";
    public String icon;
    public boolean cmsRecommend;


}
