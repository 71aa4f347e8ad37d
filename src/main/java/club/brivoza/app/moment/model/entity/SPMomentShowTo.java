/*
 * Stores who a moment is shown to or hidden from, and turns that choice into a display label in
 * getShowTo. The chosen mode, the group flags and labelMap are read together to build that label.
 * OPEN, or any mode without its own case, keeps the default 公开.
 */
package club.brivoza.app.moment.model.entity;

import club.brivoza.app.moment.ui.activity.MomentShowToActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SPMomentShowTo implements Serializable {

    /**
     * Chooses the branch in getShowTo: SHOW_TO lists the audience, and HIDE_TO lists it behind a
     * 除去 prefix.
     */
    public MomentShowToActivity.SelectOption selectOption = MomentShowToActivity.SelectOption.OPEN;

    public boolean forContacts = false;
    public boolean forStealth = true;
    public boolean forMale = false;
    public boolean forFemale = false;
    public boolean forInvisible = false;
    public boolean forNoCerts = false;


    /**
     * Insertion order is kept because the values appear in the label in that order.
     */
    public LinkedHashMap<String, String> labelMap = new LinkedHashMap<String, String>();

    /**
     * Each selected label or group overwrites tips, so a lone entry shows by itself, and a lone
     * group shows its longer phrase with a leading space. For example, SHOW_TO with only forFemale
     * gives " 所有女士用户". With two or more entries, each short label is appended after a space. For
     * example, HIDE_TO with forMale and forNoCerts builds " 男士 未认证" and returns "除去 男士 未认证".
     */
    public String getShowTo() {
        String tips = "公开";

        Iterator iterators = labelMap.entrySet().iterator();

        ArrayList<String> arrayList = new ArrayList<>();

        switch (selectOption) {
            case SHOW_TO:
               while(iterators.hasNext()){
                    Map.Entry entry = (Map.Entry) iterators.next();
                    arrayList.add((String) entry.getValue());
                    tips = (String) entry.getValue();

                }
                if(forContacts){
                    tips = " 手机通讯录的好友";
                    arrayList.add("通讯录");
                }
                if(forMale){
                    tips = " 所有男士用户";
                    arrayList.add("男士");
                }
                if(forFemale){
                    tips = " 所有女士用户";
                    arrayList.add("女士");
                }
                if(forInvisible){
                    tips = " 指定用户";
                    arrayList.add("指定ID");
                }

                if(arrayList.size() > 1){
                    tips = "";
                    for (Iterator iter = arrayList.iterator(); iter.hasNext();) {
                        tips = tips + " " + (String) iter.next();
                    }
                }
                break;
            // Unlike SHOW_TO, this branch also counts forNoCerts. The prefix is added after
            // joining, so it covers both single and multiple entries.
            case HIDE_TO:
                while(iterators.hasNext()){
                    Map.Entry entry = (Map.Entry) iterators.next();
                    arrayList.add((String) entry.getValue());
                    tips = (String) entry.getValue();
                }
                if(forContacts){
                    tips = " 手机通讯录的好友";
                    arrayList.add("通讯录");
                }
                if(forMale){
                    tips = " 所有男士用户";
                    arrayList.add("男士");
                }
                if(forFemale){
                    tips = " 所有女士用户";
                    arrayList.add("女士");
                }
                if(forInvisible){
                    tips = " 指定用户";
                    arrayList.add("指定ID");
                }
                if(forNoCerts){
                    tips = " 未认证的用户";
                    arrayList.add("未认证");
                }
                if(arrayList.size() > 1){
                    tips = "";
                    for (Iterator iter = arrayList.iterator(); iter.hasNext();) {
                        tips = tips + " " + (String) iter.next();
                    }
                }
                tips = "除去" + tips;
                break;
            default:
                break;
        }

        return tips;
    }

}
