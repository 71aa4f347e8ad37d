/*
 * Result carrying a list of TeamUserItemVO entries plus an integer offset.
 */
package club.brivoza.app.nim.model.result;

import com.ch.base.net.result.CommonResult;
import com.netease.nim.uikit.app.model.TeamUserItemVO;

import java.util.ArrayList;

public class TeamUserListResult implements CommonResult {
    public ArrayList<TeamUserItemVO> items;
    public int offset;
}
