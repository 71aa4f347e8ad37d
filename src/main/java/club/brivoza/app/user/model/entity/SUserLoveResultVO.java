/*
 * Serializable love-test comparison between the current user and a target, holding the match
 * degree and description, each side's icon, name and love point, and the target's gender.
 */
package club.brivoza.app.user.model.entity;

import com.netease.nim.uikit.app.model.EnumUserGender;

import java.io.Serializable;

public class SUserLoveResultVO implements Serializable {

    public String id;
    /**
     * Degree is kept as text, not as a number.
     */
    public String matchDegree;
    public String matchDesc;
    public String myIcon;
    public String myLovePointDesc;
    public String myLovePointName;
    public boolean myLoveTested;
    public String myNickName;
    public EnumUserGender targetGender;
    public String targetIcon;
    public String targetId;
    public String targetLovePointDesc;
    public String targetLovePointName;
    public String targetNickName;
}
