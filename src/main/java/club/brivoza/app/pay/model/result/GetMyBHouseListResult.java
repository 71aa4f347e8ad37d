package club.brivoza.app.pay.model.result;

import club.brivoza.app.pay.model.entity.MybHouse;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

/**
 * 糖果屋列表：一页商品与下一页的 offset（-1 表示没有更多）
 */
public class GetMyBHouseListResult implements CommonResult {

    private ArrayList<MybHouse> data;
    private int offset;

    public ArrayList<MybHouse> getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }
}
