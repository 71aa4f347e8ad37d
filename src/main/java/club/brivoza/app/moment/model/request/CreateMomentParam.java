package club.brivoza.app.moment.model.request;

import club.brivoza.app.moment.model.entity.CNoSeeSettingVO;
import club.brivoza.app.moment.model.entity.MomentCreateAliasVO;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.entity.MomentVideo;
import club.brivoza.app.moment.model.entity.MomentVoice;
import club.brivoza.app.moment.model.entity.MomentVote;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.moment.model.entity.SPMomentShowTo;
import club.brivoza.app.moment.model.entity.UserBrief;

import com.ch.base.net.annotation.ExcludeSerialized;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 momentType: "pics" | "words" | "video" | "teamShare" | "voice" | "certVote"
 locGeo?: 经纬度
 pics?: ArrayList<MomentPic>,      // momentType 为 pics 填充
 video?: MomentVideo,              // momentType 为 video 填充
 shareTeamId?: string              // momentType 为 teamShare 填充
 voices?: MomentVoice[]            // momentType 为 voice 填充

 desc?: string,                    // 正文内容
 loc?: string,                     // 位置信息
 coordinateOff: boolean,           // 标记是否不显示位置信息，默认 false 显示
 anonymous: boolean,               // 动态匿名性设置，默认 false 实名
 coteries? : string[]
 at?: string[],

 vote?: MomentVote,                // 票选动态
 commentStatus?: string,           // 动态局部关闭评论
 */
public class CreateMomentParam extends BaseTokenParam implements JsonParam {

  /**
   * Use EnumMomentType.getValue(). Only the content field matching the type is meant to be filled
   * (pics, video, shareTeamId, voices or vote).
   */
  public String momentType;
  public String loc;
  public String desc;

  /**
   * Defaults to true, so a moment allows this unless the caller clears it.
   */
  public boolean canChatMaster = true; // 是否允许团长找我聊聊

  public ArrayList<Number> locGeo;
  public ArrayList<MomentPic> pics;
  public MomentVideo video;
  public String shareTeamId;
  public ArrayList<MomentVoice> voices;

  public MomentCreateAliasVO createAlias;  // 动态马甲昵称

  /**
   * inAlias and myPrivate both default to false.
   */
  public boolean inAlias = false;          // 动态自动加入场景发布
  public boolean myPrivate = false;               // 贴圈朋友可见

  public ArrayList<String> at;
  public ArrayList<String> coteries;                           // 贴圈列表
  public boolean coordinateOff;                          // 隐藏位置
  public boolean anonymous;                              // 动态匿名性设置，默认 false 实名
  /**
   * This is a String here, while MomentListParam.province is a long.
   */
  public String province;

  public String commentStatus;                           // 动态局部关闭评论
  public MomentVote vote;                                // 票选动态

  public CNoSeeSettingVO openMode;                      // 可见范围设置

  @ExcludeSerialized
  @Expose
  public ArrayList<UserBrief> _atList;

  @ExcludeSerialized
  @Expose
  public ArrayList<SMomentTabVO> _selCoterie;

  @ExcludeSerialized
  @Expose
  public SPMomentShowTo _showTo;
}
