/*
 * Copies the visibility flags of an SPMomentShowTo into renamed fields and uses the select
 * option's enum value as visibility. From the label map it keeps only the keys, as labelIds.
 */
package club.brivoza.app.moment.model.entity;

import java.util.ArrayList;
import java.util.Map;

public class CNoSeeSettingVO {
    public boolean allFemale;
    public boolean allMale;
    public boolean contact;
    public boolean inVisible;
    public boolean privacy;
    public boolean noCerts;
    public String visibility;
    public ArrayList<String> labelIds;

    public CNoSeeSettingVO(SPMomentShowTo data) {
        allFemale = data.forFemale;
        allMale = data.forMale;
        contact = data.forContacts;
        inVisible = data.forInvisible;
        privacy = data.forStealth;
        noCerts = data.forNoCerts;
        visibility = data.selectOption.getEnumValue();
        // labelIds stays null, not an empty list, when the source map is null or empty.
        if(data.labelMap != null && !data.labelMap.isEmpty()) {
            labelIds = new ArrayList<>();
            for (Map.Entry<String, String> e : data.labelMap.entrySet()) {
                labelIds.add(e.getKey());
            }
        }
    }
}
