/*
 * Response that is itself an ArrayList of MessageSettingItem, so the whole body is the list.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.MessageSettingItem;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class MsgSettingListResult extends ArrayList<MessageSettingItem> implements CommonResult {

}
