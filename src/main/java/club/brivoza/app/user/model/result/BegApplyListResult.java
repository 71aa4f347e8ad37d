/*
 * Serializable response carrying a list of SUserSimpleVO entries plus an int offset, with no
 * behavior of its own.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.SUserSimpleVO;

import com.ch.base.net.result.CommonResult;

import java.io.Serializable;
import java.util.ArrayList;

public class BegApplyListResult implements CommonResult, Serializable {
    public int offset; 
    public ArrayList<SUserSimpleVO> data; 
}
