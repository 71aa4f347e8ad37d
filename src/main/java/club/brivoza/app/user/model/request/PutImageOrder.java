package club.brivoza.app.user.model.request;

import java.util.ArrayList;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * Info: 相册图片排序
 */
public class PutImageOrder extends BaseTokenParam implements JsonParam {

    private ArrayList<String> ids;

    public ArrayList<String> getIds() {
        return ids;
    }

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }
}
