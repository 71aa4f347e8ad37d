/*
 * Response wrapper for a list of certification entries, which readers check for null.
 */
package club.brivoza.app.male.model.result;

import club.brivoza.app.male.model.entity.SMaleCertificationInfoItemVO;

import java.util.ArrayList;

public class MaleCertificationInfoResult {

    public ArrayList<SMaleCertificationInfoItemVO> items;
}
