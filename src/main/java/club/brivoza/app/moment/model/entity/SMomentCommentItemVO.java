/*
 * A serializable comment on a moment, with its author, the replied-to user, counts, status flags
 * and nested replies held as MomentDetailComment items. getCommentType turns the raw commentType
 * string into an EnumCommentType, and equals decides equality by id alone.
 */
package club.brivoza.app.moment.model.entity;

import android.text.TextUtils;

import club.brivoza.app.moment.model.menum.EnumCommentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SMomentCommentItemVO implements Serializable {
    public String id;
    public String momentId;
    public String parentId;
    public String comment;
    public int replyCount;
    public int praiseCount;
    public String commentType;
    public VoiceComment voiceComment;// 语音评论信息
    public boolean praised;
    public UserBrief user;
    public UserBrief repliedUser;
    public String time;
    public ArrayList<MomentDetailComment> replys;
    //删除时间
    public int delTime;
    public HashMap<String, String> atMap;
    public String replyType;
    public int level;

    public EnumCommentType getCommentType() {
        // A null or empty commentType is looked up as the empty string, so getEnum never receives
        // null from here.
        return TextUtils.isEmpty(commentType) ? EnumCommentType.getEnum("") : EnumCommentType.getEnum(commentType);
    }

    public long releaseTime;
    public boolean shutup;
    public boolean deleted;
    public boolean unfriendly;
    public boolean replied;
    public boolean _isOwner = false;

    @Override
    public boolean equals(Object obj) {
        // Two items with the same id are equal however their other fields differ; the other
        // object's id must not be null.
        return obj instanceof SMomentCommentItemVO && ((SMomentCommentItemVO) obj).id.equals(this.id);
    }
}
