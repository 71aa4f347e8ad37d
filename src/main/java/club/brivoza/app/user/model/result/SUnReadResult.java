/*
 * Unread count together with a list of SUnReadDetailVO entries giving the details.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.SUnReadDetailVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class SUnReadResult implements CommonResult {
    public int count;
    public ArrayList<SUnReadDetailVO> list;
}
