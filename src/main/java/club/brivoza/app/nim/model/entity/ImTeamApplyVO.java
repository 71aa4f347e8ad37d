/*
 * CommonResult whose only field is the integer operationState.
 */
package club.brivoza.app.nim.model.entity;

import com.ch.base.net.result.CommonResult;

public class ImTeamApplyVO implements CommonResult {
    public int operationState;
}
