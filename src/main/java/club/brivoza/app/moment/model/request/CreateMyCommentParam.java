/*
 * JSON comment body with no constructor, so callers set fields directly; here the at list holds
 * Integers, not the Strings used in CreateMomentCommentParam.
 */
package club.brivoza.app.moment.model.request;

import club.brivoza.app.moment.model.entity.VoiceComment;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

public class CreateMyCommentParam extends BaseTokenParam implements JsonParam {

  public ArrayList<Integer> at;

  public String comment;
  public String momentId;

  public String type; // "words" | "voice"
  public VoiceComment voiceComment;
}
