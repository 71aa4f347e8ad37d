/*
 * A list item that carries recommended coteries and a user and always reports item type 236;
 * showedAnim starts false.
 */
package club.brivoza.app.moment.model.entity;

import club.brivoza.app.moment.MomentListDataInterface;
import club.brivoza.app.user.model.entity.BaseUserVO;

public class ExtMomentFeed implements MomentListDataInterface {
    public SRecommendCoterieVO coteries;
    public BaseUserVO userInfo;
    public boolean showedAnim = false;

    @Override
    public int getItemType() {
        return 236;
    }
}
