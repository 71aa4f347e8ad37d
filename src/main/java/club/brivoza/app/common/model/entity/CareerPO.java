package club.brivoza.app.common.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of the config's career tree: a label and the finer careers under it (empty at the
 * second level).
 */
public class CareerPO implements Serializable {

    private String label;
    private ArrayList<CareerPO> children;

    public String getLabel() {
        return label;
    }

    public ArrayList<CareerPO> getChildren() {
        return children;
    }
}
