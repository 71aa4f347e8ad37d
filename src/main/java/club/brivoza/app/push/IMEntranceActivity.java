package club.brivoza.app.push;

import android.app.Activity;
import android.os.Bundle;

import club.brivoza.app.push.model.EnumJumpFromType;
import club.brivoza.app.push.model.JumpActionEntity;

import com.netease.nimlib.sdk.NimIntent;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;

/**
 * Opened by a click on an IM notification (NIM's notificationEntrance, AVChatKit's entranceActivity): hands the
 * messages it carries to the jump handler, which opens the message centre or defers to the launcher.
 */
public class IMEntranceActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JumpActionEntity entity = new JumpActionEntity();
        entity.from = EnumJumpFromType.IM_MSG;
        entity.messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra(NimIntent.EXTRA_NOTIFY_CONTENT);
        PushJumpHandler.routeJump(this, entity);
        finish();
    }
}
