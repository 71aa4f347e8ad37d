/*
 * CommonResult whose items field holds the returned list of STeamItemVO entries.
 */
package com.netease.nim.uikit.app.model.result;

import com.ch.base.net.result.CommonResult;
import com.netease.nim.uikit.app.model.STeamItemVO;

import java.util.ArrayList;

public class TeamListResult implements CommonResult {
    public ArrayList<STeamItemVO> items;
}
