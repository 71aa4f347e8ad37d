package club.brivoza.app.config.model.result;

import com.ch.base.net.result.CommonResult;

/**
 * The digest of the server's current config (/api/config/md5), compared with the md5 of the cached SConfigVO.
 */
public class SConfigMd5VO implements CommonResult {
    private String md5;

    public String getMd5() {
        return md5;
    }
}
