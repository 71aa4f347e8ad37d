/*
 * An empty request parameter type; everything it carries comes from BaseTokenParam.
 */
package club.brivoza.app.base.net;

import com.ch.base.net.params.BaseTokenParam;

public class GetOffsetParam extends BaseTokenParam {
}
