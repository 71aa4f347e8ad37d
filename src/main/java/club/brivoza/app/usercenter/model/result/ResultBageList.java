/*
 * Common result that is itself an ArrayList of CertBadgeVO items, with nothing added.
 */
package club.brivoza.app.usercenter.model.result;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class ResultBageList extends ArrayList<CertBadgeVO> implements CommonResult {
}
