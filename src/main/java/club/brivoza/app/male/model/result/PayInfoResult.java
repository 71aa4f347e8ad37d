/*
 * Response wrapper for a list of purchasable product items.
 */
package club.brivoza.app.male.model.result;

import club.brivoza.app.pay.model.entity.SProductItemVO;

import java.util.ArrayList;

public class PayInfoResult {

    public ArrayList<SProductItemVO> payInfos;
}
