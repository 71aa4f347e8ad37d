/*
 * Carries a reply to a moment or to one of its comments, sent as JSON. The moment id goes both to
 * the MomentBaseParam constructor and into this class's own momentId field. All seven values come
 * in through the constructor, whose argument order differs from the field order.
 */
package club.brivoza.app.moment.model.request;

import club.brivoza.app.moment.model.entity.VoiceComment;

import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

/**
 "comment": "回复评论支持@好友",
 "momentId": "5b0c223d96406b469a44b35b",
 "replyCommentId": "5b0c25b2fe5624ef6ea02072",
 "parentCommentId": "5b0c238fc05c78540aa31ec0"
 */
public class CreateMomentCommentParam extends MomentBaseParam implements JsonParam {

  public String comment;
  public String momentId;
  public String replyCommentId;
  public String parentCommentId;

  /**
   * Expected to match an EnumCommentType value; voiceComment is then filled for "voice" and
   * comment for "words".
   */
  public String type; // "words" | "voice"

  public VoiceComment voiceComment;
  public ArrayList<String> at;

  /**
   * Argument order is momentId, parentCommentId, replyCommentId, type, at, comment, voiceComment;
   * swapping two String arguments compiles without error.
   */
  public CreateMomentCommentParam(String momentId, String parentCommentId, String replyCommentId, String type, ArrayList<String> at, String comment, VoiceComment voiceComment) {
    super(momentId);
    this.comment = comment;
    this.momentId = momentId;
    this.replyCommentId = replyCommentId;
    this.parentCommentId = parentCommentId;
    this.type = type;
    this.voiceComment = voiceComment;
    this.at = at;
  }
}
