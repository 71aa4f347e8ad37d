/*
 * Token list query whose time, order and momentAliasSelector are all set by the caller.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class SelfMomentListParam extends BaseTokenParam {

  public long time;
  public String order;
  public String momentAliasSelector;
}
