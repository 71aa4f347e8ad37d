/*
 * BaseTokenParam pairing an id string with an integer offset.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

public class GetFireListParam extends BaseTokenParam {
    public String id;
    public int offset;
}
