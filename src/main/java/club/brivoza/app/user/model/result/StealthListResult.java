/*
 * Page of SStealthListItemVO entries with an int offset, with no methods.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.SStealthListItemVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class StealthListResult implements CommonResult {
    public int offset; 
    public ArrayList<SStealthListItemVO> list; 
}
