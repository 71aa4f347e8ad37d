/*
 * One receipt entry returned by the server: receipt name, its type and a photo URL.
 */
package club.brivoza.app.pay.model.entity;

import com.ch.base.net.result.CommonResult;

/**
 * 用户消费收据
 *
 */

public class SCostMybGetReceiptForViewPhotoVO implements CommonResult {
    public String receipt;//小票名字
    public String receiptType;
    public String photoUrl;
}
