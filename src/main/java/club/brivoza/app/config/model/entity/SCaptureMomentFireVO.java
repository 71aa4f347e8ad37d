/*
 * Result holding dialog texts (title, message, confirm button) and a flag saying whether the
 * moment capture is denied.
 */
package club.brivoza.app.config.model.entity;

import com.ch.base.net.result.CommonResult;

/**
 * 圈子碎片截屏
 */
public class SCaptureMomentFireVO implements CommonResult {
    public String title;
    public String msg;
    public String confirmBtn;
    public boolean momentFireDenied;
}
