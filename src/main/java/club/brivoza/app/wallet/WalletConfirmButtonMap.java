package club.brivoza.app.wallet;

import com.ch.chui.dialog.EnumConfirmDialogButton;

public final class WalletConfirmButtonMap {
    // Maps EnumConfirmDialogButton ordinals to switch case indices.
    public static final int[] $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton = new int[EnumConfirmDialogButton.values().length];

    static {
        // Only MIDDLE and RIGHT get nonzero entries; every other button stays 0 and matches no
        // case.
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton[EnumConfirmDialogButton.MIDDLE.ordinal()] = 1;
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton[EnumConfirmDialogButton.RIGHT.ordinal()] = 2;
    }
}
