// Stand-in for OPPO push's service (com.coloros.mcssdk.PushService). OPPO push starts it with a message (extra
// "message": a CommandMessage, AppMessage or SptDataMessage) and it hands the message to processMessage. Nothing
// arrives unless something starts it with one; the base handlers show nothing.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushService extends Service {
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Object message = intent == null ? null : intent.getSerializableExtra("message");
    if (message instanceof CommandMessage) {
      processMessage(this, (CommandMessage) message);
    } else if (message instanceof AppMessage) {
      processMessage(this, (AppMessage) message);
    } else if (message instanceof SptDataMessage) {
      processMessage(this, (SptDataMessage) message);
    }
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void processMessage(Context context, CommandMessage commandMessage) {
  }

  public void processMessage(Context context, AppMessage appMessage) {
  }

  public void processMessage(Context context, SptDataMessage sptDataMessage) {
  }
}
