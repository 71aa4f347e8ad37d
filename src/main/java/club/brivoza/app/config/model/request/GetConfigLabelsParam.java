package club.brivoza.app.config.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 * Query of /api/config/labels: which label set, the anti-pollution key and the page of hot labels.
 */
public class GetConfigLabelsParam extends BaseTokenParam {
    public String configKey;
    public String antiPollution;
    public int hotRecommend;

    public GetConfigLabelsParam(String configKey, String antiPollution, int hotRecommend) {
        this.configKey = configKey;
        this.antiPollution = antiPollution;
        this.hotRecommend = hotRecommend;
    }
}
