/*
 * Result listing receipts for one photo, plus its URL and an int image ID, which requests carry as
 * a string.
 */
package club.brivoza.app.pay.model.result;

import club.brivoza.app.pay.model.entity.SCostMybGetReceiptForViewPhotoVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

/**
 * 查看图片小票实体
 *
 */

public class ViewPhotoReceiptResult implements CommonResult {

    public ArrayList<SCostMybGetReceiptForViewPhotoVO> viewPhotoReceipts;
    public String photoUrl;
    public int imageId;
}
