/*
 * Holds a list of SMaleCertificationInfoItemVO items; the list stays null until something assigns
 * it.
 */
package club.brivoza.app.usercenter.model.result;

import club.brivoza.app.usercenter.model.entity.SMaleCertificationInfoItemVO;

import java.util.ArrayList;

public class MaleCertificationInfoResult{

    public ArrayList<SMaleCertificationInfoItemVO> items;
}
