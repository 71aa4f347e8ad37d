package club.brivoza.app.moment;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * A row of a moment list (a moment, a topic, a recommended-groups card): getItemType selects its
 * layout in MomentListAdapter.
 */
public interface MomentListDataInterface extends MultiItemEntity, Serializable {
}
