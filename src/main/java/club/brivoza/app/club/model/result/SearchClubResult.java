/*
 * Search page result: one page of SSearchUserVO users and the offset to request for the next page.
 */
package club.brivoza.app.club.model.result;

import club.brivoza.app.user.model.entity.SSearchUserVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

/**
 * 搜索页 - 进入/翻页结果响应
 */
public class SearchClubResult implements CommonResult {

    public int     nextOffset;

    public ArrayList<SSearchUserVO> items;        // 用户列表

}
