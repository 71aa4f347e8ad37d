package club.brivoza.app.base.net;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;

public class MPApiMessageTransformer implements APICallback.ICustomMessageTransformer {

    @Override
    public void TransformErrorMessage(APIStatus status) {
        if (status.getCode() == 401) {
            status.message("你的登录已过期，请重新登录");
        }
    }
}
