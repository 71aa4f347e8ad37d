/*
 * Page of BaseClubItemVO entries in userClubItems, with a count and an int offset.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.club.model.entity.BaseClubItemVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class NewBlackResult implements CommonResult {
    public int count;
    public int offset;
    public ArrayList<BaseClubItemVO> userClubItems;
}
