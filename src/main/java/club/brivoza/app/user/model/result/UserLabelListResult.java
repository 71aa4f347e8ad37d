/*
 * Response that is itself an ArrayList of SUserLabelVO entries with no extra members.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.SUserLabelVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class UserLabelListResult extends ArrayList<SUserLabelVO> implements CommonResult {}
