/*
 * Builds a table from confirm-dialog button ordinals to case numbers: MIDDLE gives 1, RIGHT gives
 * 2, and every other button stays 0.
 */
package club.brivoza.app.wallet;

import com.ch.chui.dialog.EnumConfirmDialogButton;

public final class WalletConfirmButtonMap {
    // Maps EnumConfirmDialogButton ordinals to switch case indices.
    public static final int[] CONFIRM_BUTTON_CASES = new int[EnumConfirmDialogButton.values().length];

    static {
        CONFIRM_BUTTON_CASES[EnumConfirmDialogButton.MIDDLE.ordinal()] = 1;
        CONFIRM_BUTTON_CASES[EnumConfirmDialogButton.RIGHT.ordinal()] = 2;
    }
}
