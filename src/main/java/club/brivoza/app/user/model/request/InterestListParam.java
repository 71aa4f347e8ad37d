/*
 * Interest-list request with order, tab and time values, plus fansCert, which defaults to null.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class InterestListParam extends BaseTokenParam {
    public String listOrder; //列表顺序
    public String interestTab;
    public Object fansCert = null;
    public long time;
}
