/*
 * Row contract for a multi-type list adapter; getItemType returns a view-type code such as the
 * constants below.
 */
package club.brivoza.app.moment;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public interface MomentDetailIDataInterface extends MultiItemEntity, Serializable {
    int _MAIN = 0; // 动态
    int _MOMENT_DETAIL_COMMENT = 234; // 动态评论
    int _MOMENT_COMMENT_DETAIL = 235; // 动态评论回复
    int _MOMENT_COMMENT_FOLD = 236; // 动态评论折叠

    @Override
    int getItemType();

}
