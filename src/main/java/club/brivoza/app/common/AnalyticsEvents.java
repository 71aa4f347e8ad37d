/*
 * Holds the custom analytics event IDs as string constants and forwards them to the Umeng
 * MobclickAgent, either as a bare event or with one string attached. Callers pass a Context plus
 * one of these IDs; the helpers add nothing else and keep no state of their own.
 */
package club.brivoza.app.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public final class AnalyticsEvents {

  /**
   * 自定义事件ID
   */
  public static String LOGON_SAVE = "logon_save";
  public static String LOGON_SAVE_BIRTH = "logon_save_birth";
  public static String LOGON_SAVE_RELATION = "logon_save_relation";
  public static String LOGON_SAVE_MINE = "logon_save_mine";
  public static String LOGON_SAVE_LIKE = "logon_save_like";
  public static String DAU_LADY = "dau_lady";
  public static String DAU_MAN = "dau_man";
  /**
   * Club events come in matching man and lady sets with the same suffixes, so a new club action
   * needs an ID in both sets.
   */
  public static String CLUB_MAN_DSC_CLICK = "club_mandsc_click";
  public static String CLUB_MAN_CLICK_LIKE = "club_manclick_like";
  public static String CLUB_MAN_CLICK_TALK = "club_manclick_talk";
  public static String CLUB_MAN_CLICK_IMG = "club_manclick_img";
  public static String CLUB_MAN_CLICK_IMG_ORI = "club_manclick_img_ori";
  public static String CLUB_MAN_CLICK_IMG_LIKE = "club_manclick_img_like";
  public static String CLUB_LADY_DSC_CLICK = "club_ladydsc_click";
  public static String CLUB_LADY_CLICK_LIKE = "club_ladyclick_like";
  public static String CLUB_LADY_CLICK_TALK = "club_ladyclick_talk";
  public static String CLUB_LADY_CLICK_IMG = "club_ladyclick_img";
  public static String CLUB_LADY_CLICK_IMG_ORI = "club_ladyclick_img_ori";
  public static String CLUB_LADY_CLICK_IMG_LIKE = "club_ladyclick_img_like";
  public static String SHOW_MAN = "show_man";
  public static String SHOW_MAN_CLICK = "show_man_click";
  public static String SHOW_LADY = "show_lady";
  public static String SHOW_LADY_CLICK = "show_lady_click";
  public static String SHOW_CITY = "show_city";
  public static String SHOW_USER = "show_user";
  public static String HOME_MAN_CLUB = "home_man_club";
  public static String HOME_MAN_SHOW = "home_man_show";
  public static String HOME_LADY_CLUB = "home_lady_club";
  public static String HOME_LADY_SHOW = "home_lady_show";

  public static String LOGON_SEX = "logon_sex";
  public static String LOGON_INFO = "logon_info";
  public static String FEMALE_VIEW_COMMENT_USER = "female_view_comment_user";
  public static String MALE_VIEW_COMMENT_USER = "male_view_comment_user";


  /**
   * Records one occurrence of the given event ID with no attributes attached.
   */
  public static void trackEvent(Context context, String event) {
    MobclickAgent.onEvent(context,event);
  }


  /**
   * Sends the event with a one-entry attribute map whose key is always "pname", so every
   * parameterised event reports its value under that same attribute; a null param goes into the
   * map as is.
   */
  public static void trackEventWithParam(Context context, String event, String param) {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("pname", param);
    MobclickAgent.onEvent(context, event, map);
  }


}
