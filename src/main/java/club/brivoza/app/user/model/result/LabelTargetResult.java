package club.brivoza.app.user.model.result;

import club.brivoza.app.moment.model.entity.UserBrief;

import com.ch.base.net.result.CommonResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 标签下的用户：一页数据、下一页游标和总数。
 */
public class LabelTargetResult implements CommonResult, Serializable {

    private int offset;
    private int totalCount;
    private ArrayList<UserBrief> data;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<UserBrief> getData() {
        return data;
    }

    public void setData(ArrayList<UserBrief> data) {
        this.data = data;
    }
}
