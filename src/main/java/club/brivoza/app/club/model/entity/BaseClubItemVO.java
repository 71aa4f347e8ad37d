/*
 * Holds one club user as a list row, with profile fields, privacy flags and a certification bit
 * mask. Helper methods turn the raw fields into display text: the certification checks, the
 * discovery line, the joined city list and the shown name, which prefers a memo from the user
 * module over the nickname. Identity rests on id, which hashCode uses.
 */
package club.brivoza.app.club.model.entity;

import android.text.TextUtils;

import club.brivoza.app.user.UserModule;

import java.util.ArrayList;
import java.util.Iterator;

public class BaseClubItemVO {

    public String id;
    private String nickName;

    public String age;
    public String icon;
    public String gender;
    public String city;
    public ArrayList<String> cities;
    public int applyState;
    public ArrayList<String> labels;
    public ArrayList<String> wantLabels;
    public String certMode;
    public String constellation;
    public String height;
    public String emotionStatus;
    public String interestStatus;
    public String distance;
    public String interestOperationDetail;
    public boolean locationPirvacy;
    public boolean viewPrivacy;

    /**
     * The certifications held, one bit each: 1 verified, 2 wealth, 4 looks, 8 education, 16 quality.
     */
    public int certs;

    /**
     * Each isCertN tests only the bit of value N in certs; for example, certs 5 (binary 101) makes
     * isCert1 and isCert4 true and the other three false.
     */
    public boolean isCert1() {
        return (certs & 1) != 0;
    }

    public boolean isCert2() {
        return (certs & 2) != 0;
    }

    public boolean isCert4() {
        return (certs & 4) != 0;
    }

    public boolean isCert8() {
        return (certs & 8) != 0;
    }

    public boolean isCert16() {
        return (certs & 16) != 0;
    }

    public boolean isRealCert() {
        return "real_cert".equals(certMode);
    }

    public boolean isSugarCert() {
        return "sugar_cert".equals(certMode);
    }

    private boolean newTag = false;

    public boolean isNewTag() {
        return newTag;
    }

    public String getDistance() {
        return distance;
    }

    public boolean isFemale() {
        return "female".equalsIgnoreCase(gender);
    }

    public long beInterestedTime = 0;


    /**
     * Joins age, constellation and emotion status with " | ", putting "-" in place of any empty or
     * null field; for example, age "25", no constellation and status "single" give "25 | - |
     * single".
     */
    public String getDiscoveryInfo() {
        StringBuilder sb = new StringBuilder();

        sb.append(TextUtils.isEmpty(age) ? "" + "-" : "" + age).append(" | ");

        sb.append(TextUtils.isEmpty(constellation) ? "" + "-" : constellation).append(" | ");

        sb.append(TextUtils.isEmpty(emotionStatus) ? "" + "-" : emotionStatus);

        return sb.toString();
    }

    /**
     * Appends each city followed by the separator 、 and then drops the trailing one: ["A","B"]
     * builds "A、B、" and returns "A、B", while an empty list returns "".
     */
    public String getCitiesString() {
        Iterator<String> iterator = cities.iterator();
        String strCity = "";
        while (iterator.hasNext()) {
            strCity = strCity + iterator.next() + "、";
        }

        if (!TextUtils.isEmpty(strCity)) {
            strCity = strCity.substring(0, strCity.length() - 1);
        }
        return strCity;
    }

    @Override
    public boolean equals(Object obj) {
        BaseClubItemVO vo = (BaseClubItemVO) obj;
        if (vo != null) {
            return vo.id.equals(this.id);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Hashes on id alone, and a null id gives 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Looks up a memo keyed by the id as a string, so a null id is looked up as "null"; an empty
     * or null memo falls back to the nickname.
     */
    public String getShowName() {
        String name = UserModule.sharedController().getMemo(String.valueOf(id));
        return TextUtils.isEmpty(name) ? getNickName() : name;
    }

    private float appDistance = -1;

    /**
     * Never returns null: an unset nickName reads as "".
     */
    public String getNickName() {
        return nickName == null ? "" : nickName;
    }
}
