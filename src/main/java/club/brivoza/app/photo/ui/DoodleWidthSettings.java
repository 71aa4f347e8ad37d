package club.brivoza.app.photo.ui;

import android.widget.RadioGroup;

import com.ch.base.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kareluo.imaging.core.IMGMode;

/**
 * The stroke width chosen on the doodle screens, kept per mode (pen and eraser) for the process:
 * the size radio group's buttons, in order, stand for a thin, a middle and a thick stroke.
 */
public class DoodleWidthSettings {

    private static final float[] PEN_WIDTHS_DP = {3f, 6f, 10f};
    private static final float[] RUBBER_WIDTHS_DP = {12f, 20f, 30f};
    private static final int DEFAULT_LEVEL = 1;

    private static DoodleWidthSettings instance;

    /** Ids of the size buttons in their order in the group. */
    private final List<Integer> sizeIds = new ArrayList<>();
    private final Map<IMGMode, Integer> levels = new HashMap<>();

    public static synchronized DoodleWidthSettings getInstance() {
        if (instance == null) {
            instance = new DoodleWidthSettings();
        }
        return instance;
    }

    /**
     * Records the size chosen with the button checkedId for the mode.
     */
    public void setWidthType(IMGMode mode, int checkedId) {
        int level = sizeIds.indexOf(checkedId);
        if (level >= 0) {
            levels.put(mode, level);
        }
    }

    /**
     * Checks the button of the size last chosen for the mode (the middle one at first).
     */
    public void restoreWidthChecked(RadioGroup group, IMGMode mode) {
        sizeIds.clear();
        for (int i = 0; i < group.getChildCount(); i++) {
            sizeIds.add(group.getChildAt(i).getId());
        }
        int level = getLevel(mode);
        if (level < sizeIds.size()) {
            group.check(sizeIds.get(level));
        }
    }

    /**
     * The stroke width in pixels for the mode; the eraser's widths are larger than the pen's.
     */
    public float getStrokeWidth(IMGMode mode) {
        float[] widths = mode == IMGMode.RUBBER ? RUBBER_WIDTHS_DP : PEN_WIDTHS_DP;
        return AndroidUtils.dp2px(widths[Math.min(getLevel(mode), widths.length - 1)]);
    }

    private int getLevel(IMGMode mode) {
        Integer level = levels.get(mode);
        return level == null ? DEFAULT_LEVEL : level;
    }
}
