/*
 * Common result holding the products offered for payment as SProductItemVO entries; the list is
 * null until set.
 */
package club.brivoza.app.usercenter.model.result;

import club.brivoza.app.pay.model.entity.SProductItemVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class PayInfoResult implements CommonResult {

    public ArrayList<SProductItemVO> payInfos;
}
