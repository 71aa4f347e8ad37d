/*
 * Plain data holder for one female user's profile, with public fields set and read directly by
 * callers. It carries identity and location, certification level, relationship text, two Myb
 * integers, body and background attributes, contact fields, three string label lists and a picture
 * list.
 */
package club.brivoza.app.male.model.entity;

import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.district.model.City;

import java.util.ArrayList;

public class SFemaleDetailVO {

    public int id;
    public String icon;
    public String nickName;
    public City city;
    public ArrayList<City> cities;
    /**
     * 认证等级
     */
    public int certs;

    public String privacyStatus;
    public String mindRelation;
    public String emotionStatus;
    public int helpCostMyb;
    public int curMaleMyb;
    /**
     * Defaults to false when left unset.
     */
    public boolean canAccosted;
    public String birthday;
    public String age;
    public String gender;
    public String height;
    public String weight;
    public String career;
    public String school;
    public String bustType;
    public int bustSize;
    public String constellation;
    public String wx;
    public String certImg;

    public ArrayList<String> labels;
    public ArrayList<String> wantLabels;
    public ArrayList<String> hobbyLabels;// 爱好标签

    public ArrayList<SUserImageVO> pics;
}
