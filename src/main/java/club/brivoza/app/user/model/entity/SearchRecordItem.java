/*
 * One search record list row. getItemType returns layoutType, so recordType has no effect on the
 * chosen layout.
 */
package club.brivoza.app.user.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SearchRecordItem implements MultiItemEntity {
    public int recordType;
    public int layoutType;
    public boolean isShowFooter = true;
    public Object data;

    @Override
    public int getItemType() {
        return layoutType;
    }
}
