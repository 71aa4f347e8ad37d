/*
 * Result holding upload parameters: a list of OssParam entries, the upload domain, the file
 * parameter name and the final URL.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.OssParam;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class OssParamsResult implements CommonResult {
    public String finalUrl; // final url
    public ArrayList<OssParam> params;
    public String uploadDomain;
    public String fileParamsName;
}
