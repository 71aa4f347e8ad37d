/*
 * Carries two user lists, users and visibleUsers, each paired with its own offset field.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.UserBrief;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class MomentUserListResult implements CommonResult {
    public int offset;
    public int visibleOffset;
    public ArrayList<UserBrief> users;
    public ArrayList<UserBrief> visibleUsers;
}
