/*
 * The result is itself an ArrayList of strings, with the same shape as BadIMWordResult.
 */
package club.brivoza.app.config.model.result;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class RiskWordResult extends ArrayList<String> implements CommonResult {
}
