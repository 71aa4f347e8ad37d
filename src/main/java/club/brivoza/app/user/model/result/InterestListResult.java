/*
 * Page of BaseClubItemVO entries with a count, a long time value and two flags; certRedPoint
 * defaults to false while recentInterestEnough stays null until set.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.club.model.entity.BaseClubItemVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class InterestListResult implements CommonResult {
    public Boolean certRedPoint=false;
    public Boolean recentInterestEnough;
    public ArrayList<BaseClubItemVO> items;
    public int count;
    public long time;


    public ArrayList<BaseClubItemVO> getItems() {
        return items;
    }
}
