/*
 * Result of six named text entries, each a plain string that stays null unless set.
 */
package club.brivoza.app.config.model.result;

import com.ch.base.net.result.CommonResult;

public class GetTipsConfigResult implements CommonResult {
    public String famousSchool;
    public String faceValueOpen;
    public String faceValueOfficial;
    public String richProve;
    public String powerV;
    public String selfRefresh;
}
