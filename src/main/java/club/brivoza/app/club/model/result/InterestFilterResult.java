/*
 * A CommonResult carrying a list of id strings in ids.
 */
package club.brivoza.app.club.model.result;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class InterestFilterResult implements CommonResult {

    public ArrayList<String> ids;
}
