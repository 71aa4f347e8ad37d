/*
 * Deprecated certification response that groups image URL lists by category alongside contact
 * fields, failure reasons and a list of other items. Its one method treats any positive
 * nextApplyDayCount as a failed certification.
 */
package club.brivoza.app.user.model.result;

import java.util.ArrayList;

@Deprecated
public class CertResult {
    public String code; 
    public String wx; 
    public String wxclient; 
    public String otherDesc; 
    public ArrayList<String> failReasons; 
    public ArrayList<String> images; 
    public ArrayList<String> certs16Images; 
    public ArrayList<String> certs2Images; 
    public ArrayList<String> certs4Images; 
    public ArrayList<String> certs8Images; 
    public ArrayList<String> self1Images; 
    public ArrayList<String> self3Images; 
    public ArrayList<String> self2Images; 
    public ArrayList<String> images2; 
    public ArrayList<String> otherImages; 
    public int certs1;
    public int nextApplyDayCount ; 
    public ArrayList<CCertItemVo> otherItemList;

    /**
     * Zero or negative counts mean not failed, while a count of 3, for example, returns true.
     */
    public boolean isCertFailed(){
        return nextApplyDayCount > 0;
    }
}
