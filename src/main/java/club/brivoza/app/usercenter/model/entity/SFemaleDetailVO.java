/*
 * Holds a female user's profile detail as plain public fields with no logic. The fields cover
 * label lists, a city and a city list, identity, appearance, contact, costs and photos.
 */
package club.brivoza.app.usercenter.model.entity;

import club.brivoza.app.common.model.entity.SUserImageForDetailVO;
import club.brivoza.app.district.model.City;

import java.util.ArrayList;

public class SFemaleDetailVO {

    public ArrayList<String> labels;

    public ArrayList<String> hobbyLabels;
    public ArrayList<String> wantLabels;

    public City city;

    public ArrayList<City> cities;
    public int id;

    public String nickName;

    /**
     * Held as an int count or code, while certImg holds a separate string.
     */
    public int certs;

    public String certImg;

    public String icon;

    public String gender;

    public String birthday;

    public String constellation;

    public String height;

    public int bustSize;

    public String school;

    public String emotionStatus;

    public String wx;

    public int curMaleMyb;

    public int helpCostMyb;

    public ArrayList<SUserImageForDetailVO> pics;
    public String privacyStatus;


    /**
     * Age, height and weight are held as strings, while bustSize is an int.
     */
    public String age;
    public String mindRelation;

    public boolean canAccosted;
    public String weight;

    public String career;
    public String bustType;

}
