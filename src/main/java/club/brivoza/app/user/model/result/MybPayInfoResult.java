/*
 * Holds mybCount as a String and a list of SProductItemVO entries.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.pay.model.entity.SProductItemVO;

import java.util.ArrayList;

public class MybPayInfoResult {
    public String mybCount; 
    public ArrayList<SProductItemVO> payInfos; 
}
