/*
 * Token search request whose searchSelector picks one of five search kinds.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class MomentUserSearchParam extends BaseTokenParam {

  /**
   * Constant names are lowercase with underscores; they stay lowercase wherever their names are
   * used as text.
   */
  public enum SearchSelector {
    moment_no_see,
    moment_at,
    moment_share,
    user_label_add,
    team_invite
  }

  public String key;                        // 搜索关键词
  public int offset;
  public SearchSelector searchSelector;     // 搜索类型
}
