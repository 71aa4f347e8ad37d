/*
 * Result holding the users who praised, their total count as a string, and a praise time.
 */
package club.brivoza.app.moment.model.entity;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class SMomentPraiserVO implements CommonResult {
    public ArrayList<UserBrief> users;
    public String totalCount;
    public long praiseTime;
}
