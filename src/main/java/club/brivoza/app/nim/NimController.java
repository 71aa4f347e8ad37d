/*
 * Requests the IM token by building a bare BaseTokenParam and handing it to the manager that
 * NimCreator supplies.
 */
package club.brivoza.app.nim;

import com.ch.base.net.APICallback;
import com.ch.base.net.params.BaseTokenParam;

public class NimController {

    public void getImToken(APICallback callback) {
        BaseTokenParam param = new BaseTokenParam();
        NimCreator.getNimManager().getImToken(param, callback);
    }
}
