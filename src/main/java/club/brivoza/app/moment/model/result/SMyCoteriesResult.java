/*
 * Wraps the list of SMomentTabVO coteries returned in one result; the list may be null.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.SMomentTabVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class SMyCoteriesResult implements CommonResult {
    public ArrayList<SMomentTabVO> coteries;
}
