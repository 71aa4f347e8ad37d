/*
 * A title plus the list of recommended circle tabs shown under it.
 */
package club.brivoza.app.moment.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SRecommendCoterieVO implements Serializable {
    public String title;
    public ArrayList<SMomentTabVO> coteries;
}
