package club.brivoza.app.moment.utils;

import club.brivoza.app.moment.model.entity.UpdateMomentType;
import club.brivoza.app.utils.audio.EnumPlayStatus;

import com.ch.chui.dialog.EnumConfirmDialogButton;

/**
 * 按对话框按钮、播放状态、动态更新类型分支时使用的序号映射表
 */
public final class ActionSwitchMaps {
    /**
     * Each array is indexed by its enum's ordinal and sized from values(), so every constant has a
     * slot.
     */
    public static final int[] $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton = new int[EnumConfirmDialogButton.values().length];
    public static final int[] $SwitchMap$club$sugar5$app$utils$audio$EnumPlayStatus;
    public static final int[] $SwitchMap$club$sugar5$app$moment$model$entity$UpdateMomentType;

    static {
        // Only RIGHT, PLAYING and VOTE get case number 1. Every other constant stays 0.
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton[EnumConfirmDialogButton.RIGHT.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$utils$audio$EnumPlayStatus = new int[EnumPlayStatus.values().length];
        $SwitchMap$club$sugar5$app$utils$audio$EnumPlayStatus[EnumPlayStatus.PLAYING.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$moment$model$entity$UpdateMomentType = new int[UpdateMomentType.values().length];
        $SwitchMap$club$sugar5$app$moment$model$entity$UpdateMomentType[UpdateMomentType.VOTE.ordinal()] = 1;
    }
}
