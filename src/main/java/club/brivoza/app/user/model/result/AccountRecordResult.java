/*
 * Response holding a page of AccountRecordVO entries with the myb value, a total and an int
 * offset.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.AccountRecordVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class AccountRecordResult implements CommonResult {
    public int myb; 
    public int total; 
    public int offset; 
    public ArrayList<AccountRecordVO> records; 
}
