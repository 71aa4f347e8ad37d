/*
 * Adds a list of cities and a single city to the base user, and formats the list for display.
 */
package club.brivoza.app.user.model.entity;

import java.util.ArrayList;

public class SUserDetailVO extends BaseUserVO {

    public ArrayList<String> cities;
    public String city;

    /**
     * The method joins the cities with commas. For example, ["A","B"] builds "A,B,", and then the
     * trailing comma is cut, giving "A,B". An empty list gives the fixed fallback label instead.
     * cities must not be null, or the loop throws.
     */
    public String getDateCitys() {
        String cityStr = "";
        for (String c : this.cities) {
            cityStr += c + ",";
        }
        if (cityStr.length() > 0) {
            cityStr = cityStr.substring(0, cityStr.length() - 1);
        } else {
            cityStr = "全国";
        }
        return cityStr;
    }
}
