package club.brivoza.app.user.model.request;

import java.util.ArrayList;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * Info: 上传相册图片（已上传到存储的地址）
 */
public class CreatePicParam extends BaseTokenParam implements JsonParam {

    public ArrayList<String> urls = new ArrayList<>();

    public void addUrl(String url) {
        urls.add(url);
    }
}
