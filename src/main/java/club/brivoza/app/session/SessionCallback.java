package club.brivoza.app.session;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;

/**
 * A session request's callback: a failure goes to handleOtherFailure, where each screen reports it its own way.
 */
public abstract class SessionCallback<T> extends ApiCallback<T> {

    @Override
    public void onFailed(APIStatus status) {
        handleOtherFailure(status);
    }

    public abstract void handleOtherFailure(APIStatus status);
}
