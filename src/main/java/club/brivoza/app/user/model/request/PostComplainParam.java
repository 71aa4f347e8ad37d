package club.brivoza.app.user.model.request;

import java.util.ArrayList;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * Info: 举报用户（可带动态、评论或聊天室），附截图和说明
 */
public class PostComplainParam extends BaseTokenParam implements JsonParam {

    public String userId;
    public String momentId;
    public String commentId;
    public String sessionId;
    public String desc;

    private String type;
    private ArrayList<String> images;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
