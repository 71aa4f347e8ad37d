/*
 * A serializable pair of a picture position and a moment id; the constructor stores the position
 * in idx.
 */
package club.brivoza.app.moment.model.entity;

import java.io.Serializable;

public class BCMomentPhotoFire implements Serializable {
    public int idx;
    public String momentId;

    public BCMomentPhotoFire(int position, String momentId) {
        this.idx = position;
        this.momentId = momentId;
    }
}
