package club.brivoza.app.club.model.result;

import club.brivoza.app.club.model.entity.SBaseDayRecommendItemVO;

import java.io.Serializable;
import java.util.ArrayList;

public class DayRecommendResult implements Serializable{

    public int offset;

    public String genderType;

    private ArrayList<SBaseDayRecommendItemVO> maleDayRecommendItems;

    private ArrayList<SBaseDayRecommendItemVO> femaleDayRecommendItems;


    public ArrayList<SBaseDayRecommendItemVO> getDayRecommendItems(){
        ArrayList<SBaseDayRecommendItemVO> items;
        if ("female".equalsIgnoreCase(genderType)) {
            items = femaleDayRecommendItems;
            for(SBaseDayRecommendItemVO item: items){
                item.isFemale = true;
            }
        }else {
            items = maleDayRecommendItems;
            for(SBaseDayRecommendItemVO item: items){
                item.isFemale = false;
            }
        }
        return items;
    }

}
