/*
 * The moment detail header item, always item type 0, with a default comment order label.
 */
package club.brivoza.app.moment.model.entity;

import club.brivoza.app.moment.MomentDetailIDataInterface;

public class MomentDetailItem extends SMomentDetailVO implements MomentDetailIDataInterface {

    public String _commentOrder = "先看旧评论";

    @Override
    public int getItemType(){
        return 0;
    }
}
