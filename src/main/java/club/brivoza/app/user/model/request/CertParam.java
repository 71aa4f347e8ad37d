/*
 * JSON request body of image-URL lists, extra item entries and free text; every list starts empty
 * rather than null, so callers can append directly without null checks.
 */
package club.brivoza.app.user.model.request;

import club.brivoza.app.user.model.result.CCertItemVo;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

public class CertParam extends BaseTokenParam implements JsonParam {

    public ArrayList<String> self1Images = new ArrayList<>();
    public ArrayList<String> self2Images = new ArrayList<>();
    public ArrayList<String> self3Images = new ArrayList<>();
    public ArrayList<String> images = new ArrayList<>();
    public ArrayList<String> images2 = new ArrayList<>();
    public ArrayList<String> otherImages = new ArrayList<>();
    public ArrayList<CCertItemVo> otherItemList = new ArrayList<>();
    /**
     * otherDesc and wx have no default and stay null unless set.
     */
    public String otherDesc;
    public String wx;


}
