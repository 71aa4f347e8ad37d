/*
 * Interest status for a target user; isInterested is true for any status except NO or BE_SINGLE,
 * ignoring case, so a null status also counts as interested.
 */
package club.brivoza.app.user.model.result;

import com.ch.base.net.result.CommonResult;

public class InterestStatusResult implements CommonResult {
    public String interestStatus;
    public int targetUserId;

    public boolean isInterested() {
        return !"NO".equalsIgnoreCase(interestStatus) && !"BE_SINGLE".equalsIgnoreCase(interestStatus);
    }
}
