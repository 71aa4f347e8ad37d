/*
 * Carries a list of comment id strings in the field commendIds.
 */
package club.brivoza.app.moment.model.result;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class PutMomentCommentShutupResult implements CommonResult {
    public ArrayList<String> commendIds;
}
