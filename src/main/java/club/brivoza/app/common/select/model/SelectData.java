/*
 * One choosable entry with a key, a display name, a single or multi type and a checked flag; the
 * two-argument constructor keeps TYPE_SINGLE.
 */
package club.brivoza.app.common.select.model;

import java.io.Serializable;

/**
 * 选择对象
 */
public class SelectData implements Serializable {

    public static final int TYPE_SINGLE = 0;  //单选
    public static final int TYPE_MULTI = 1;   //多选

    public String key;
    public String name;
    public int type = TYPE_SINGLE;
    public boolean isChecked = false;

    public SelectData(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public SelectData(String key, String name, int type) {
        this.key = key;
        this.name = name;
        this.type = type;
    }

}
