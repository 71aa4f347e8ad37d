/*
 * Page of SMessageItemVO messages together with an unread count and an int offset.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.SMessageItemVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class MessageListResult implements CommonResult {
    public ArrayList<SMessageItemVO> list; 
    public int unReadCount; 
    public int offset; 
}
