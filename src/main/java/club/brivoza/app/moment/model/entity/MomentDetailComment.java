/*
 * A comment item in a moment detail list that can also serve as a network result. Its item type
 * starts at 234 and setItemtype can change it.
 */
package club.brivoza.app.moment.model.entity;

import club.brivoza.app.moment.MomentDetailIDataInterface;

import com.ch.base.net.result.CommonResult;

public class MomentDetailComment extends SMomentCommentItemVO implements MomentDetailIDataInterface,CommonResult {

    public String _commentOrder = "先看旧回复";

    private int itemtype = 234;

    public void setItemtype(int itemtype) {
        this.itemtype = itemtype;
    }

    public int getItemType(){
        return itemtype;
    }
}
