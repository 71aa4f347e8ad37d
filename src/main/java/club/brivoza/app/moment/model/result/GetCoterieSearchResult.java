/*
 * Paged search result of SMomentTabVO items, with an offset and a total count beside the list.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.SMomentTabVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class GetCoterieSearchResult implements CommonResult {
    public int offset;
    public int totalCount;
    public ArrayList<SMomentTabVO> data;
}
