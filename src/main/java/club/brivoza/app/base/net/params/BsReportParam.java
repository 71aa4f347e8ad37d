/*
 * A token-carrying JsonParam request that adds two string fields, url and estr.
 */
package club.brivoza.app.base.net.params;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class BsReportParam extends BaseTokenParam implements JsonParam {
    public String url;
    public String estr;
}
