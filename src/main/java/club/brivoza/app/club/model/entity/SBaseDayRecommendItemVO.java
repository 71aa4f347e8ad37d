package club.brivoza.app.club.model.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SBaseDayRecommendItemVO implements Serializable{

    public int id;
    public int userId;
    public String icon;
    public String nickName;
    public String img0;
    public String thumImg0;
    public String img1;
    public String thumImg1;
    public String img2;
    public String thumImg2;
    public boolean colleted;
    public String content;
    public String recommendTime;
    public int collectedCount;
    public int interestedCount;
    public String interestStatus;
    public boolean isFemale;


    public ArrayList<RecImageEntity> getRecImageList(){
        ArrayList<RecImageEntity> list = new ArrayList<>();
        if(!TextUtils.isEmpty(img0)){
            RecImageEntity item = new RecImageEntity(img0,thumImg0);
            list.add(item);
        }

        if(!TextUtils.isEmpty(img1)){
            RecImageEntity item = new RecImageEntity(img1,thumImg1);
            list.add(item);
        }

        if(!TextUtils.isEmpty(img2)){
            RecImageEntity item = new RecImageEntity(img2,thumImg2);
            list.add(item);
        }

        return list;
    }

}
