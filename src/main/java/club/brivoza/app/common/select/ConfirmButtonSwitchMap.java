/*
 * Maps each EnumConfirmDialogButton ordinal to a case number for three dialogs. In every table
 * only RIGHT maps to 1 and every other button stays 0, so a switch on the looked-up value tells
 * RIGHT apart from the rest.
 */
package club.brivoza.app.common.select;

import com.ch.chui.dialog.EnumConfirmDialogButton;

// Ordinal lookup tables used when switching over EnumConfirmDialogButton
public final class ConfirmButtonSwitchMap {
    public static final int[] CITY_PICKER_BUTTON_CASES = new int[EnumConfirmDialogButton.values().length];
    public static final int[] LOCATION_DENIED_BUTTON_CASES;
    public static final int[] LOCATION_RATIONALE_BUTTON_CASES;

    static {
        CITY_PICKER_BUTTON_CASES[EnumConfirmDialogButton.RIGHT.ordinal()] = 1;
        LOCATION_DENIED_BUTTON_CASES = new int[EnumConfirmDialogButton.values().length];
        LOCATION_DENIED_BUTTON_CASES[EnumConfirmDialogButton.RIGHT.ordinal()] = 1;
        LOCATION_RATIONALE_BUTTON_CASES = new int[EnumConfirmDialogButton.values().length];
        LOCATION_RATIONALE_BUTTON_CASES[EnumConfirmDialogButton.RIGHT.ordinal()] = 1;
    }
}
