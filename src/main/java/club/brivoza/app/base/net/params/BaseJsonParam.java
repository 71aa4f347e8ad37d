/*
 * A token-carrying request parameter marked as JsonParam, adding no fields of its own.
 */
package club.brivoza.app.base.net.params;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class BaseJsonParam extends BaseTokenParam implements JsonParam {
}
