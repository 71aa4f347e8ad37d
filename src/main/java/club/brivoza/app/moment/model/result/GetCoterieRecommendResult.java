/*
 * Paged list of recommended coteries: offset and totalCount describe the page, and data holds its
 * items, possibly null.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.SRecommendCoterieVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class GetCoterieRecommendResult implements CommonResult {
    public int offset;
    public int totalCount;
    public ArrayList<SRecommendCoterieVO> data;
}
