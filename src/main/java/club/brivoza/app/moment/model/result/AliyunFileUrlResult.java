/*
 * Carries two public strings, Content_MD5 and finalUrl, as a network result.
 */
package club.brivoza.app.moment.model.result;

import com.ch.base.net.result.CommonResult;

public class AliyunFileUrlResult implements CommonResult {
    public String Content_MD5; //Content_MD5
    public String finalUrl;
}
