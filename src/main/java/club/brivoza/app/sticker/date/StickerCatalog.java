/*
 * Holds the built-in sticker sets as static lists of Addon, one list per themed set, filled by a
 * static initializer when the class is first used. Alongside them sits a helper that maps a pixel
 * value measured against a 1242-pixel width onto a target width. The lists are public, static and
 * mutable, so every screen that reads them shares the same instances and sees any change one
 * caller makes. A private copy-on-write list of highlight views is also kept here; this class only
 * ever empties it, through clearHighlights.
 */
package club.brivoza.app.sticker.date;

import club.brivoza.app.R;
import club.brivoza.app.sticker.custiomview.MyHighlightView;
import club.brivoza.app.sticker.model.Addon;

import com.ch.base.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StickerCatalog {

    public interface StickerCallback {
    }

    /**
     * Plain ArrayLists: class initialization completes the static block before other code can read
     * these fields, but the lists give no protection against writes from several threads after
     * that.
     */
    public static List<Addon> sugarStickers = new ArrayList<>();
    public static List<Addon> foodStickers = new ArrayList<>();
    public static List<Addon> summerStickers = new ArrayList<>();
    public static List<Addon> halloweenStickers = new ArrayList<>();
    public static List<Addon> miscStickers = new ArrayList<>();
    /**
     * Shares thirteen drawables with miscStickers, but each add builds its own Addon object, so
     * the two lists hold no shared instances.
     */
    public static List<Addon> miscStickers2 = new ArrayList<>();

    public static List<Addon> roleStickers = new ArrayList<>();
    public static List<Addon> partyStickers = new ArrayList<>();
    public static List<Addon> clownStickers = new ArrayList<>();
    public static List<Addon> glassesStickers = new ArrayList<>();
    public static List<Addon> comicStickers = new ArrayList<>();

    static {

        // Insertion order is display order for any adapter that indexes these lists by position,
        // as AddonAdapter's getItem does. This set holds 10 entries, 01 through 10.
        sugarStickers.add(new Addon(R.drawable.sticker_sugar_01));
        sugarStickers.add(new Addon(R.drawable.sticker_sugar_02));
        sugarStickers.add(new Addon(R.drawable.sticker_sugar_03));
        sugarStickers.add(new Addon(R.drawable.sticker_sugar_04));
        sugarStickers.add(new Addon(R.drawable.sticker_sugar_05));
        sugarStickers.add(new Addon(R.drawable.sticker_sugar_06));
        sugarStickers.add(new Addon(R.drawable.sticker_sugar_07));
        sugarStickers.add(new Addon(R.drawable.sticker_sugar_08));
        sugarStickers.add(new Addon(R.drawable.sticker_sugar_09));

        sugarStickers.add(new Addon(R.drawable.sticker_sugar_10));



        // This set holds 19 entries: 01–09 here and 11–20 below, with no 10.
        foodStickers.add(new Addon(R.drawable.sticker_foods_01));
        foodStickers.add(new Addon(R.drawable.sticker_foods_02));
        foodStickers.add(new Addon(R.drawable.sticker_foods_03));
        foodStickers.add(new Addon(R.drawable.sticker_foods_04));
        foodStickers.add(new Addon(R.drawable.sticker_foods_05));
        foodStickers.add(new Addon(R.drawable.sticker_foods_06));
        foodStickers.add(new Addon(R.drawable.sticker_foods_07));
        foodStickers.add(new Addon(R.drawable.sticker_foods_08));
        foodStickers.add(new Addon(R.drawable.sticker_foods_09));

        foodStickers.add(new Addon(R.drawable.sticker_foods_11));
        foodStickers.add(new Addon(R.drawable.sticker_foods_12));
        foodStickers.add(new Addon(R.drawable.sticker_foods_13));
        foodStickers.add(new Addon(R.drawable.sticker_foods_14));
        foodStickers.add(new Addon(R.drawable.sticker_foods_15));
        foodStickers.add(new Addon(R.drawable.sticker_foods_16));
        foodStickers.add(new Addon(R.drawable.sticker_foods_17));
        foodStickers.add(new Addon(R.drawable.sticker_foods_18));
        foodStickers.add(new Addon(R.drawable.sticker_foods_19));
        foodStickers.add(new Addon(R.drawable.sticker_foods_20));


        // This set holds 10 entries: 01–07, then 10–12.
        summerStickers.add(new Addon(R.drawable.sticker_summer_01));
        summerStickers.add(new Addon(R.drawable.sticker_summer_02));
        summerStickers.add(new Addon(R.drawable.sticker_summer_03));
        summerStickers.add(new Addon(R.drawable.sticker_summer_04));
        summerStickers.add(new Addon(R.drawable.sticker_summer_05));
        summerStickers.add(new Addon(R.drawable.sticker_summer_06));
        summerStickers.add(new Addon(R.drawable.sticker_summer_07));
        summerStickers.add(new Addon(R.drawable.sticker_summer_10));
        summerStickers.add(new Addon(R.drawable.sticker_summer_11));
        summerStickers.add(new Addon(R.drawable.sticker_summer_12));


        // All 20 entries are added in sequence, 01 through 20.
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_01));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_02));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_03));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_04));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_05));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_06));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_07));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_08));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_09));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_10));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_11));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_12));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_13));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_14));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_15));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_16));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_17));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_18));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_19));
        halloweenStickers.add(new Addon(R.drawable.sticker_halloween_20));


        // 19 entries, added in ascending order of the names; six of them appear only in this list.
        miscStickers.add(new Addon(R.drawable.mtsc202245));
        miscStickers.add(new Addon(R.drawable.mtsc205358));
        miscStickers.add(new Addon(R.drawable.mtsc206394));
        miscStickers.add(new Addon(R.drawable.mtsc207209));
        miscStickers.add(new Addon(R.drawable.mtsc207213));
        miscStickers.add(new Addon(R.drawable.mtsc207214));
        miscStickers.add(new Addon(R.drawable.mtsc207271));
        miscStickers.add(new Addon(R.drawable.mtsc207280));
        miscStickers.add(new Addon(R.drawable.mtsc207285));
        miscStickers.add(new Addon(R.drawable.mtsc207286));
        miscStickers.add(new Addon(R.drawable.mtsc207287));
        miscStickers.add(new Addon(R.drawable.mtsc207288));
        miscStickers.add(new Addon(R.drawable.mtsc207290));
        miscStickers.add(new Addon(R.drawable.mtsc207291));
        miscStickers.add(new Addon(R.drawable.mtsc207293));
        miscStickers.add(new Addon(R.drawable.mtsc207294));
        miscStickers.add(new Addon(R.drawable.mtsc207295));
        miscStickers.add(new Addon(R.drawable.mtsc207296));
        miscStickers.add(new Addon(R.drawable.mtsc207298));
        // 18 entries. This first one and twelve others also appear in miscStickers, so the same
        // image shows in both sets; five appear only here.
        miscStickers2.add(new Addon(R.drawable.mtsc206394));
        miscStickers2.add(new Addon(R.drawable.mtsc207087));
        miscStickers2.add(new Addon(R.drawable.mtsc207118));
        miscStickers2.add(new Addon(R.drawable.mtsc207200));
        miscStickers2.add(new Addon(R.drawable.mtsc207209));
        miscStickers2.add(new Addon(R.drawable.mtsc207271));
        miscStickers2.add(new Addon(R.drawable.mtsc207272));
        miscStickers2.add(new Addon(R.drawable.mtsc207274));
        miscStickers2.add(new Addon(R.drawable.mtsc207280));
        miscStickers2.add(new Addon(R.drawable.mtsc207285));
        miscStickers2.add(new Addon(R.drawable.mtsc207286));
        miscStickers2.add(new Addon(R.drawable.mtsc207287));
        miscStickers2.add(new Addon(R.drawable.mtsc207288));
        miscStickers2.add(new Addon(R.drawable.mtsc207290));
        miscStickers2.add(new Addon(R.drawable.mtsc207293));
        miscStickers2.add(new Addon(R.drawable.mtsc207295));
        miscStickers2.add(new Addon(R.drawable.mtsc207296));
        miscStickers2.add(new Addon(R.drawable.mtsc207298));


        // This set holds 9 entries, 01 through 09.
        roleStickers.add(new Addon(R.drawable.sticker_role_01));
        roleStickers.add(new Addon(R.drawable.sticker_role_02));
        roleStickers.add(new Addon(R.drawable.sticker_role_03));
        roleStickers.add(new Addon(R.drawable.sticker_role_04));
        roleStickers.add(new Addon(R.drawable.sticker_role_05));
        roleStickers.add(new Addon(R.drawable.sticker_role_06));
        roleStickers.add(new Addon(R.drawable.sticker_role_07));
        roleStickers.add(new Addon(R.drawable.sticker_role_08));
        roleStickers.add(new Addon(R.drawable.sticker_role_09));


        // This set and the one below each hold 6 entries, 01 through 06.
        partyStickers.add(new Addon(R.drawable.sticker_party_01));
        partyStickers.add(new Addon(R.drawable.sticker_party_02));
        partyStickers.add(new Addon(R.drawable.sticker_party_03));
        partyStickers.add(new Addon(R.drawable.sticker_party_04));
        partyStickers.add(new Addon(R.drawable.sticker_party_05));
        partyStickers.add(new Addon(R.drawable.sticker_party_06));

        clownStickers.add(new Addon(R.drawable.sticker_clown_01));
        clownStickers.add(new Addon(R.drawable.sticker_clown_02));
        clownStickers.add(new Addon(R.drawable.sticker_clown_03));
        clownStickers.add(new Addon(R.drawable.sticker_clown_04));
        clownStickers.add(new Addon(R.drawable.sticker_clown_05));
        clownStickers.add(new Addon(R.drawable.sticker_clown_06));


        // The smallest set, with 4 entries.
        glassesStickers.add(new Addon(R.drawable.sticker_glasses_01));
        glassesStickers.add(new Addon(R.drawable.sticker_glasses_02));
        glassesStickers.add(new Addon(R.drawable.sticker_glasses_03));
        glassesStickers.add(new Addon(R.drawable.sticker_glasses_04));


        // Built in three runs of six (01–06, 07–12 and 13–18) that all go into the same list, for
        // 18 entries in total.
        comicStickers.add(new Addon(R.drawable.sticker_comic_01));
        comicStickers.add(new Addon(R.drawable.sticker_comic_02));
        comicStickers.add(new Addon(R.drawable.sticker_comic_03));
        comicStickers.add(new Addon(R.drawable.sticker_comic_04));
        comicStickers.add(new Addon(R.drawable.sticker_comic_05));
        comicStickers.add(new Addon(R.drawable.sticker_comic_06));



        // Continues the same comicStickers list at 07; nothing separates the runs once the list is
        // built.
        comicStickers.add(new Addon(R.drawable.sticker_comic_07));
        comicStickers.add(new Addon(R.drawable.sticker_comic_08));
        comicStickers.add(new Addon(R.drawable.sticker_comic_09));
        comicStickers.add(new Addon(R.drawable.sticker_comic_10));
        comicStickers.add(new Addon(R.drawable.sticker_comic_11));
        comicStickers.add(new Addon(R.drawable.sticker_comic_12));


        comicStickers.add(new Addon(R.drawable.sticker_comic_13));
        comicStickers.add(new Addon(R.drawable.sticker_comic_14));
        comicStickers.add(new Addon(R.drawable.sticker_comic_15));
        comicStickers.add(new Addon(R.drawable.sticker_comic_16));
        comicStickers.add(new Addon(R.drawable.sticker_comic_17));
        comicStickers.add(new Addon(R.drawable.sticker_comic_18));
    }


    /**
     * Copy-on-write, so a clear while another thread is iterating does not throw; that iteration
     * keeps seeing the snapshot it started with.
     */
    private static List<MyHighlightView> highlightViews = new CopyOnWriteArrayList<MyHighlightView>();


    public static void clearHighlights() {
        // Removes only the references held here; the views themselves are not changed by this
        // call.
        highlightViews.clear();
    }

    // Scales oldpx by newpxwidth / 1242; the screen width is used when newpxwidth is not positive.
    public static int toScreenPixels(float oldpx, float newpxwidth) {

        // Every result scales in inverse proportion to this constant.
        float originwidth = 1242;
        // Zero and negative widths both take the fallback, so a caller can pass 0 to mean the
        // screen width; on a screen 1080 pixels wide, oldpx 100 becomes about 86.96.
        if (newpxwidth <= 0)
            newpxwidth = AppUtils.getScreenWidth();
        // Computed in float and then truncated toward zero, not rounded. For example, oldpx 100
        // with width 621 gives 621 / 1242 × 100 = 50, and oldpx 10.7 with width 1242 gives 10.
        float newpx = newpxwidth / originwidth * oldpx;
        // That 86.96 is returned as 86. Negative inputs also truncate toward zero (-10.7 at width
        // 1242 gives -10), and the cast clamps values beyond int range to Integer.MIN_VALUE or
        // Integer.MAX_VALUE.
        return (int) newpx;
    }
}
