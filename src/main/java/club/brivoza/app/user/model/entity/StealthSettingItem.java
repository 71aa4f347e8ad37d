/*
 * One stealth settings list row whose type field is returned as the adapter item type.
 */
package club.brivoza.app.user.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class StealthSettingItem implements MultiItemEntity {
    public int type;
    public Object data;

    @Override
    public int getItemType() {
        return type;
    }
}
