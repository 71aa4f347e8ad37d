/*
 * Upload response holding a hash and a key.
 */
package club.brivoza.app.user.model.result;

import com.ch.base.BaseConfig;

public class QiniuUploadResult {
    public String hash;
    public String key;

    /**
     * Prefixes the key with one of two CDN bases, chosen by whether BaseConfig.HOST_NAME contains
     * "apit".
     */
    public String getFullUrl() {
        if (!BaseConfig.HOST_NAME.contains("apit")) {
            return "http://img.cdn.example/" + key;
        } else {
            return "http://imgt.cdn.example/" + key;
        }
    }
}
