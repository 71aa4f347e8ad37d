/*
 * Token-carrying JSON request that reports one suspected value as a string.
 */
package club.brivoza.app.config.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * 圈子录屏
 */
public class BehaviorCaptureFireParam extends BaseTokenParam implements JsonParam {
    public String suspected;
}
