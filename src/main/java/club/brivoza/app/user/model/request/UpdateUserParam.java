/*
 * Serializable JSON request body holding profile fields to edit, with isEmpty telling whether any
 * of the core fields was set.
 */
package club.brivoza.app.user.model.request;

import club.brivoza.app.district.model.City;
import club.brivoza.app.user.model.entity.CUpdateFemaleVO;
import club.brivoza.app.usercenter.model.entity.UserSchool;

import com.ch.base.net.annotation.ExcludeParam;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateUserParam extends BaseTokenParam implements JsonParam, Serializable {

    public String nickName;
    public String birthday;
    public String career;

    public String emotionStatus;
    public CUpdateFemaleVO female;
    public String height;
    public String weight;
    public City city;
    public String activeLocation;  //用户输入的地址，非必传
    public ArrayList<City> cities;
    public String mindRelation;  //心理关系
    public ArrayList<String> labels;  //关于我的标签
    public ArrayList<String> wantLabels;  //期待认识的人
    public String privacyStatus;
    public String wx;
    public String icon;
    public UserSchool school2 = new UserSchool();
    public String school;
    public String gender;

    @ExcludeParam
    public String dv;


    /**
     * True only when every listed field is null and cities is null or empty; privacyStatus, wx,
     * icon, school, school2, gender and dv are not checked, so a request that sets only gender
     * still reports empty.
     */
    public boolean isEmpty() {
        return nickName == null && birthday == null && career == null
                && city == null && emotionStatus == null && female == null
                && height == null && weight == null && labels == null
                && wantLabels == null && mindRelation == null
                && (cities == null || cities.isEmpty())
                && activeLocation == null;
    }
}
