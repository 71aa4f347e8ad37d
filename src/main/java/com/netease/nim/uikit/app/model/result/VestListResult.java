/*
 * CommonResult that is itself an ArrayList of GroupItemVO, so the list is the whole result rather
 * than a field inside it.
 */
package com.netease.nim.uikit.app.model.result;

import com.ch.base.net.result.CommonResult;
import com.netease.nim.uikit.app.model.GroupItemVO;

import java.util.ArrayList;

public class VestListResult extends ArrayList<GroupItemVO> implements CommonResult {


}
