package club.brivoza.app.photo;

import club.brivoza.app.photo.model.ScreenShotModel;

import java.util.ArrayList;

/**
 * 登记处
 */
public final class ScreenShotRegistry {

    //list of recorded screenshot time windows
    public static ArrayList<ScreenShotModel> screenShots = new ArrayList<>();

    /**
     * whether the time specified falls within any recorded screenshot's time window
     */
    public static boolean isInScreenShotTime(long time) {
        // Any matching window is enough. An empty list always returns false.
        for (ScreenShotModel model : screenShots) {
            if (model.isInTime(time)) {
                return true;
            }
        }
        return false;
    }
}
