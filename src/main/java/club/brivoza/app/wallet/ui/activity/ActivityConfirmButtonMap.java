package club.brivoza.app.wallet.ui.activity;

import com.ch.chui.dialog.EnumConfirmDialogButton;

public final class ActivityConfirmButtonMap {
    // Maps EnumConfirmDialogButton ordinals to switch case indices.
    public static final int[] $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton = new int[EnumConfirmDialogButton.values().length];

    static {
        // Same values as the wallet table: MIDDLE is 1, RIGHT is 2, other buttons stay 0.
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton[EnumConfirmDialogButton.MIDDLE.ordinal()] = 1;
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton[EnumConfirmDialogButton.RIGHT.ordinal()] = 2;
    }
}
