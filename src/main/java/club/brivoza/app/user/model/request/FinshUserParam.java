/*
 * JSON request that carries only a gender value and has an explicit no-argument constructor.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class FinshUserParam extends BaseTokenParam implements JsonParam {
    public String gender;

    public FinshUserParam() {

    }
}
