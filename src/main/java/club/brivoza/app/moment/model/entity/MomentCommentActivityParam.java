/*
 * A serializable set of arguments for commenting on a moment or on one of its comments. The two
 * constructors that take an SAliasVO store it in myAlias and derive _alias from its name. The two
 * that take a boolean store that flag directly and leave myAlias, fromType and momentTabName at
 * their defaults. The constructors without a level fix it at COMMENT_MOMENT; the others take it
 * from the caller, along with the parent and reply comment ids.
 */
package club.brivoza.app.moment.model.entity;

import android.text.TextUtils;

import club.brivoza.app.config.model.entity.EnumMomentCommentStatus;

import java.io.Serializable;

public class MomentCommentActivityParam implements Serializable {
    public int fromType;
    public String momentTabName;
    public String momentId;
    public String parentCommentId;
    public String replyCommentId;
    public boolean isMomentOwner;
    public UserBrief _commentUser;
    public EnumMomentCommentStatus _commentStatus;
    public boolean _alias; // 评论别名
    public SAliasVO myAlias;

    /**
     * This is only the field default. A level-taking constructor overwrites it, and passing a null
     * level leaves _commentLevel null.
     */
    public EnumCommentLevel _commentLevel = EnumCommentLevel.COMMENT_MOMENT;

    /**
     * 评论动态时
     */
    public MomentCommentActivityParam(int fromType, String momentTabName,
                                      String momentId, boolean isMomentOwner, UserBrief user, EnumMomentCommentStatus status, SAliasVO alias) {
        this._commentLevel = EnumCommentLevel.COMMENT_MOMENT;
        this.fromType = fromType;
        this.momentTabName = momentTabName;
        this.momentId = momentId;
        this.isMomentOwner = isMomentOwner;
        this._commentUser = user;
        this._commentStatus = status;
        this.myAlias = alias;
        // _alias is true only when there is an alias with a non-empty name. An SAliasVO with an
        // empty name gives false, although myAlias still holds it.
        _alias = myAlias != null && !TextUtils.isEmpty(myAlias.name);
    }

    /**
     * 评论部分动态内容时
     */
    public MomentCommentActivityParam(int fromType, String momentTabName,
                                      EnumCommentLevel level, String momentId, String parentCommentId, String replyCommentId, boolean isMomentOwner, UserBrief user, EnumMomentCommentStatus status, SAliasVO alias) {
        this._commentLevel = level;
        this.fromType = fromType;
        this.momentTabName = momentTabName;
        this.momentId = momentId;
        this.parentCommentId = parentCommentId;
        this.replyCommentId = replyCommentId;
        this.isMomentOwner = isMomentOwner;
        this._commentUser = user;
        this._commentStatus = status;
        this.myAlias = alias;
        this._alias = myAlias != null && !TextUtils.isEmpty(myAlias.name);
    }

    /**
     * 评论动态时, from a list or detail screen: alias tells whether the viewer comments under an
     * alias.
     */
    public MomentCommentActivityParam(String momentId, boolean isMomentOwner, EnumMomentCommentStatus status, boolean alias) {
        // fromType stays 0, and momentTabName, myAlias and _commentUser stay null, so code that
        // reads them must accept these defaults.
        this._commentLevel = EnumCommentLevel.COMMENT_MOMENT;
        this.momentId = momentId;
        this.isMomentOwner = isMomentOwner;
        this._commentStatus = status;
        this._alias = alias;
    }

    /**
     * 评论部分动态内容时, from a list or detail screen.
     */
    public MomentCommentActivityParam(EnumCommentLevel level, String momentId, String parentCommentId, String replyCommentId, boolean isMomentOwner, UserBrief user, EnumMomentCommentStatus status, boolean alias) {
        // Like the SAliasVO constructor at a chosen level, but without fromType, momentTabName or
        // myAlias; the caller decides _alias.
        this._commentLevel = level;
        this.momentId = momentId;
        this.parentCommentId = parentCommentId;
        this.replyCommentId = replyCommentId;
        this.isMomentOwner = isMomentOwner;
        this._commentUser = user;
        this._commentStatus = status;
        this._alias = alias;
    }
}
