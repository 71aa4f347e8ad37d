/*
 * Serializable group record with an id, name, creation time and status, where equality depends on
 * the id alone.
 */
package club.brivoza.app.moment.model.entity;

import java.io.Serializable;

public class SCoterieVO implements Serializable {
    public String id;
    public String name;
    public String createTime;

    @Deprecated
    public boolean _checked = false;

    /**
     * 圈子状态
     */
    public String status;

    @Override
    public boolean equals(Object o) {
        if (o instanceof SCoterieVO) {
            // This object's id must be non-null before comparing, because a null id here throws
            // NullPointerException.
            return this.id.equals(((SCoterieVO) o).id);
        }
        return false;
    }
}
