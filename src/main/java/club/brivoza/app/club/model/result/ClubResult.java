/*
 * One page of club list items, with its offset and the viewer's gender; getClubItems returns the
 * userClubItems list itself, not a copy.
 */
package club.brivoza.app.club.model.result;

import club.brivoza.app.club.model.entity.BaseClubItemVO;

import java.util.ArrayList;

public class ClubResult {

    public ArrayList<BaseClubItemVO> userClubItems;

    public int offset;

    /**
     * The viewer's gender, as in DayRecommendResult.
     */
    public String genderType;

    public boolean isFemale() {
        return "female".equalsIgnoreCase(genderType);
    }

    public ArrayList<BaseClubItemVO> getClubItems() {
        return userClubItems;
    }
}
