/*
 * Builds a lookup from confirm-dialog button ordinals to case numbers for a switch.
 */
package club.brivoza.app.wallet.ui.activity;

import com.ch.chui.dialog.EnumConfirmDialogButton;

public final class ActivityConfirmButtonMap {
    // Maps EnumConfirmDialogButton ordinals to switch case indices.
    public static final int[] CONFIRM_BUTTON_CASES = new int[EnumConfirmDialogButton.values().length];

    static {
        // Any button not set here keeps Java's default 0, so it matches neither case.
        CONFIRM_BUTTON_CASES[EnumConfirmDialogButton.MIDDLE.ordinal()] = 1;
        CONFIRM_BUTTON_CASES[EnumConfirmDialogButton.RIGHT.ordinal()] = 2;
    }
}
