/*
 * Region tree node from the configuration that shows its name in wheel pickers and converts into
 * district Province or City objects.
 */
package club.brivoza.app.config.model.entity;

import club.brivoza.app.district.model.City;
import club.brivoza.app.district.model.Province;

import com.zyyoona7.wheel.IWheelEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SDomainVo implements IWheelEntity, Serializable {
    public int id;
    public String name;
    public int orders;
    public ArrayList<SDomainVo> sub;

    /**
     * Copies only id and name; orders and country stay unset.
     */
    public Province toProvince() {
        Province province = new Province();
        province.id = this.id;
        province.name = this.name;
        return province;
    }

    /**
     * Copies only id and name; province stays unset, and City.getFullCity needs province assigned
     * first.
     */
    public City toCity() {
        City city = new City();
        city.id = this.id;
        city.name = this.name;
        return city;
    }

    @Override
    public String getWheelText() {
        return name == null ? "" : name;
    }
}
