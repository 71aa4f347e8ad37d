/*
 * Result of a moment list request, bundling moments, topics and coteries with a time value and the
 * offset for fetching the next page.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.moment.model.entity.STopicItemVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class MomentListResult implements CommonResult {
    public ArrayList<SMomentItemVO> moments;
    public ArrayList<STopicItemVO> topics;
    public long time;
    public ArrayList<SMomentTabVO> coteries;
    public int nextPageOffset; // -1: the last page

}
