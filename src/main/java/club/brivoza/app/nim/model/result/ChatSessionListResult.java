/*
 * Holds a result made of two lists: STeamItemVO entries in teamItems and GroupItemVO entries in
 * vestItems.
 */
package club.brivoza.app.nim.model.result;

import com.ch.base.net.result.CommonResult;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.STeamItemVO;

import java.util.ArrayList;

public class ChatSessionListResult implements CommonResult {
    public ArrayList<STeamItemVO> teamItems;
    public ArrayList<GroupItemVO> vestItems;
}
