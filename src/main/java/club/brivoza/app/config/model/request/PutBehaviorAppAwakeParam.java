package club.brivoza.app.config.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * App启动
 */
public class PutBehaviorAppAwakeParam extends BaseTokenParam implements JsonParam {
}
