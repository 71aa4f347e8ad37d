package club.brivoza.app.common.select;

import com.ch.chui.dialog.EnumConfirmDialogButton;

// Ordinal lookup tables used when switching over EnumConfirmDialogButton
public final class ConfirmButtonSwitchMap {
    /**
     * A switch over these tables sends RIGHT to case 1, and every other constant reads 0.
     */
    public static final int[] $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton = new int[EnumConfirmDialogButton.values().length];
    public static final int[] $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton$;
    public static final int[] $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton$$;

    static {
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton[EnumConfirmDialogButton.RIGHT.ordinal()] = 1;
        // Each table is sized from values().length, so any constant's ordinal stays in bounds.
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton$ = new int[EnumConfirmDialogButton.values().length];
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton$[EnumConfirmDialogButton.RIGHT.ordinal()] = 1;
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton$$ = new int[EnumConfirmDialogButton.values().length];
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton$$[EnumConfirmDialogButton.RIGHT.ordinal()] = 1;
    }
}
