/*
 * Response that is itself an ArrayList of UserBrief entries, with no extra fields.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.moment.model.entity.UserBrief;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class UserLabelTargetAddResult extends ArrayList<UserBrief> implements
        CommonResult {

}
