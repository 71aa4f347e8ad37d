/*
 * Declares one callback through which a Province is handed to an implementer, named for changing
 * the city.
 */
package club.brivoza.app.club.ui.impl;

import club.brivoza.app.district.model.Province;

public interface IClubFragment {

    void changeCity(Province province);
}
