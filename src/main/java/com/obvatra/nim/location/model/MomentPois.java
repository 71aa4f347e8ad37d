/*
 * Serializable place record for the location list. Two places are equal by name when both names
 * are set, and getName prefixes the city when one is present.
 */
package com.obvatra.nim.location.model;

import android.text.TextUtils;

import java.io.Serializable;

public class MomentPois implements Serializable {
    public double longitude;
    public double latitude;
    public String desc;//详细描述
    public String name;
    public boolean isSel;
    public String city;//城市

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MomentPois) {
            MomentPois p = (MomentPois) obj;
            if (p.name != null && name != null) {
                return p.name.equals(name);
            }
            return super.equals(obj);
        }
        return super.equals(obj);
    }


    public String getName() {
        if (!TextUtils.isEmpty(city)) {
            // For example, city "A" and name "B" give "A·B".
            return city + "·" + name;
        }
        return name;
    }

    /**
     * Both tests must hold: a named place at longitude -1 is not empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(name) && longitude == -1;
    }
}
